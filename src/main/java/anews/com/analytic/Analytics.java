/*
 * Sends screen and event reports to AppMetrica and Firebase Analytics. AppMetrica sessions follow
 * an activity's start and stop calls, and a page open goes to AppMetrica alone. Each tracked event
 * goes to both services. The shorter trackEvent overloads pass a null value and a new Bundle, so
 * every event goes through the six-argument form.
 */
package anews.com.analytic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import anews.com.model.news.dto.PostData;
import io.appmetrica.analytics.AppMetrica;

/**
 * Reports screens and events to AppMetrica and Firebase Analytics, which App starts.
 */
public final class Analytics {

    private static final String PARAM_CATEGORY = "category";
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_LABEL = "label";
    private static final String PARAM_VALUE = "value";

    public static void start(Activity activity) {
        AppMetrica.resumeSession(activity);
    }

    public static void stop(Activity activity) {
        AppMetrica.pauseSession(activity);
    }

    public static void openPage(String screenName) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("screen", screenName);
        AppMetrica.reportEvent("Open page", attributes);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label, null, new Bundle());
    }

    public static void trackEvent(Context context, String category, String action, String label, String value) {
        trackEvent(context, category, action, label, value, new Bundle());
    }

    /**
     * The category is the AppMetrica event name. For Firebase, each character outside letters,
     * digits and underscore becomes an underscore, so "Open post" is logged as "Open_post". The
     * caller's Bundle is written into, so afterwards it also holds category, action, label and
     * value.
     */
    public static void trackEvent(Context context, String category, String action, String label, String value, Bundle params) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put(PARAM_ACTION, action);
        attributes.put(PARAM_LABEL, label);
        if (value != null) attributes.put(PARAM_VALUE, value);
        // This copy runs before the bundle gets the standard keys, so the AppMetrica attributes
        // have no category entry. A caller key named action, label or value overwrites that
        // attribute, and a null bundle value is sent as the string "null".
        for (String key : params.keySet()) {
            attributes.put(key, String.valueOf(params.get(key)));
        }
        AppMetrica.reportEvent(category, attributes);

        params.putString(PARAM_CATEGORY, category);
        params.putString(PARAM_ACTION, action);
        params.putString(PARAM_LABEL, label);
        if (value != null) params.putString(PARAM_VALUE, value);
        FirebaseAnalytics.getInstance(context).logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), params);
    }

    public static Bundle buildEmptyParams(Context context) {
        return new Bundle();
    }

    /**
     * Fills the Firebase item id, name and category keys from the post's id, title and feed title,
     * ready to pass as params to trackEvent.
     */
    public static Bundle buildParamsForPostSelected(Context context, PostData post) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(post.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, post.getTitle());
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, post.getFeedTitle());
        return params;
    }
}
