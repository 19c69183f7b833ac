/*
 * Wraps one private SharedPreferences file holding social-login state (VK, Twitter and Facebook
 * keys), captcha data, a comment-rules flag, and reading preferences such as font size, image
 * display and the full-news theme. The preferences handle is static and created by the first
 * constructor call, so all instances share it, while each instance keeps its own Context and
 * cached theme. Setters call commit(), so each write is on disk before the method returns.
 */
package ru.dormelor.bestru.utill;

import android.content.Context;
import android.content.SharedPreferences;

import anews.com.R;

import com.vk.sdk.VKSdk;

import ru.dormelor.bestru.social.twitter.TwitterManager;

public class Settings {
    private static final String SETTINGS_NAME = "bestru_config";
    private static final String VK_AUTH = "vk_auth";
    private static final String VK_ACCESS_TOKEN = "vk_access_token";
    private static final String VK_CAPTCHA_KEY = "vk_captcha_key";
    private static final String VK_USER_ID = "vk_user_id";
    private static final String VK_CAPTCHA_SID = "vk_captcha_sid";
    private static final String VK_FRIENDS = "vk_friends";

    private static final String TWITTER_ACCESS_TOKEN = "tw_access_token";
    private static final String TWITTER_USER_ID = "tw_user_id";
    private static final String TWITTER_TOKEN_SECRET = "tw_token_secret";
    private static final String TWITTER_FRIENDS = "tw_friends";
    private static final String TWITTER_LOGIN = "tw_login";

    private static final String FACEBOOK_ACCESS_TOKEN = "fb_access_token";
    private static final String FACEBOOK_ACCESS_EXPIRES = "fb_access_expires";
    private static final String FACEBOOK_FRIENDS = "fb_friends";
    private static final String PREF_IS_AUTH_GOOGLE = "is_auth_google";
    private static final String PREF_IS_AUTH_FB = "is_auth_facebook";

    private static final String COMMENT_RULES = "comment_rules";

    private static final String PREFS_DATE_CATEGORIES_LIST = "date_category";
    private static final String PREFS_DATE_UPDATE_IDS = "dateUpdateIds";
    private static final String PREFS_FONT_SIZE = "fontSize";
    private static final String PREFS_FULLNEWS_THEME = "fullnewstheme";
    private static final String PREFS_FONT_ZOOM_SIZE = "fontZoomSize";
    private static final String PREFS_SHOW_IMAGES = "showImages";


    /**
     * Theme codes stored under the full-news theme key; getFullNewsTheme defaults to THEME_WHITE.
     */
    public static final int THEME_WHITE = 1;
    public static final int THEME_BLACK = 2;

    /**
     * Created once from the first Context passed in; later constructors reuse it.
     */
    private static SharedPreferences mPreferences;

    /**
     * -1 means not yet read. getFullNewsTheme loads it lazily and setFullNewsTheme updates it, so
     * after the first read this instance returns its cached value.
     */
    private int currentTheme = -1;

    private Context mContext;

    public Settings(Context context) {
        if(mPreferences==null) {
            mPreferences = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        }
        mContext = context;
    }


    /**
     * VK permission scope names, kept together as one shared array.
     */
    public final static String[] sMyScope = new String[] {
            "notify",
            "friends",
            "photos",
            "audio",
            "video",
            "pages",
            "notes",
            "wall",
            "offline",
            "docs",
            "groups",
            "notifications"
    };

    public final boolean isAuthVk() {
        return mPreferences.getBoolean(VK_AUTH, false);
    }

    /**
     * Clears VK state with three separate commits: the auth flag becomes false, the token is
     * removed by putting null, and the user id is set to 0.
     */
    public final void logoutVk() {
        mPreferences.edit().putBoolean(VK_AUTH, false).commit();
        mPreferences.edit().putString(VK_ACCESS_TOKEN, null).commit();
        mPreferences.edit().putLong(VK_USER_ID, 0).commit();
    }

    /**
     * TwitterManager is asked to log out with this Context first, and only then is the login flag
     * cleared here.
     */
    public final void logoutTwitter(){
        TwitterManager managerTwitter =  new TwitterManager();
        managerTwitter.logout(mContext);
        setTwitterLogined(false);
    }

    public final void setVkAuth(Boolean auth) {
        mPreferences.edit().putBoolean(VK_AUTH, auth).commit();
    }

    public final void setVkAccessToken(String access_token) {
        mPreferences.edit().putString(VK_ACCESS_TOKEN, access_token).commit();
    }

    public final String getVkAccessToken() {
        // Returns an empty string, not null, when no token is stored.
        return mPreferences.getString(VK_ACCESS_TOKEN, "");
    }

    /**
     * Takes the user id from the VK SDK's current access token, not from preferences.
     */
    public final String getVkUserId() {
        return VKSdk.getAccessToken().userId;
    }

    public final String getVkCaptchaKey() {
        return mPreferences.getString(VK_CAPTCHA_KEY, "");
    }

    public final void setVkCaptchaKey(String captcha_key) {
        mPreferences.edit().putString(VK_CAPTCHA_KEY, captcha_key).commit();
    }

