/*
 * Collects the string keys, request codes, table names and endpoint URLs that the loaders share.
 * Classes implement this interface so that the names resolve without qualification. FacebookLoader
 * does this when it fills ContentValues with POST_ID, TITLE and the other column keys. A change to
 * a value changes every place that builds or matches that string.
 */
package ru.dormelor.bestru.loader;

public interface Constants {
    public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String VK_API_ID = "YOUR_VK_API_ID";

    /**
     * These act both as column keys and as stored tag values. FacebookLoader writes FACEBOOK under
     * TAGS and FEED_KEY and writes SOCIALS under CATEGORY_KEY. LoaderBuilder compares category
     * keys with SOCIALS and feed keys with FACEBOOK, TWITTER and VKONTAKTE, so editing a value
     * changes both which loader is built and which stored rows match.
     */
    public static final String ANNOUNCE = "announce";
    public static final String TAGS = "tags";
    public static final String FACEBOOK = "facebook";
    public static final String VKONTAKTE = "vkontakte";
    public static final String TWITTER = "twitter";
    public static final String GOOGLE = "google";
    public static final String SOCIALS = "socials";
    public static final String AVATAR = "avatar";

    /**
     * The nine codes take the distinct values 1 to 9, although they are not listed in numeric
     * order. A new code needs a value outside that set so it cannot be confused with an existing
     * one.
     */
    public final static int REQUEST_CODE_LOGIN_ATTEMPTS = 9;
    public final static int REQUEST_CODE_FACEBOOK = 8;
    public final static int REQUEST_CODE_VKONTAKTE_CAPTCHA = 7;
    public final static int REQUEST_CODE_VKONTAKTE = 6;
    public final static int REQUEST_CODE_TWITTER = 5;
    public final static int REQUEST_CODE_NOTIFY_ADAPTER = 4;
    public final static int REQUEST_CODE_FEED_UPDATE = 2;
    public final static int REQUEST_CODE_CATEGORIES_CHANGES = 3;
    public final static int REQUEST_CODE_FEED_CHANGES = 1;


    public static final String API_USER_AGENT = "Newsreader Android Client 1.0";
    public static final String RESIZE_IMAGE_URL = "http://img.feedsite.example";

    /**
     * DATABASE_NAME and DATABASE_CATEGORY_TABLE hold different strings, so the database name
     * cannot be used where the categories table is meant.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_POST_TABLE = "Posts";
    public static final String DATABASE_FEED_TABLE = "Feed";
    public static final String DATABASE_TWITTER_TABLE = "Twitter";
    public static final String DATABASE_TOP_TABLE = "Top";
    public static final String DATABASE_NAME = "Category";
    public static final String DATABASE_CATEGORY_TABLE = "Categories";


    /**
     * The constant names and their string values differ; for example, PARAM_FEEDS_ENABLED is
     * "feedsArrayEnabled". Anything stored under one of these strings can be found again only
     * under the same string, so renaming the constant is harmless but changing the value is not.
     */
    public static final String PARAM_HAS_PRELOADED = "hasPreloaded";
    public static final String PARAM_FIRST_START = "firstStart";
    public static final String PARAM_FEEDS_ENABLED = "feedsArrayEnabled";
    public static final String PARAM_FEEDS_DISABLED = "feedsArrayDisabled";
    public static final String PARAM_COUNT_ENABLED = "count_enabled";
    public static final String PARAM_WAS_LOAD = "wasLoad";
    public static final String PARAM_FEED_STOP_TIME = "feedCurrentStoptime";
    public static final String PARAM_PARENT_KEY = "feedsParentKey";
    public static final String PARAM_FEED_OBJECT = "feedObject";
    public static final String PARAM_ENABLED_CATEGORY_KEYS = "paramEnabledCategoryKeys";
    public static final String PARAM_SOCIAL_FEED_KEYS = "paramLogginedSocialFeedKeys";
    public static final String PARAM_CATEGORY_OBJECT = "categoryObject";
    public static final String PARAM_CURRENT_POSITION = "curPosititon";
    public static final String CATEGORY_KEY = "categoryKey";
    public static final String FEED_KEY = "feedKey";
    public static final String LINK_FEED_KEY = "mainFeedKey";
    public static final String LINK_NAME = "linkName";
    public static final String FEEDS_EDITED = "feedsEdited";


