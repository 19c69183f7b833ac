/*
 * Declares shared constants as interface fields: server hosts and the endpoint URLs built from
 * them, social login names, action and request codes, loader ids, database, table and column
 * names, and keys for extras and parameters. Nothing is computed at run time, because each built
 * string is a compile-time concatenation.
 */
package ru.dormelor.bestru.loader;

public interface ConstantLoader {

    String JSON = "json";
    String AVATAR = "avatar";
    String SOCIALS = "socials";
    String URL_TWITTER_AUTH = "auth_url";
    String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
    String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    String TYPE_TOP100 = "type_top100";
    String TYPE_FB = "type_facebook";
    String TYPE_TW = "type_twitter";
    String TYPE_SOCIALS = "type_socials";
    String TYPE_NEWS = "type_news";

    String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
    String VKONTAKTE = "vk-oauth";
    String TWITTER = "twitter";
    String FACEBOOK = "facebook";
    String GOOGLE = "google-oauth2";

    String SERVER_HOST = "http://feed.feedhost.example";
    String API_COOKIE_HOST = "http://www.portal.example";
    String API_SERVER_HOST = "http://www.portal.example/api/v0/";
    /**
     * Ends in an empty redirect_to parameter, so any text appended to it becomes that parameter's
     * value.
     */
    String API_REDIRECT_URL = API_COOKIE_HOST + "/?redirect_to=";
    String ANEWS_REDIRECT_URL = "http://www.portal.example/api/complete/";
    String RESIZE_IMAGE_URL = "http://img.portal.example";
    /**
     * Each endpoint appends a file name to API_SERVER_HOST, which already ends in a slash.
     */
    String API_URL_CATEGORIES = API_SERVER_HOST + "categories.json";
    String API_URL_POSTS = API_SERVER_HOST + "posts.json";
    String API_URL_PROFILE = API_SERVER_HOST + "profile.json";
    String API_URL_SUBSCRIBE = API_SERVER_HOST + "subscribe.json";
    String API_URL_UNSUBSCRIBE = API_SERVER_HOST + "unsubscribe.json";
    /**
     * This URL already carries an ids query, so any further parameters must be joined with &
     * rather than ?.
     */
    String API_URL_CATEGORY_TOP100 = API_SERVER_HOST + "streamposts.json?ids=1000";
    int MIN_X_DISTANCE = 24;
    int THREAD_POOL_SIZE = 1;
    int DATABASE_VERSION = 1;

    /**
     * ACTION_NONE is -1, so it cannot collide with the action codes 0 to 2.
     */
    int ACTION_NONE = -1;
    int ACTION_GET_CATOGIES = 0;
    int ACTION_GET_ANOUNCES = 1;
    int ACTION_GET_POST = 2;

    /**
     * The loader ids are Integer.MIN_VALUE, MIN_VALUE + 2 and MIN_VALUE + 3. They differ from each
     * other and from any non-negative id.
     */
    int ID_LOADER_FB_COMMENTS = Integer.MIN_VALUE + 3;
    int ID_LOADER_FB_NEWS = Integer.MIN_VALUE + 2;
    int ID_LOADER_CATEGORIES = Integer.MIN_VALUE;


    String TOP100 = "ТОП";
    boolean NEW_API = true;
    /**
     * This is the standard HTTP header name. With it, a server may answer 304 Not Modified when
     * the content has not changed since the given date.
     */
    String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    String FAKE_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.22 (KHTML, like Gecko) Ubuntu/12.10 Chromium/25.0.1364.172 Chrome/25.0.1364.172 Safari/537.22";
    String API_USER_AGENT = "Reader Android Client 1.0";

    /**
     * DATABASE_NAME names the database, and the other five names are its tables.
     */
    String DATABASE_NAME = "Category";
    String DATABASE_CATEGORY_TABLE = "Categories";
    String DATABASE_TOP_TABLE = "Top";
    String DATABASE_TWITTER_TABLE = "Twitter";
    String DATABASE_POST_TABLE = "Posts";
    String DATABASE_FEED_TABLE = "Feed";

