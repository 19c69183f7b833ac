/*
 * Stand-in for the older Flurry Analytics API (com.flurry.android.FlurryAgent; the served Flurry
 * releases no longer have these calls): sessions, events and user data are accepted and not sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onEvent(String eventId) {
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
    }

    public static void onPageView() {
    }

    public static void setGender(byte gender) {
    }

    public static void setAge(int age) {
    }
}