    /**
     * Column names of post rows. FacebookLoader.getValues writes most of them, and getItem reads
     * POST_ID, POSITION and PUBLISHED, filtering on IS_TOP = 0. POST_ID maps to the column
     * "bestruid", not to "_id", which is the separate _ID column.
     */
    public static final String _ID = "_id";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String TITLE_LOWERCASE = "title_lowercase";
    public static final String POST_ID = "bestruid";
    public static final String PUBLISHED = "published";
    /**
     * TYPE_TOP100 is compared with the category type in PortionLoader.setIsUpdated, which skips
     * its feed-count refresh when the two match.
     */
    public static final String TYPE_NEWS = "type_news";
    public static final String TYPE_SOCIALS = "type_socials";
    public static final String TYPE_TOP100 = "type_top100";
    public static final String PUB_DATE = "pubDate";
    public static final String POSITION = "position";
    public static final String HTML = "html";
    public static final String FB_DESCRIPTION = "fb_description";
    public static final String IMAGES = "images";
    public static final String IMG = "img";
    public static final String ENCLOSURES = "enclosures";
    public static final String READING = "reading";
    public static final String LOAD_DATE = "loadDate";
    public static final String DESCRIPTION = "description";
    public static final String LINK = "link";
    public static final String IS_TOP = "top";
    public static final String MODERATED = "moderated";
    public static final String IS_STREAM = "isStream";
    public static final String LAST_TS = "last_ts";
    public static final String FROM_TS = "fromts";
    public static final String TO_TS = "tots";

    /**
     * FacebookLoader stores the post author's name under SOURCE_TITLE.
     */
    public static final String SOURCE_URL = "sourceUrl";
    public static final String SOURCE_TITLE = "sourceTitle";
    public static final String SOURCE_ICON = "sourceIcon";
    public static final String LOADED = "loaded";
    public static final String COUNT = "count";
    public static final String ENABLED = "enabled";
    public static final String DEFAULT_ENABLED = "def_enabled";
    public static final String IS_PARENT = "is_parent";
    public static final String FOLLOWER_COUNT = "follower_count";
    public static final String ICON = "icon";
    public static final String TYPE = "type";
    public static final String LAST_UPDATE = "lastUpdate";
    public static final String DEFAULT_POSITION = "default_position";
    public static final String FIXED = "fixed";
    public static final String LAST_UPDATE_IN_DB = "lastUpdateInDb";
    
    public static final String FROM_ID = "fromid";
    public static final String TO_ID = "toid";

    
    /**
     * Each endpoint literal is written out in full rather than built from API_SERVER_HOST, so
     * moving the host means editing every one of them.
     */
    public static final String API_URL_POSTS = "http://www.feedsite.example/api/v0/posts.json";
    public static final String API_URL_STREAM_POSTS = "http://www.feedsite.example/api/v0/streamposts.json";
    public static final String API_URL_CATEGORIES = "http://www.feedsite.example/api/v0/categories.json";
    /**
     * Derived by appending a query string to the stream-posts endpoint, so it changes whenever
     * that endpoint changes.
     */
    public static final String API_URL_CATEGORY_TOP100 = API_URL_STREAM_POSTS + "?ids=1000";
    public static final String API_URL_SUBSCRIBE = "http://www.feedsite.example/api/v0/subscribe.json";
    public static final String API_URL_UNSUBSCRIBE = "http://www.feedsite.example/api/v0/unsubscribe.json";
    public static final String API_COOKIE_HOST = "http://www.feedsite.example";
    /**
     * Joins the cookie host with the API path prefix, giving the same base that the literal
     * endpoints above start with.
     */
    public static final String API_SERVER_HOST = API_COOKIE_HOST + "/api/v0/";
    public static final String TOP100 = "ТОП";

    /**
     * The value ends in a query parameter name, so a target is expected to be appended directly
     * after it.
     */
    public static final String API_REDIRECT_URL = "http://feed.portal.example/?redirect_to=";
    public static final String ANEWS_REDIRECT_URL = "http://www.feedsite.example";
    public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final int LIMIT_FOR_OLD_PHONE = 40;
    public static final int THREAD_POOL_SIZE = 1;
}
