package com.lanrivel.ads;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view an ad's HTML is shown in (written for the build: the class was missing).
 */
public class AdsView extends WebView {

    public AdsView(Context context, String keyLanrivel, SizeAds size) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html != null ? html : "", "text/html", "utf-8", null);
    }
}
