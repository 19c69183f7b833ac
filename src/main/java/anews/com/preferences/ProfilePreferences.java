/*
 * Keeps the signed-in user's values in "profile_preferences": id, email, region, announce style,
 * subscription flags and the last sort time. It is a singleton that must be initialized before
 * getInstance, and because the file holds only this user's data, wipeAllSavedData clears it all at
 * once.
 */
package anews.com.preferences;

import android.content.Context;

import anews.com.model.preferences.dto.AnnounceStyleType;

/**
 * The signed-in user's values: id, email, region, announce style and subscription flags.
 * wipeAllSavedData() drops them on logout.
 */
public class ProfilePreferences extends AbsPreferences {

    /**
     * Renaming the file or a key makes the saved values read back as their defaults.
     */
    private static final String PROFILE_PREFERENCES_FILE = "profile_preferences";

    private static final String USER_ID = "user_id";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_REGION = "user_region";
    private static final String STYLE_ANNOUNCE = "style_announce";
    private static final String IS_NEED_SHOW_TOP = "is_need_show_top";
    private static final String IS_NEED_FIRST_SUBSCRIBE = "is_need_first_subscribe";
    private static final String IS_NEED_LOAD_SUBSCRIBE = "is_need_load_subscribe";
    private static final String IS_NEED_SYNC_SUBSCRIBE = "is_need_sync_subscribe";
    private static final String LAST_SORT = "last_sort";

    private static volatile ProfilePreferences mInstance;

    /**
     * Private, so instances come only from initialize.
     */
    private ProfilePreferences(Context context) {
        super(context, PROFILE_PREFERENCES_FILE);
    }

    /**
     * Throws IllegalStateException unless initialize has run first.
     */
    public static ProfilePreferences getInstance() {
        if (mInstance == null)
            throw new IllegalStateException("Must Initialize ProfilePreferences before using getInstance()");
        return mInstance;
    }

    public static void initialize(Context context) {
        // Built once under the class lock; later calls keep the first instance.
        if (mInstance == null)
            synchronized (ProfilePreferences.class) {
                if (mInstance == null)
                    mInstance = new ProfilePreferences(context);
            }
    }

    public int getId() {
        // Returns 0 when no id has been saved.
        return getIntPrefs(USER_ID, 0);
    }

    public void saveId(int id) {
        saveIntPrefs(USER_ID, id);
    }

    public void saveEmail(String email) {
        saveStringPrefs(USER_EMAIL, email);
    }

    public String getRegion() {
        // Returns null when no region has been saved.
        return getStringPrefs(USER_REGION);
    }

    public void saveRegion(String region) {
        saveStringPrefs(USER_REGION, region);
    }

    public AnnounceStyleType getStyleAnnounce() {
        // The style is stored as its enum ordinal, so reordering AnnounceStyleType changes which
        // style a saved number means, and a stored number past the last constant throws
        // ArrayIndexOutOfBoundsException. With nothing saved, the default ordinal maps back to
        // TWO_CARD_LARGE_IMAGE.
        return AnnounceStyleType.values()[getIntPrefs(STYLE_ANNOUNCE, AnnounceStyleType.TWO_CARD_LARGE_IMAGE.ordinal())];
    }

    public void setStyleAnnounce(AnnounceStyleType style) {
        // Stores the ordinal, matching the index read in getStyleAnnounce.
        saveIntPrefs(STYLE_ANNOUNCE, style.ordinal());
    }

    public boolean isNeedShowTop() {
        // Defaults to true, as does isNeedFirstSubscribe.
        return getBooleanPrefs(IS_NEED_SHOW_TOP, true);
    }

    public void setIsNeedShowTop(boolean isNeed) {
        saveBooleanPrefs(IS_NEED_SHOW_TOP, isNeed);
    }

    public boolean isNeedFirstSubscribe() {
        return getBooleanPrefs(IS_NEED_FIRST_SUBSCRIBE, true);
    }

    public void setIsNeedFirstSubscribe(boolean isNeed) {
        saveBooleanPrefs(IS_NEED_FIRST_SUBSCRIBE, isNeed);
    }

    public boolean isNeedLoadSubscribe() {
        // Defaults to false until setIsNeedLoadSubscribe writes true.
        return getBooleanPrefs(IS_NEED_LOAD_SUBSCRIBE, false);
    }

    public void setIsNeedLoadSubscribe(boolean isNeed) {
        saveBooleanPrefs(IS_NEED_LOAD_SUBSCRIBE, isNeed);
    }

    public void setIsNeedSyncSubscribe(boolean isNeed) {
        saveBooleanPrefs(IS_NEED_SYNC_SUBSCRIBE, isNeed);
    }

    /**
     * Takes a time in milliseconds and stores it as a long.
     */
    public void setLastSort(long timeMillis) {
        saveLongPrefs(LAST_SORT, timeMillis);
    }
}