    public final String getVkCaptchaSid() {
        return mPreferences.getString(VK_CAPTCHA_SID, "");
    }

    public final void setVkCaptchaSid(String captcha_sid) {
        mPreferences.edit().putString(VK_CAPTCHA_SID, captcha_sid).commit();
    }

    public final void setCommentRulesShowed() {
        mPreferences.edit().putBoolean(COMMENT_RULES, true).commit();
    }

    public final boolean isCommentRulesShowed() {
        return mPreferences.getBoolean(COMMENT_RULES, false);
    }

    public final void setVkFriends(String friends) {
        mPreferences.edit().putString(VK_FRIENDS, friends).commit();
    }

    public final String getVkFriends() {
        return mPreferences.getString(VK_FRIENDS, null);
    }

    /**
     * Twitter counts as logged in only through the flag written by setTwitterLogined; stored
     * tokens alone do not count.
     */
    public final boolean isAuthTwitter() {
        return mPreferences.getBoolean(TWITTER_LOGIN, false);
    }

    public final void setTwitterAccessToken(String access_token) {
        mPreferences.edit().putString(TWITTER_ACCESS_TOKEN, access_token).commit();
    }

    public final void setTwitterUserId(String user_id) {
        mPreferences.edit().putString(TWITTER_USER_ID, user_id).commit();
    }

    public final String getTwitterAccessToken() {
        return mPreferences.getString(TWITTER_ACCESS_TOKEN, null);
    }

    public final String getTwitterUserId() {
        return mPreferences.getString(TWITTER_USER_ID, null);
    }

    public final void setTwitterTokenSecret(String secret) {
        mPreferences.edit().putString(TWITTER_TOKEN_SECRET, secret).commit();
    }

    public final String getTwitterTokenSecret() {
        return mPreferences.getString(TWITTER_TOKEN_SECRET, null);
    }

    public final void setTwitterLogined(boolean auth) {
        mPreferences.edit().putBoolean(TWITTER_LOGIN, auth).commit();
    }

    public final void setTwitterFriends(String friends) {
        mPreferences.edit().putString(TWITTER_FRIENDS, friends).commit();
    }

    public final String getTwitterFriends() {
        return mPreferences.getString(TWITTER_FRIENDS, null);
    }

    public final void setDateUpdatedCategoriesList(String date) {
        mPreferences.edit().putString(PREFS_DATE_CATEGORIES_LIST, date).commit();
    }

    public final String getDateUpdatedCategoriesList() {
        return mPreferences.getString(PREFS_DATE_CATEGORIES_LIST, "");

    }

    public final void setFontSize(int fontSize) {
        mPreferences.edit().putInt(PREFS_FONT_SIZE, fontSize).commit();
    }

    public final int getFontSize() {
        // Returns NORMAL (1) when no size has been saved.
        return mPreferences.getInt(PREFS_FONT_SIZE, NewsFontSize.NORMAL);
    }

    public final void setShowImage(boolean isShowImage) {
        mPreferences.edit().putBoolean(PREFS_SHOW_IMAGES, isShowImage).commit();
    }

    public final boolean isShowImages() {
        // Images are shown unless the user has turned them off.
        return mPreferences.getBoolean(PREFS_SHOW_IMAGES, true);
    }


    /**
     * Also updates currentTheme, so this instance returns the new value.
     */
    public final void setFullNewsTheme(int theme) {
        mPreferences.edit().putInt(PREFS_FULLNEWS_THEME, theme).commit();
        currentTheme = theme;
    }

    public final int getFullNewsTheme() {
        if (currentTheme == -1) {
            currentTheme = mPreferences.getInt(PREFS_FULLNEWS_THEME, THEME_WHITE);
        }
        return currentTheme;
    }

    /**
     * The switch has only a default branch, so every theme value maps to FullNewsActivityTheme.
     */
    public int getFullNewsCurrentTheme() {
        int theme = getFullNewsTheme();
        switch (theme) {
            default:
                return R.style.FullNewsActivityTheme;
        }
    }

    /**
     * Resolves the background color: white for THEME_WHITE and the announce_background resource
     * for THEME_BLACK.
     */
    public int getFullNewsCurrentThemeColor() {
        int color = android.R.color.white;
        int theme = getFullNewsTheme();
        switch (theme) {
            case THEME_WHITE:
                color = mContext.getResources().getColor(android.R.color.white);
                break;
            case THEME_BLACK:
                color = mContext.getResources().getColor(R.color.announce_background);
                break;
        }
        return color;
    }

    /**
     * Resolves the text color: black on the white theme and white on the black theme.
     */
    public int getFullNewsCurrentFontColor() {
        int color = android.R.color.black;
        int theme = getFullNewsTheme();
        switch (theme) {
            case THEME_WHITE:
                color = mContext.getResources().getColor(android.R.color.black);
                break;
            case THEME_BLACK:
                color = mContext.getResources().getColor(android.R.color.white);
                break;
        }
        return color;
    }


    /**
     * Codes stored by setFontSize; getFontSize falls back to NORMAL.
     */
    public static class NewsFontSize {
        public static final int NORMAL = 1;
        public static final int MIDDLE = 2;
        public static final int BIG = 3;
    }
}
