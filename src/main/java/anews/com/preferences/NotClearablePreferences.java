/*
 * Singleton store for settings kept in the preferences file named by NOT_ClEAR_PREFERENCES_FILE.
 * It holds the onboarding state, the rate-dialog time, two light-theme switches and a
 * post-permission announcement flag. initialize must be called with a Context before getInstance,
 * which otherwise throws IllegalStateException. Every read and write goes through the
 * AbsPreferences helpers, keyed by the string constants below.
 */
package anews.com.preferences;

import android.content.Context;

public class NotClearablePreferences extends AbsPreferences {

    private static final String NOT_ClEAR_PREFERENCES_FILE = "not_clear_preferences";

    private static final String IS_APP_ON_BOARDING = "app_on_boarding";
    private static final String APP_RATE_SHOW_TIME = "app_rate_show_time";

    private static final String IS_NEED_SHOW_POST_PERMISSION = "is_need_show_post_permission";

    public static final String IS_SHOW_LIGHT_THEME = "is_show_light_theme";
    public static final String IS_SHOW_LIGHT_FULL_NEWS_THEME = "is_show_light_full_news_theme";

    /**
     * Declared volatile so the double-checked locking in initialize publishes a fully built
     * instance to other threads.
     */
    private static volatile NotClearablePreferences mInstance;

    private NotClearablePreferences(Context context) {
        super(context, NOT_ClEAR_PREFERENCES_FILE);
    }

    public static NotClearablePreferences getInstance() {
        if (mInstance == null)
            throw new IllegalStateException("Must Initialize NotClearablePreferences before using getInstance()");
        return mInstance;
    }

    /**
     * Later calls do nothing, so only the first Context ever reaches the constructor.
     */
    public static void initialize(Context context) {
        if (mInstance == null)
            synchronized (NotClearablePreferences.class) {
                // Checked again inside the lock so that two threads racing past the outer check
                // still create only one instance.
                if (mInstance == null)
                    mInstance = new NotClearablePreferences(context);
            }
    }

    public long getAppRateShowTime() {
        return getLongPrefs(APP_RATE_SHOW_TIME);
    }

    public boolean isNeedShowOnboarding() {
        // Defaults to true, so onboarding shows until setNotNeedShowOnboarding stores false.
        return getBooleanPrefs(IS_APP_ON_BOARDING, true);
    }

    public boolean isShowLightTheme() {
        return getBooleanPrefs(IS_SHOW_LIGHT_THEME, false);
    }

    public void setAppRateShowTime(long lastTime) {
        saveLongPrefs(APP_RATE_SHOW_TIME, lastTime);
    }

    public void setNotNeedShowOnboarding() {
        saveBooleanPrefs(IS_APP_ON_BOARDING, false);
    }

    public void setShowLightTheme(boolean isShow) {
        saveBooleanPrefs(IS_SHOW_LIGHT_THEME, isShow);
    }

    public boolean isShowLightFullNewsTheme() {
        return getBooleanPrefs(IS_SHOW_LIGHT_FULL_NEWS_THEME, false);
    }

    public void setShowLightFullNewsTheme(boolean isShow) {
        saveBooleanPrefs(IS_SHOW_LIGHT_FULL_NEWS_THEME, isShow);
    }

    public boolean isNeedShowPermissionPost() {
        // Defaults to false, so the flag reads true only after setNeedShowPostPermission(true).
        return getBooleanPrefs(IS_NEED_SHOW_POST_PERMISSION, false);
    }

    public void setNeedShowPostPermission(boolean isNeed) {
        saveBooleanPrefs(IS_NEED_SHOW_POST_PERMISSION, isNeed);
    }

    /**
     * Has the same effect as setNeedShowPostPermission(false).
     */
    public void hideAnnouncePostPermission() {
        saveBooleanPrefs(IS_NEED_SHOW_POST_PERMISSION, false);
    }

}