    // Category content
    String _ID = "_id";
    /**
     * BESTRUID is the server-side post id column, kept separate from the local _ID.
     */
    String BESTRUID = "bestruid";
    String TITLE = "title";                     //post title
    String PUBLISHED = "published";             //post time
    String POSITION = "position";               //post position
    String HTML = "html";
    String IMG = "img";
    String IS_TOP = "top";
    String ANNOUNCE = "announce";
    String LINK = "link";
    String FEED_KEY = "feedKey";                //feed key
    String LINK_FEED_KEY = "mainFeedKey";       //feed key of the post itself
    String CATEGORY_KEY = "categoryKey";        //category key
    String LOAD_DATE = "loadDate";

    public static final String EXP_NEWS_ID = "news_id";
    public static final String EXP_CATEGORY = "category";
    public static final String EXP_PENDING_INTENT_ACTIVITY = "pending_intent_activity";
    public static final String EXP_ACTION = "action";
    public static final String EXP_DATA = "data";

    public static final boolean EDITING_IN_ONE_CATEGORY_ALL_FEEDS = false;
    public static final String FEEDS_EDITED = "feedsEdited";


    /**
     * The request codes run from 1 to 9 with no repeats, so each result can be told apart by its
     * code alone.
     */
    int REQUEST_CODE_FEED_CHANGES = 1;
    int REQUEST_CODE_FEED_UPDATE = 2;
    int REQUEST_CODE_CATEGORIES_CHANGES = 3;
    int REQUEST_CODE_NOTIFY_ADAPTER = 4;
    int REQUEST_CODE_TWITTER = 5;
    int REQUEST_CODE_VKONTAKTE = 6;
    int REQUEST_CODE_VKONTAKTE_CAPTCHA = 7;
    int REQUEST_CODE_FACEBOOK = 8;
    int REQUEST_CODE_LOGIN_ATTEMPTS = 9;

    String TO_TIMESTAMP = "tots";

    String URL = "url";
    String IMAGES = "images";

    String TYPE = "type";
    String TITLE_LOWERCASE = "title_lowercase";
    String SOURCE_ICON = "sourceIcon";
    String SOURCE_URL = "sourceUrl";

    String SOURCE_TITLE = "sourceTitle";
    String DESCRIPTION = "description";

    String FB_DESCRIPTION = "fb_description";
    String LINK_NAME = "linkName";

    String LOADED = "loaded";

    String TAGS = "tags";

    String FIXED = "fixed";
    String MODERATED = "moderated";
    String READING = "reading";

    String ENABLED = "enabled";
    String DEFAULT_ENABLED = "def_enabled";
    String FOLLOWER_COUNT = "follower_count";
    String IS_PARENT = "is_parent";
    String ICON = "icon";
    String LAST_UPDATE = "lastUpdate";
    String LAST_UPDATE_IN_DB = "lastUpdateInDb";
    String ENCLOSURES = "enclosures";
    String COUNT = "count";
    String PUB_DATE = "pubDate";

    /**
     * These are string keys for passing values between components, so the sender and the receiver
     * must use the same constant.
     */
    String PARAM_CATEGORY_OBJECT = "categoryObject";
    String PARAM_FEED_OBJECT = "feedObject";
    String PARAM_HAS_PRELOADED = "hasPreloaded";
    String PARAM_FEED_STOP_TIME = "feedCurrentStoptime";
    String PARAM_ENABLED_CATEGORY_KEYS = "paramEnabledCategoryKeys";
    String PARAM_SOCIAL_FEED_KEYS = "paramLogginedSocialFeedKeys";
    String PARAM_FEEDS_ENABLED = "feedsArrayEnabled";
    String PARAM_FEEDS_DISABLED = "feedsArrayDisabled";
    String PARAM_PARENT_KEY = "feedsParentKey";
}
