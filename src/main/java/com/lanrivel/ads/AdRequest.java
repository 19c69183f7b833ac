package com.lanrivel.ads;

import android.content.Context;
import android.text.TextUtils;

/**
 * A request for one ad of a size (written for the build: the class was missing). The Lanrivel ad
 * server is not part of this build: the request loads no ad and says so in errorCode and
 * errorMessage.
 */
public class AdRequest {
    public static final int ERROR_NO_AD = 204;

    public int errorCode;
    public String errorMessage;

    public AdRequest(Context context, String keyLanrivel, int width, int height, LanrivelTargeting targeting) {
    }

    /**
     * The ad, or null when there is none.
     */
    public AdsData getAdsData() {
        errorCode = ERROR_NO_AD;
        errorMessage = "no ad";
        return null;
    }

    /**
     * Wraps an ad's HTML in a page without margins; empty stays empty.
     */
    public static String formatHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return "<html><body style=\"margin:0;padding:0\">" + html + "</body></html>";
    }
}
