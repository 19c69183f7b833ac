/* Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics): keeps the screen set, sends nothing. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String mPage;
    private String mScreenName;

    Tracker() {
    }

    public void setPage(String page) {
        mPage = page;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
