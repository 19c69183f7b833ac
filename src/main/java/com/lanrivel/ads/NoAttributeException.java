/*
 * Unchecked exception thrown when a required ad attribute or argument is missing or invalid.
 */
package com.lanrivel.ads;

public class NoAttributeException extends RuntimeException {
    public NoAttributeException(String s) {
        super(s);
    }
}
