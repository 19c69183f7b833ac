/* Stand-in for the Kate VK API's KException (com.perm.kate.api, not served): an error the VK API answered. */
package com.perm.kate.api;

public class KException extends Exception {
    public String captcha_sid;

    public KException(String message) {
        super(message);
    }
}
