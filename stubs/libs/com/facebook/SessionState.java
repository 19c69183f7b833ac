/* Stand-in for Facebook SDK 3's SessionState (facebook-android-sdk 3.x cannot share the class path with SDK 16): where a session stands. */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
