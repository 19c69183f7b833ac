/*
 * Keeps app-wide flags in the "global_preferences" file through a lazily built singleton:
 * initialize must run once before getInstance, and each flag is a boolean read with its own
 * default and written with apply. Most flags are set and reset by a pair of setters, while the
 * first-launch flag is only ever cleared.
 */
package anews.com.preferences;

import android.content.Context;

/**
 * Application-wide flags: first launch, splash, ad placement, pending list and theme updates,
 * the subscriptions help row.
 */
public class GlobalPreferences extends AbsPreferences {

    /**
     * Renaming this file or any key below makes the values saved so far unreachable, and they read
     * back as their defaults.
     */
    private static final String GLOBAL_PREFERENCES_FILE = "global_preferences";

    private static final String IS_FIRST_LAUNCH = "is_first_launch";
    private static final String IS_OTHER_CHANNEL = "is_other_channel";
    private static final String IS_SPLASH_SHOWED = "is_splash_showed";
    private static final String IS_ANEWS_PLACEMENT = "is_anews_placement";
    private static final String IS_ANNOUNCES_ITEMS_CHANGES = "is_announces_items_changes";
    private static final String IS_NEED_SHOW_SUBS_HELP = "is_need_show_subs_help";
    private static final String IS_NEED_UPDATE = "is_need_update";
    private static final String IS_NEED_UPDATE_THEME = "is_need_update_theme";

    /**
     * volatile lets a thread that sees a non-null value also see a fully built instance.
     */
    private static volatile GlobalPreferences mInstance;

    private GlobalPreferences(Context context) {
        super(context, GLOBAL_PREFERENCES_FILE);
    }

    /**
     * Throws IllegalStateException unless initialize has run first.
     */
    public static GlobalPreferences getInstance() {
        if (mInstance == null)
            throw new IllegalStateException("Must Initialize GlobalPreferences before using getInstance()");
        return mInstance;
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from building two instances.
     */
    public static void initialize(Context context) {
        if (mInstance == null)
            synchronized (GlobalPreferences.class) {
                if (mInstance == null)
                    mInstance = new GlobalPreferences(context);
            }
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so the app counts as on its first launch until categorySelected writes
        // false.
        return getBooleanPrefs(IS_FIRST_LAUNCH, true);
    }

    /**
     * The first category choice ends the first launch.
     */
    public void categorySelected() {
        // Nothing here sets the flag back to true except wipeAllSavedData, which clears the whole
        // file.
        saveBooleanPrefs(IS_FIRST_LAUNCH, false);
    }

    public boolean isOtherChannel() {
        return getBooleanPrefs(IS_OTHER_CHANNEL, false);
    }

    public boolean isSplashShowed() {
        return getBooleanPrefs(IS_SPLASH_SHOWED, false);
    }

    public void setCompleteShowedSplash() {
        saveBooleanPrefs(IS_SPLASH_SHOWED, true);
    }

    public boolean isAnewsPlacement() {
        // Defaults to true, unlike the other flags of this file.
        return getBooleanPrefs(IS_ANEWS_PLACEMENT, true);
    }

    public void setIsAnewsPlacement(boolean isAnewsPlacement) {
        saveBooleanPrefs(IS_ANEWS_PLACEMENT, isAnewsPlacement);
    }

    public boolean isAnnouncesItemsChanges() {
        return getBooleanPrefs(IS_ANNOUNCES_ITEMS_CHANGES, false);
    }

    public void setIsAnnouncesItemsChanges(boolean isChanged) {
        saveBooleanPrefs(IS_ANNOUNCES_ITEMS_CHANGES, isChanged);
    }

    public boolean isNeedShowSubsHelp() {
        // False by default, so the help row shows only after showSubsHelp.
        return getBooleanPrefs(IS_NEED_SHOW_SUBS_HELP, false);
    }

    public void showSubsHelp() {
        // showSubsHelp and removeSubsHelp write true and false to the same key.
        saveBooleanPrefs(IS_NEED_SHOW_SUBS_HELP, true);
    }

    public void removeSubsHelp() {
        saveBooleanPrefs(IS_NEED_SHOW_SUBS_HELP, false);
    }

    public boolean isNeedUpdate() {
        // This flag and the theme flag below default to false and change only through their
        // setters.
        return getBooleanPrefs(IS_NEED_UPDATE, false);
    }

    public void setUpdate(boolean isNeedUpdate) {
        saveBooleanPrefs(IS_NEED_UPDATE, isNeedUpdate);
    }

    public boolean isNeedUpdateTheme() {
        return getBooleanPrefs(IS_NEED_UPDATE_THEME, false);
    }

    public void setUpdateTheme(boolean isNeedUpdateTheme) {
        saveBooleanPrefs(IS_NEED_UPDATE_THEME, isNeedUpdateTheme);
    }
}
