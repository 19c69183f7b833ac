/* Stand-in for the Kate VK API's Photo (com.perm.kate.api, not served): a photo attached to a post. */
package com.perm.kate.api;

public class Photo {
    public String src_big;
}
