/* Stand-in for AdX's AdXConnect (com.AdX.tag, not served): install/event tracking; records nothing. */
package com.AdX.tag;

import android.content.Context;

public class AdXConnect {
    private AdXConnect() {
    }

    public static AdXConnect getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        return new AdXConnect();
    }
}
