/* Stand-in for Facebook SDK 3's SessionDefaultAudience (SDK 3 cannot share the class path with SDK 16): who sees what the app publishes. */
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
