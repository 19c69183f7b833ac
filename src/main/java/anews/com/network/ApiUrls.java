/*
 * Holds the server endpoints as string constants: one domain plus relative paths, a few absolute
 * addresses, and the client user agent prefix.
 */
package anews.com.network;

public class ApiUrls {
	/**
	 * Prefix of the user agent; nothing here appends anything to it.
	 */
	public final static String API_USER_AGENT = "newsreader-android-client/";

	/**
	 * Base for the relative paths below, which start without a leading slash.
	 */
	public final static String API_DOMAIN = "https://api.newsreader.example/";
	public final static String API_LOGIN = "api/login/";
	public final static String API_REGISTER = "api/register/";
	/**
	 * Segments in braces are placeholders filled in per request, here the login provider.
	 */
	public final static String API_LOGIN_BY_TOKEN = "api/login/by_token/{provider}/";
	public final static String API_LOGOUT = "api/logout/";
	public final static String API_RESET_PASSWORD = "api/init_password_reset/";

	public final static String API_MEDIA_SERVER = "https://img.newsreader.example/media/";
	public final static String RESIZE_IMAGE_URL = "https://img.newsreader.example/";

	/**
	 * Profile endpoints span API versions v0, v2 and v3, so each path must keep its own version
	 * segment.
	 */
	public final static String V0_PROFILE = "api/v0/user.json";
	public final static String V2_PROFILE_CHANGE = "api/v2/profile.json";
	public final static String V3_PROFILE = "api/v3/profile/";
	public final static String V3_PROFILE_SUBSCRIPTIONS = "api/v3/profile/subscriptions/";
	public final static String V3_PROFILE_SUBSCRIPTIONS_ORDER = "api/v3/profile/subscriptions/order/";
	public final static String V3_PROFILE_BLACKLIST = "api/v3/profile/blacklist/";
	public final static String V3_PROFILE_BLACKLIST_DELETE = "api/v3/profile/blacklist/{fid}/";

	public final static String V4_REGIONS = "api/v4/regions/";
	/**
	 * A full address on a different host, unlike the relative V4 and V2 region paths around it.
	 */
	public final static String V2_REGIONS = "https://mixer.newsreader.example/info/regions";
	public final static String V2_REGIONS_MY = "api/v2/regions/my/";

	/**
	 * {region} picks the region; the max_id variant pages back from a given post id.
	 */
	public final static String V2_REGION_TOP = "api/v2/regions/{region}/top/";
	public final static String V2_REGION_TOP_MAX_ID = "api/v2/regions/{region}/top/max_id/{max_id}/";
	public final static String V2_REGION_TOP_LIST = "api/v2/regions/{region}/top/list/";

	/**
	 * Feed posts page both ways: max_id fetches older posts below an id, since_id fetches newer
	 * ones above it.
	 */
	public final static String V2_FEEDS_ID_POSTS = "api/v2/feeds/{id}/posts/";
	public final static String V2_FEEDS_ID_OLD_POSTS= "api/v2/feeds/{id}/posts/max_id/{max_id}/";
	public final static String V2_FEEDS_ID_NEW_POSTS = "api/v2/feeds/{id}/posts/since_id/{since_id}/";

	/**
	 * Streams use the same max_id and since_id paging scheme as feeds.
	 */
	public final static String V2_STREAM_ID_POSTS = "api/v2/streams/{id}/posts/";
	public final static String V2_STREAM_ID_OLD_POSTS= "api/v2/streams/{id}/posts/max_id/{max_id}/";
	public final static String V2_STREAM_ID_NEW_POSTS= "api/v2/streams/{id}/posts/since_id/{since_id}/";

	public final static String V3_CATEGORIES = "api/v3/categories/";
	public final static String V3_CATEGORIES_SOURCES = "api/v3/categories/{sourceId}/sources/";
	public static final String V3_FEED_ID = "api/v3/feeds/{fid}/";
	/**
	 * Comments are read per post and region but posted without a region segment.
	 */
	public final static String V3_COMMENTS_POSTS = "api/v3/posts/{postId}/comments/region/{region}";
	public final static String V3_ADD_COMMENTS_POSTS = "api/v3/posts/{postId}/comments/";
	public final static String V2_META_POSTS = "api/v2/posts/{postId}/meta/";

	public final static String V2_POST_BY_ID = "api/v2/posts/{postId}/";
	public final static String V2_SEARCH_SOURCES = "api/v2/sources/search/";

	public static final String V2_PROFILE_FAVORITES = "api/v2/profile/favorites/";
	/**
	 * Same path as the favorites list; only the request differs between listing and adding.
	 */
	public static final String V2_PROFILE_FAVORITES_ADD = "api/v2/profile/favorites/";
	public static final String V2_PROFILE_FAVORITES_DELETE = "api/v2/profile/favorites/{postId}/";
	public static final String V2_PROFILE_FAVORITES_BY_MAX_ID = "api/v2/profile/favorites/max_id/{max_id}/";
	public static final String V2_PROFILE_FAVORITE_IDS = "api/v2/profile/favorites/list/";

	/**
	 * {ids} takes several post ids in one path segment.
	 */
	public static final String V2_ISLIKE = "api/v2/likes/check/{ids}/";
	public static final String V2_LIKE = "api/v2/posts/{postId}/likes/";
	public static final String V2_LIKE_LIST = "api/v2/posts/{postId}/likes/list";

	/**
	 * Subscribing posts to the collection path; unsubscribing addresses one source by {sourceId}.
	 */
	public static final String V2_PROFILE_SUBSCRIBE_STREAM = "api/v2/profile/subscriptions/streams/";
	public static final String V2_PROFILE_UNSUBSCRIBE_STREAM = "api/v2/profile/subscriptions/streams/{sourceId}/";
	public static final String V2_PROFILE_SUBSCRIBE_FEED = "api/v2/profile/subscriptions/feeds/";
	public static final String V2_PROFILE_UNSUBSCRIBE_FEED = "api/v2/profile/subscriptions/feeds/{sourceId}/";


	public static final String V3_SEARCH_POSTS = "api/v3/search/";


	// ADS
	public static final String ADS_URL = "https://advconf.newsreader.example/newsreader-html/newsreader_adv.json";

	// DEFAULT CATEGORIES
	public static final String DEFAULT_CATEGORIES = "https://advconf.newsreader.example/newsreader-html/default.json";
}
