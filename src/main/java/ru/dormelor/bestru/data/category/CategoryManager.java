/*
 * Keeps the local category, feed and post tables in step with a news server and answers requests
 * for them as an intent service. Callers queue an operation code with a data Intent through
 * sendOperation. onHandleIntent resolves the category and feed from that data, runs the operation
 * on a worker thread and always replies with a local broadcast whose action is the caller's
 * broadcast name. A full refresh downloads the server's topic, source and stream lists, deletes
 * rows that are no longer listed and bulk-inserts fresh category and feed rows, keeping each
 * existing category's position and enabled flag. Changing a feed's enabled state first calls the
 * server's subscribe or unsubscribe endpoint and only then writes the row; disabling a category
 * parks its enabled feeds as LAST_TRUE, and enabling it restores them or its default feeds. mUser
 * and internetStatus are created lazily and shared by all operations, and the static mInstance
 * lets sendOperation drop queued work.
 */
package ru.dormelor.bestru.data.category;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.loader.LoaderBuilder;
import ru.dormelor.bestru.loader.PortionLoader;
import ru.dormelor.bestru.loader.VkontakteLoader;
import ru.dormelor.bestru.utill.DBProvider;
import ru.dormelor.bestru.utill.DateUtil;
import ru.dormelor.bestru.utill.HttpUtil;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.Logger;
import ru.valvario.analitics.AnalyticsTracker;

import tm.lib.multithreadservice.HandlerQueue;
import tm.lib.multithreadservice.MultiThreadIntentService;

/**
 * Service that runs every category and feed operation named by an operation code. The reply for
 * each request goes out as a LocalBroadcastManager broadcast, so callers must register a receiver
 * for the same broadcast name they passed to sendOperation.
 */
public class CategoryManager extends MultiThreadIntentService implements Constants {
	/**
	 * JSON keys read from each object of the "sources" and "streams" arrays by parseAsFeed and
	 * sync.
	 */
	private static final String FEED_LINK = "link";
	private static final String FEED_NAME = "name";
	private static final String FEED_DESCRIPTION = "mobile_description";
	private static final String FEED_LATEST_POST_DATE = "latest_post_date";

	private static final String FEED_THUMBNAIL = "thumbnail";
	private static final String FUTURED = "futured";
	private static final String FEED_FOLLOWER_COUNT = "follower_count";
	private static final String FEED_ID = "id";

	/**
	 * Names both the top-level array of category topics and the per-feed array whose first
	 * element's "name" gives the feed's category key.
	 */
	private static final String TOPICS = "topics";

	private static final String NAME = "name";
	private static final String PICTURE = "picture";
	/**
	 * Extra holding the caller's own Intent of parameters; onHandleIntent reads category, feed and
	 * flags from it and echoes it back in the reply.
	 */
	public static final String INTENT_DATA = "INTENT_DATA";
	public static final String PARAM_OPERATION = "INTENT_OPERATION";
	/**
	 * Operation codes read from PARAM_OPERATION; OPERATION_NONE (-1) is the fallback when the
	 * extra is missing and matches no case, so such a request only produces an empty reply
	 * broadcast.
	 */
	public static final int OPERATION_UPDATE = 1;
	public static final int OPERATION_NONE = -1;
	public static final String PARAM_CATEGORY = "CATEGORY";
	public static final String PARAM_ANNOUNCE_MAP = "announce_map";
	public static final int OPERATION_GET_CATEGORY = 2;
	public static final String PARAM_CATEGORIES_LIST = "CATEGORIES";
	public static final int OPERATION_GET_CATEGORIES_LIST = 3;
	public static final int OPERATION_GET_FEED = 4;

	public static final int OPERATION_GET_FEEDS_LIST = 5;
	public static final String PARAM_FEED_KEY = "FEED_KEY";
	public static final String PARAM_CATEGORY_KEY = "CATEGORY_KEY";

	public static final String PARAM_IS_UPDATE = "PARAM_IS_UPDATE";

	public static final String PARAM_FEEDS_LIST = "FEEDS";

	public static final String PARAM_FEED = "FEED";
	public static final int OPERATION_UPDATE_CATEGORY = 6;
	public static final int OPERATION_UPDATE_FEED = 7;
	/**
	 * Carries the action string that onHandleIntent uses for its reply broadcast.
	 */
	private static final String PARAM_BROADCAST_NAME = "PARAM_BROADCAST_NAME";
	public static final int OPERATION_GET_ANNOUNCES_LIST = 8;

	public static final String PARAM_ANNOUNCES_LIST = "PARAM_ANNOUNCES";
	public static final int OPERATION_GET_POSTS_LIST = 9;
	public static final int OPERATION_CLEAR = 10;
	public static final int OPERATION_VK_NEED_CAPTCHA = 12;
	public static final int OPERATION_CLEAR_DATA = 11;

	public static final String PARAM_POSTS_LIST = "PARAM_POSTS";
	public static final String PARAM_ONLY_ENABLED = "ONLY_ENABLED";

	public static final String PARAM_WITH_TOP = "WITH_TOP";

	private static final String TAG = CategoryManager.class.getSimpleName();
	public static final String PARAM_UPDATE_FROMSERVER = "UPDATE_FROMSERVER";
	public static final String PARAM_UPDATE_POSITION = "UPDATE_POSITION";
	public static final String PARAM_STOP_TIME = "STOP_TIME";
	public static final String PARAM_CACHED = "CACHED";
	public static final String PARAM_CATEGORY_TYPE = "PARAM_CATEGORY_TYPE";
	/**
	 * Context used for every ContentResolver query and HTTP call; it is the service itself when
	 * the no-argument constructor is used.
	 */
	private final Context mContext;
	/**
	 * Created lazily in updateDataFromInternet or onHandleIntent; sync and createSocial read and
	 * write it, so they need one of those two to have run first.
	 */
	private User mUser;
	/**
	 * Created lazily and consulted only by updateDataFromInternet to skip the download while
	 * offline.
	 */
	private InternetStatus internetStatus;
	public static final String PARAM_IS_ERROR = "IS_ERROR";
	public static final String PARAM_IS_NEW_ANNOUNCE = "IS_NEW_ANNOUNCE";
	public static final String PARAM_VK_NEED_CAPTCHA = "PARAM_VK_NEED_CAPTCHA";
	public static final String PARAM_PRELOAD = "PRELOAD";
	/**
	 * Top-level JSON arrays of ordinary feeds and of stream feeds; both become rows in the feed
	 * table, told apart by the isStream column.
	 */
	private static final String SOURCES = "sources";
	private static final String STREAMS = "streams";

	/**
	 * Uses the given context for data access and records this object as mInstance, which
	 * sendOperation uses for OPERATION_CLEAR.
	 */
	public CategoryManager(Context c) {
		super("Categorymanager", 2);
		mContext = c;
		mInstance = this;
	}

	/**
	 * Constructor used when the platform starts the service; the service is its own context. The
	 * latest constructed instance always replaces mInstance.
	 */
	public CategoryManager() {
		super("Categorymanager", 2);
		mContext = this;
		mInstance = this;
	}

	/**
	 * Returns true when the server's lists differ from the local tables (new category, new feed,
	 * or a feed whose enabled state changed). Returns false when offline, and also when sync
	 * throws: the exception is only logged, and any deletes that sync already issued stay applied.
	 */
	public boolean updateDataFromInternet(Context c) {
		boolean isUpdated = false;
		Map<String, ContentValues> categoryValuesMap = new HashMap<String, ContentValues>();
		List<ContentValues> insertedFeedsList = new ArrayList<ContentValues>();
		// The count is computed and discarded here.
		getFeedsCount(new int[] { FeedElement.Enabled.TRUE.value });
		Map<String, ICategoryElement> categoriesMap = new HashMap<String, ICategoryElement>();

		// Lazy setup, because sync and createSocial need mUser even when this method is called
		// directly rather than through onHandleIntent.
		if (mUser == null)
			mUser = User.getInstance(c);
		if (internetStatus == null)
			internetStatus = new InternetStatus(c);
		if (internetStatus.isOnline()) {
			HttpUtil httpUtil = new HttpUtil(mContext);
			ContentResolver contentResolver = mContext.getContentResolver();
			try {
				long timeStart = System.currentTimeMillis();
				HttpUtil.HttpResponse httpResp = httpUtil.sendHttp("http://www.newsreader.example/api/v0/categories.json", null, 60000);
				String strResponse = httpResp.response;
				// Passes 0 as currentTimestamp, so categories created from sources or streams get
				// a lastUpdate of 0.
				isUpdated = sync(isUpdated, categoryValuesMap, insertedFeedsList, categoriesMap, timeStart, contentResolver, 0, strResponse);
			} catch (Exception e) {
				Logger.logError(TAG, e);
			}
		}
		Logger.logVerbose("isUpdatedLog", "isUpdated: " + isUpdated);
		return isUpdated;
	}

	/**
	 * Rebuilds the category and feed tables from one server response in three passes: topics,
	 * sources and streams. First it collects the keys to keep and deletes every other row. Next it
	 * decides each category's enabled flag from its feeds. Last it bulk-inserts all collected
	 * rows. The three maps and the list come in empty and are filled here; isUpdated is only ever
	 * turned on, never off.
	 */
	private boolean sync(boolean isUpdated, Map<String, ContentValues> categoryValuesMap, List<ContentValues> insertedFeedsList,
			Map<String, ICategoryElement> categoriesMap, long timeStart, ContentResolver contentResolver, long currentTimestamp,
			String strResponse) throws JSONException, ParseException {
		// A missing "topics", "sources" or "streams" array throws JSONException and aborts the
		// whole sync.
		JSONObject jsonResponse = new JSONObject(strResponse);
		JSONArray jsonAllTopics = jsonResponse.getJSONArray(TOPICS);
		int allTopicsSize = jsonAllTopics.length();
		Logger.logVerbose("TIME update data", " time load from inet " + (System.currentTimeMillis() - timeStart));

		// Rows whose keys are not in these lists are removed from the DB
		StringBuilder sbWhere = new StringBuilder(128);
		StringBuilder sbFeedDeleteWhere = new StringBuilder(128);
		// The social category and its three social feed keys are always in the keep lists, so a
		// refresh never deletes them even though the server never sends them.
		sbWhere.append("categoryKey").append(" NOT IN ( ").append("\"").append("socials").append("\"");
		sbFeedDeleteWhere.append("feedKey").append(" NOT IN ( ");
		sbFeedDeleteWhere.append("\"").append("facebook").append("\",");
		sbFeedDeleteWhere.append("\"").append("vkontakte").append("\",");
		sbFeedDeleteWhere.append("\"").append("twitter").append("\"");

		// Counts categories in server order, but jumps to the stored position of any known
		// category. For topics A (new), B (stored at 5), C (new), A gets default position 1, B
		// keeps 5 after the counter moves to 2 and then to 5, and C gets default position 6.
		int categoryPosition = 0;
		int defaultPosition;
		boolean enabled;
		int i = 0;
		Logger.logVerbose("changeStateFeed", "[start] getFeedsAll, getCategoriesAll");
		Map<String, FeedElement> currentFeeds = getFeedsAll();
		Map<String, ICategoryElement> currentCategories = getCategoriesAll();
		Logger.logVerbose("changeStateFeed", "[end] getFeedsAll, getCategoriesAll");
		// The local state is read before any delete, so new feeds and changed enabled flags are
		// detected against the old tables.
		for (; i < allTopicsSize; i++) {
			JSONObject jsTopic = jsonAllTopics.getJSONObject(i);
			String name = jsTopic.getString(NAME);
			String picture = jsTopic.getString(PICTURE);
			categoryPosition++;
			enabled = false;
			// Matching is by topic name, which doubles as the category key and title.
			ICategoryElement curCategory = currentCategories.get(name);
			if (curCategory != null) {
				categoryPosition = curCategory.getPosition();
				defaultPosition = curCategory.getDefaultPosition();
				enabled = curCategory.isEnabled();
			} else {
				// An unknown topic starts disabled with its default position taken from the
				// running counter.
				isUpdated = true;
				defaultPosition = categoryPosition;
			}
			sbWhere.append(", ");
			// sqlEscapeString quotes the name as an SQL string literal so it can go into the NOT
			// IN list.
			sbWhere.append(DatabaseUtils.sqlEscapeString(name));
			Logger.logVerbose("addDefLog", "defaultPosition: " + defaultPosition);

			// Disabled categories are stored with position -1; only enabled ones keep a real
			// position. The count starts at 0 and is raised by each feed added below.
			ICategoryElement category = new CategoryElement("type_news", name, name, picture, 0, enabled ? categoryPosition : -1, defaultPosition,
					0L, enabled);
			categoriesMap.put(category.getKey(), category);
			// Null fields means getCategoryValues fills every column.
			categoryValuesMap.put(category.getKey(), getCategoryValues(category, null));
		}
		sbWhere.append(" ) ");

		String where = sbWhere.toString();
		// Removes categories that the server no longer lists and that are not the social category.
		contentResolver.delete(DBProvider.CONTENT_URI_CATEGORY, where, null);
		// The same categoryKey filter on the feed table drops every feed that belonged to a
		// removed category.
		contentResolver.delete(DBProvider.CONTENT_URI_FEED, where, null);

		ContentValues socialValues = categoryValuesMap.get("socials");
		ICategoryElement catSocial = getCategory("socials", false, true);
		// The social category is built only on the first sync, when it is neither in the server
		// data nor in the table; later syncs leave its stored rows untouched.
		if (socialValues == null && catSocial == null) {
			categoryPosition++;
			ICategoryElement socCategory = createSocial(categoryPosition);
			categoryValuesMap.put("socials", getCategoryValues(socCategory, null));
			for (FeedElement feed : socCategory.getFeedsList()) {
				insertedFeedsList.add(getFeedValues(feed));
			}
		}
		// Running feed position shared by sources and streams. It starts at 1 and advances only
		// after featured sources and after every stream.
		int feedPosition = 1;

		JSONArray jsonSources = jsonResponse.getJSONArray(SOURCES);
		int jsonLength;
		int jsonStreamsLength = 0;
		jsonLength = jsonSources.length();
		long currentTimeMillis = System.currentTimeMillis();

		// Sources with no topics array, an empty one, or no first topic name are skipped before
		// their key joins the keep list, so any stored row for them is deleted below.
		for (i = 0; i < jsonLength; i++) {
			JSONObject jsFeed = jsonSources.getJSONObject(i);
			JSONArray jsonTopics = jsFeed.optJSONArray(TOPICS);
			if (jsonTopics == null) {
				continue;
			}
			List<Long> lastUpdates = new ArrayList<Long>();
			if (jsonTopics.length() == 0) {
				continue;
			}
			String topicKey = jsonTopics.getJSONObject(0).getString(NAME);
			if (topicKey == null) {
				continue;
			}

			// A date string that DateUtil cannot parse throws ParseException and aborts the sync;
			// the parsed value itself is not stored, because parseAsFeed always sets lastUpdate to
			// 0.
			Long lastUpdate = DateUtil.dateStringToUnixtime(jsFeed.getString(FEED_LATEST_POST_DATE));
			lastUpdates.add(lastUpdate);
			FeedElement feed = parseAsFeed(topicKey, jsFeed, feedPosition, false);
			// Only featured sources advance the position. For featured, plain, featured sources
			// the positions are 1, 2, 2, and the next feed gets 3.
			boolean isDeafult = jsFeed.optBoolean(FUTURED);
			if (isDeafult) {
				feedPosition++;
			}
			ContentValues categoryValues = categoryValuesMap.get(topicKey);

			List<FeedElement> feedsList = new ArrayList<FeedElement>();
			// Every parsed source is queued for insert, whatever happens to its category below.
			insertedFeedsList.add(getFeedValues(feed));
			sbFeedDeleteWhere.append(", ");
			sbFeedDeleteWhere.append(DatabaseUtils.sqlEscapeString(feed.getKey()));

			// A source whose topic was not in the topics array creates a disabled category on the
			// spot, with position -1 and the next counter value as its default position.
			if (categoryValues == null) {
				isUpdated = true;
				categoryPosition++;
				ICategoryElement category = new CategoryElement("type_news", topicKey, topicKey, null, 0, -1, categoryPosition, currentTimestamp,
						false);

				feedsList.add(feed);
				category.setFeedList(feedsList);

				categoryValues = getCategoryValues(category, null);
				categoriesMap.put(category.getKey(), category);
				categoryValuesMap.put(topicKey, categoryValues);
			} else {
				// Each feed raises the stored count by one. A followed feed switches its category
				// on in both the in-memory element and the row values.
				int count = categoryValues.getAsInteger("count") + 1;
				ICategoryElement category = categoriesMap.get(topicKey);
				category.addFeed(feed);
				if (feed.getEnabled().isEnabled()) {
					Logger.logVerbose("enableCatLog", "[enabled category] " + category.getTitle());
					category.setEnabled(true);
				}
				categoryValues.put("enabled", category.isEnabled() ? 1 : 0);
				categoryValues.put("count", count);
				categoryValuesMap.put(topicKey, categoryValues);
			}
			// A feed absent from the old table, or one whose enabled state differs from the stored
			// one, marks the sync as an update.
			FeedElement curFeed = currentFeeds.get(feed.getKey());
			Logger.logVerbose("isUpdatedLog", "[curFeed] " + feed.getTitle() + " " + feed.getEnabled().isEnabled());
			Logger.logVerbose("isUpdatedLog", "[feed] " + feed.getTitle() + " " + feed.getEnabled().isEnabled());
			if (curFeed == null) {
				isUpdated = true;
				Logger.logVerbose("changeStateFeed", "[new feed!] " + feed.getTitle());
			} else if (feed.getEnabled().isEnabled() != curFeed.getEnabled().isEnabled()) {
				Logger.logVerbose("changeStateFeed", feed.getTitle() + " [new]: " + feed.getEnabled().isEnabled() + ", old: "
						+ curFeed.getEnabled().isEnabled());
				isUpdated = true;
			}
		}
		// streams
		JSONArray jsonStreams = jsonResponse.getJSONArray(STREAMS);
		// Streams follow the same keep, create and compare steps as sources, with three
		// differences: the date is read as a number, every stream advances feedPosition, and a
		// stream never switches its category's enabled flag here.
		jsonStreamsLength = jsonStreams.length();
		for (i = 0; i < jsonStreamsLength; i++) {
			JSONObject jsStream = jsonStreams.getJSONObject(i);
			JSONArray jsonTopics = jsStream.optJSONArray(TOPICS);
			if (jsonTopics == null) {
				continue;
			}
			List<Long> lastUpdates = new ArrayList<Long>();
			if (jsonTopics.length() == 0) {
				continue;
			}
			String topicKey = jsonTopics.getJSONObject(0).getString(NAME);
			if (topicKey == null) {
				continue;
			}
			Logger.logVerbose("dateStringLog", jsStream.getString(FEED_NAME));

			// Streams carry the latest post date as a number, while sources carry a date string; a
			// non-numeric value throws JSONException.
			Long lastUpdate = jsStream.getLong(FEED_LATEST_POST_DATE);
			lastUpdates.add(lastUpdate);
			FeedElement streamFeed = parseAsFeed(topicKey, jsStream, feedPosition, true);
			ContentValues categoryValues = categoryValuesMap.get(topicKey);
			List<FeedElement> streamsList = new ArrayList<FeedElement>();
			insertedFeedsList.add(getFeedValues(streamFeed));
			sbFeedDeleteWhere.append(", ");
			sbFeedDeleteWhere.append(DatabaseUtils.sqlEscapeString(streamFeed.getKey()));
			if (categoryValues == null) {
				isUpdated = true;
				categoryPosition++;
				ICategoryElement category = new CategoryElement("type_news", topicKey, topicKey, null, 0, -1, categoryPosition, currentTimestamp,
						false);
				streamsList.add(streamFeed);
				category.setFeedList(streamsList);
				categoryValues = getCategoryValues(category, null);
				categoriesMap.put(category.getKey(), category);
				categoryValuesMap.put(topicKey, categoryValues);
			} else {
				// The category's enabled value is not touched for streams; the final pass below
				// still enables a category that has enabled feeds.
				int count = categoryValues.getAsInteger("count") + 1;
				ICategoryElement category = categoriesMap.get(topicKey);
				category.addFeed(streamFeed);
				categoryValues.put("count", count);
			}
			FeedElement curFeed = currentFeeds.get(streamFeed.getKey());
			if (curFeed == null) {
				isUpdated = true;
				Logger.logVerbose("changeStateFeed", "[new stream!] " + streamFeed.getTitle());
			} else if (streamFeed.getEnabled().isEnabled() != curFeed.getEnabled().isEnabled()) {
				isUpdated = true;
				Logger.logVerbose("changeStateFeed", streamFeed.getTitle() + " [new]: " + streamFeed.getEnabled().isEnabled() + ", old: "
						+ curFeed.getEnabled().isEnabled());
			}
			feedPosition++;
		}
		sbFeedDeleteWhere.append(" ) ");
		String whereFeedDelete = sbFeedDeleteWhere.toString();
		Logger.logVerbose("delFeedsLog", whereFeedDelete);
		// Deletes every feed row whose key is neither a social key nor one of the sources and
		// streams just parsed.
		int deleted = contentResolver.delete(DBProvider.CONTENT_URI_FEED, whereFeedDelete, null);
		Logger.logVerbose("delFeedsLog", "count deleted: " + deleted);
		int enabledFeedsSize;
		ICategoryElement cat;
		// Final pass over every category built from the server data (the social category is not
		// among them). A disabled category that has enabled feeds is stored as enabled, and an
		// enabled one with no enabled feeds is stored as disabled. Either finding clears the
		// user's first-start flag.
		for (String cateogryKey : categoriesMap.keySet()) {
			cat = categoriesMap.get(cateogryKey);
			enabledFeedsSize = cat.getFeedList(FeedElement.Enabled.TRUE).size();
			if (cat.isEnabled() != true) {
				if (cat.isEnabled() == false && enabledFeedsSize > 0) {
					mUser.setFirstStart(false);
					categoryValuesMap.get(cateogryKey).put("enabled", 1);
				}

				continue;
			}
			mUser.setFirstStart(false);
			if (enabledFeedsSize != 0) {
				continue;
			}
			categoryValuesMap.get(cateogryKey).put("enabled", 0);
		}
		Logger.logVerbose("TIME update data", " time update from inet " + (System.currentTimeMillis() - currentTimeMillis));
		long currentTimeMillis1 = System.currentTimeMillis();
		// All rows collected above are inserted in two bulk calls, categories first and then
		// feeds.
		Collection<ContentValues> categoryValues = categoryValuesMap.values();
		contentResolver.bulkInsert(DBProvider.CONTENT_URI_CATEGORY, categoryValues.toArray(new ContentValues[categoryValues.size()]));
		contentResolver.bulkInsert(DBProvider.CONTENT_URI_FEED, insertedFeedsList.toArray(new ContentValues[insertedFeedsList.size()]));
		Logger.logVerbose("TIME update data", " time update insert to db " + (System.currentTimeMillis() - currentTimeMillis1));
		getFeedsCount(new int[] { FeedElement.Enabled.TRUE.value });

		return isUpdated;
	}

	/**
	 * Builds a FeedElement from one source or stream object. name, mobile_description, id,
	 * thumbnail and follower_count are required and throw JSONException when missing; link and
	 * futured are optional. count and lastUpdate always start at 0.
	 */
	private FeedElement parseAsFeed(String topicKey, JSONObject jsFeed, int position, boolean stream) throws JSONException, ParseException {
		String link = jsFeed.optString(FEED_LINK);
		String title = jsFeed.getString(FEED_NAME);
		String description = jsFeed.getString(FEED_DESCRIPTION);
		// The numeric id becomes the string feed key, so an id of 42 is stored as "42".
		String feedKey = String.valueOf(jsFeed.getInt(FEED_ID));
		String img = jsFeed.getString(FEED_THUMBNAIL);

		// The featured flag becomes the feed's defaultEnabled, which getFeedValues stores as
		// def_enabled and getDeafultFeed uses to pick fallback feeds.
		boolean isDeafult = jsFeed.optBoolean(FUTURED);
		int followerCount = jsFeed.getInt(FEED_FOLLOWER_COUNT);
		FeedElement.Enabled enabled = FeedElement.Enabled.FALSE;
		long timestamp = 0;
		// The feed is enabled only when "followed" is present and true; when it is absent the feed
		// stays FALSE and the title is logged.
		if (jsFeed.has("followed")) {
			boolean followed = jsFeed.optBoolean("followed", false);
			if (followed) {
				enabled = FeedElement.Enabled.TRUE;
			} else {
				enabled = FeedElement.Enabled.FALSE;
			}
		} else {
			Logger.logVerbose("isUpdatedLog", "[not mapping] " + title);
		}
		FeedElement feed = new FeedElement(topicKey, feedKey, stream, title, description, link, enabled, isDeafult, img, 0, position, followerCount,
				timestamp);
		return feed;
	}

	/***
	 * Not used
	 * 
	 * @param uri
	 * @param where
	 * @return
	 */
	@SuppressWarnings("unused")
	private int getEnabled(Uri uri, String where) {
		Cursor c = null;
		int res = 0;
		try {
			c = mContext.getContentResolver().query(uri, new String[] { "enabled" }, where, null, null);
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex("enabled");
					res = c.getInt(columnIndex);
				}
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Return ContentValues correspond to category
	 * 
	 * @param category
	 * @param fields
	 * @return
	 */
	private ContentValues getCategoryValues(ICategoryElement category, String[] fields) {
		// With null fields every column is filled. Otherwise only the named columns are filled, in
		// the order given, and unknown names are ignored, so an empty array yields empty values.
		ContentValues values = new ContentValues();
		if (null == fields) {
			values.put("position", category.getPosition());
			values.put("default_position", category.getDefaultPosition());
			values.put("categoryKey", category.getKey());
			values.put("img", category.getIcon());
			values.put("title", category.getTitle());
			values.put("title_lowercase", category.getTransliteTitleLowercase());
			values.put("type", category.getType());
			values.put("count", category.getCount());
			values.put("lastUpdate", category.getLastUpdate());
			values.put("enabled", category.isEnabled() == false ? 0 : 1);
		} else {
			for (String field : fields) {
				if ("position".equals(field)) {
					values.put("position", category.getPosition());
				} else if ("default_position".equals(field)) {
					values.put("default_position", category.getDefaultPosition());
				} else if ("categoryKey".equals(field)) {
					values.put("categoryKey", category.getKey());
				} else if ("img".equals(field)) {
					values.put("img", category.getIcon());
				} else if ("title".equals(field)) {
					values.put("title", category.getTitle());
				} else if ("title_lowercase".equals(field)) {
					values.put("title_lowercase", category.getTransliteTitleLowercase());
				} else if ("type".equals(field)) {
					values.put("type", category.getType());
				} else if ("count".equals(field)) {
					values.put("count", category.getCount());
				} else if ("lastUpdate".equals(field)) {
					values.put("lastUpdate", category.getLastUpdate());
				} else if ("enabled".equals(field)) {
					values.put("enabled", category.isEnabled() == true ? 1 : 0);
				}
			}
		}
		return values;
	}

	/**
	 * Init ContentValues from FeedElement
	 * 
	 * @param feed
	 * @return
	 */
	private ContentValues getFeedValues(FeedElement feed) {
		// Maps a FeedElement to a full feed row; enabled stores the numeric value of the Enabled
		// state, so TRUE, FALSE and LAST_TRUE stay distinct in the table.
		ContentValues feedValues = new ContentValues();
		feedValues.put("categoryKey", feed.mCategoryKey);
		feedValues.put("feedKey", feed.getKey());
		feedValues.put("isStream", feed.isStream() == true ? 1 : 0);
		feedValues.put("follower_count", feed.getFollowerCount());
		feedValues.put("sourceUrl", feed.getSrcLink());
		feedValues.put("img", feed.getImgUrl());
		feedValues.put("title", feed.getTitle());
		feedValues.put("title_lowercase", feed.getTranslitTitleLowercase());
		feedValues.put("description", feed.getDescription());
		feedValues.put("position", feed.getPosition());
		feedValues.put("lastUpdate", feed.getLastUpdate());
		feedValues.put("enabled", feed.getEnabled().value);
		// def_enabled holds the server's featured flag and marks the feed as a default pick when
		// its category is enabled with no other feeds.
		feedValues.put("def_enabled", feed.defaultEnabled == false ? 0 : 1);
		feedValues.put("count", feed.getCount());
		return feedValues;
	}

	/**
	 * Last constructed instance; sendOperation and clearOperations reach the running queue through
	 * it.
	 */
	static CategoryManager mInstance;

	/**
	 * Creatte category "Socials"
	 * 
	 * @param position
	 * @return
	 */
	private ICategoryElement createSocial(int position) {
		// Builds the social category with count 3 and the given value as both its position and
		// default position. Its three feeds sit at positions 1 to 3, and each is TRUE only if the
		// user is signed in to that service.
		ICategoryElement socCategory = new CategoryElement("type_socials", "socials", "Социальные сети", null, 3, position, position, 0L,
				false);
		List<FeedElement> soclFeeds = new ArrayList<FeedElement>();

		// The category starts enabled when at least one social sign-in exists.
		boolean isAuth = false;
		if (mUser.isAuthFacebook()) {
			soclFeeds.add(new FeedElement(socCategory.getKey(), "facebook", false, "Facebook", "", null, FeedElement.Enabled.TRUE, false, null,
					0, 1, 0, 0));
			isAuth = true;
		} else {
			soclFeeds.add(new FeedElement(socCategory.getKey(), "facebook", false, "Facebook", "", null, FeedElement.Enabled.FALSE, false, null,
					0, 1, 0, 0));

		}
		if (mUser.isTwitterAuth()) {
			soclFeeds.add(new FeedElement(socCategory.getKey(), "twitter", false, "Twitter", "", null, FeedElement.Enabled.TRUE, false, null, 0,
					2, 0, 0));
			isAuth = true;
		} else {
			soclFeeds.add(new FeedElement(socCategory.getKey(), "twitter", false, "Twitter", "", null, FeedElement.Enabled.FALSE, false, null,
					0, 2, 0, 0));
		}

		if (mUser.isVkontakteAuth()) {
			soclFeeds.add(new FeedElement(socCategory.getKey(), "vkontakte", false, "Вконтакте", "", null, FeedElement.Enabled.TRUE, false,
					null, 0, 3, 0, 0));
			isAuth = true;
		} else {
			soclFeeds.add(new FeedElement(socCategory.getKey(), "vkontakte", false, "Вконтакте", "", null, FeedElement.Enabled.FALSE, false, null,
					0, 3, 0, 0));
		}
		socCategory.setFeedList(soclFeeds);
		socCategory.setEnabled(isAuth);
		return socCategory;
	}

	/**
	 * Initialize category TOP
	 * 
	 * @return
	 */
	private ICategoryElement getTop() {
		// The top category is not stored in the category table; it is rebuilt from the context
		// every time.
		return new TopCategoryElement(mContext);
	}

	/**
	 * Return List of announces for categories
	 * 
	 * @param categories
	 * @return
	 */
	public HashMap<ICategoryElement, Map<FeedElement, List<IAnounceElement>>> getAnnouncesForCategories(List<ICategoryElement> categories) {
		// Reads cached announces for each category. A top category maps to a single entry keyed by
		// null that holds all top posts; any other category gets one entry per feed that
		// getFeedList returns for Enabled.TRUE. A category whose list is empty maps to an empty
		// map.
		HashMap<ICategoryElement, Map<FeedElement, List<IAnounceElement>>> result = new HashMap<ICategoryElement, Map<FeedElement, List<IAnounceElement>>>();
		for (ICategoryElement cat : categories) {
			List<FeedElement> feedList = cat.getFeedList(FeedElement.Enabled.TRUE);
			Map<FeedElement, List<IAnounceElement>> mapFeed = new HashMap<FeedElement, List<IAnounceElement>>();
			// Top posts are not filtered by feed, so no feed key is needed.
			if (cat.isTop()) {
				mapFeed.put(null, getAnnounces(cat, null, true));
			} else {
				for (FeedElement feed : feedList) {
					long time = System.currentTimeMillis();
					mapFeed.put(feed, getAnnounces(cat, feed, true));

					Logger.logVerbose(TAG, "time getAnnounce " + (System.currentTimeMillis() - time));
				}
			}
			result.put(cat, mapFeed);
		}
		return result;
	}

	/**
	 * Loads every stored category, keyed by categoryKey, without feeds; sync compares them with
	 * the server data. A null cursor gives an empty map, and a read error returns the rows read so
	 * far.
	 */
	private Map<String, ICategoryElement> getCategoriesAll() {
		Map<String, ICategoryElement> map = new HashMap<String, ICategoryElement>();

		Cursor categoriesCursor = null;
		try {
			categoriesCursor = mContext.getContentResolver().query(DBProvider.CONTENT_URI_CATEGORY, null, null, null,
					"position ASC");
			if (categoriesCursor == null) {
				return map;
			}

			try {
				int typeIndex = categoriesCursor.getColumnIndex("type");
				int categoryKeyIndex = categoriesCursor.getColumnIndex("categoryKey");
				int titleIndex = categoriesCursor.getColumnIndex("title");
				int enabledIndex = categoriesCursor.getColumnIndex("enabled");
				int imageIndex = categoriesCursor.getColumnIndex("img");
				int countIndex = categoriesCursor.getColumnIndex("count");
				int positionIndex = categoriesCursor.getColumnIndex("position");
				int defaultPositionIndex = categoriesCursor.getColumnIndex("default_position");
				int lastUpdateIndex = categoriesCursor.getColumnIndex("lastUpdate");

				if (categoriesCursor.moveToFirst()) {
					do {

						String type = categoriesCursor.getString(typeIndex);
						int position = categoriesCursor.getInt(positionIndex);

						int defaultPosition = categoriesCursor.getInt(defaultPositionIndex);
						String title = categoriesCursor.getString(titleIndex);
						String key = categoriesCursor.getString(categoryKeyIndex);
						int enabled = categoriesCursor.getInt(enabledIndex);
						String image = categoriesCursor.getString(imageIndex);
						int count = categoriesCursor.getInt(countIndex);
						long lastUpdate = categoriesCursor.getLong(lastUpdateIndex);
						ICategoryElement category = new CategoryElement(type, key, title, image, count, position, defaultPosition, lastUpdate, enabled == 1);

						map.put(category.getKey(), category);

					} while (categoriesCursor.moveToNext());

				}
			} catch (Exception e) {
				Logger.logError(TAG, e);
			}
		} finally {
			if (categoriesCursor != null) {
				categoriesCursor.close();
			}
		}
		return map;
	}

	/**
	 * Return List<ICategoryElement> from DB
	 * 
	 * @param justEnabled
	 *            - is justEnabled
	 * @param withFeeds
	 *            - initialize with feeds
	 * @param justNotEmpty
	 *            - not applied as a filter
	 * @param withTop
	 *            - return with top category
	 * @return ArrayList<ICategoryElement>
	 */
	private ArrayList<ICategoryElement> getCategoriesList(boolean justEnabled, boolean withFeeds, boolean justNotEmpty, boolean withTop) {
		// The top category, when wanted, always comes first, and only if it is enabled when
		// justEnabled is set. Stored categories follow in position order.
		ArrayList<ICategoryElement> categoriesList = new ArrayList<ICategoryElement>();

		String where = null;
		if (withTop) {
			ICategoryElement topCategory = new TopCategoryElement(mContext);
			if (justEnabled == false || topCategory.isEnabled()) {
				categoriesList.add(topCategory);
			}
		}
		// The SQL filter is only a first cut: initCategoriesFromCursor may still switch off a
		// category that has no enabled feeds and then drop it.
		if (justEnabled) {
			where = "enabled" + "= 1";
		}
		Cursor categoriesCursor = null;
		try {
			categoriesCursor = mContext.getContentResolver().query(DBProvider.CONTENT_URI_CATEGORY, null, where, null,
					"position ASC");
			if (categoriesCursor != null) {
				// Feeds are always loaded here (withFeeds is passed on as true), so every category
				// in the list comes with its feeds.
				categoriesList.addAll(initCategoriesFromCursor(justEnabled, justNotEmpty, true, false, categoriesCursor));
			}
		} finally {
			if (categoriesCursor != null) {
				categoriesCursor.close();
			}
		}
		return categoriesList;
	}

	/**
	 * Initialize ICategoryElements from Cursor
	 * 
	 * @param justEnabled
	 *            - is just enabled
	 * @param justNotEmpty
	 *            - not applied as a filter
	 * @param withFeeds
	 *            - initialize with feeds
	 * @param onlyFirst
	 *            - return only first ICategoryElement
	 * @param categoriesCursor
	 *            - Cursor to result
	 * @return List<ICategoryElement>
	 */
	private List<ICategoryElement> initCategoriesFromCursor(boolean justEnabled, boolean justNotEmpty, boolean withFeeds, boolean onlyFirst,
			Cursor categoriesCursor) {
		// Turns each cursor row into a CategoryElement with its feeds. This read also writes: an
		// enabled category found without enabled feeds has its stored enabled flag cleared. With
		// onlyFirst it returns right after the first row that passes the justEnabled filter. A
		// read error returns the categories built so far.
		List<ICategoryElement> categories = new ArrayList<ICategoryElement>();
		try {
			int typeIndex = categoriesCursor.getColumnIndex("type");
			int categoryKeyIndex = categoriesCursor.getColumnIndex("categoryKey");
			int titleIndex = categoriesCursor.getColumnIndex("title");
			int enabledIndex = categoriesCursor.getColumnIndex("enabled");
			int imageIndex = categoriesCursor.getColumnIndex("img");
			int countIndex = categoriesCursor.getColumnIndex("count");
			int positionIndex = categoriesCursor.getColumnIndex("position");
			int defaultPositionIndex = categoriesCursor.getColumnIndex("default_position");
			int lastUpdateIndex = categoriesCursor.getColumnIndex("lastUpdate");
			if (categoriesCursor.moveToFirst()) {
				do {
					String type = categoriesCursor.getString(typeIndex);
					int position = categoriesCursor.getInt(positionIndex);
					int defaultPosition = categoriesCursor.getInt(defaultPositionIndex);
					String title = categoriesCursor.getString(titleIndex);
					String key = categoriesCursor.getString(categoryKeyIndex);
					int enabled = categoriesCursor.getInt(enabledIndex);
					String image = categoriesCursor.getString(imageIndex);
					int count = categoriesCursor.getInt(countIndex);
					long lastUpdate = categoriesCursor.getLong(lastUpdateIndex);
					ICategoryElement category = new CategoryElement(type, key, title, image, count, position, defaultPosition, lastUpdate, enabled == 1);
					// With justEnabled only enabled feeds are loaded, otherwise all feeds of the
					// category.
					if (withFeeds) {
						initFeeds(justEnabled, false, category);
					}

					// An enabled category without enabled feeds is switched off
					if (category.isEnabled()) {
						// A separate copy loaded with only enabled feeds decides whether the
						// category really has any, without touching the feed list of the returned
						// element.
						ICategoryElement cat = new CategoryElement(type, key, title, image, count, position, defaultPosition, lastUpdate, true);
						initFeeds(true, false, cat);

						if (cat.getFeedsList().size() == 0) {
							category.setEnabled(false);
							// Writes only the enabled column; updateCategory first parks this
							// category's TRUE feeds as LAST_TRUE.
							updateCategory(category, new String[] { "enabled" });
						}

					}
					// Disabled categories are kept unless justEnabled is set, so a category
					// switched off just above is dropped from an enabled-only list.
					if (!justEnabled || category.isEnabled()) {
						categories.add(category);
						if (onlyFirst) {
							return categories;
						}
					}
				} while (categoriesCursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
		return categories;
	}

	/**
	 * Return List of deafult FeedElements
	 * 
	 * @param category
	 * @return List<FeedElement>
	 */
	private List<FeedElement> getDeafultFeed(ICategoryElement category) {
		// Returns the category's feeds marked def_enabled = 1 in position order, and also appends
		// each one to the category's own feed list. Returns an empty list on no match or a read
		// error.
		List<FeedElement> feeds = new ArrayList<FeedElement>();
		String where = String.format("%s = ? AND %s = 1", "categoryKey", "def_enabled");

		Cursor feedsCursor = null;
		try {
			feedsCursor = mContext.getContentResolver().query(DBProvider.CONTENT_URI_FEED, null, where,
					new String[] { String.valueOf(category.getKey()) }, "position ASC");
			if (feedsCursor != null && feedsCursor.moveToFirst()) {
				int categoryKeyIndex = feedsCursor.getColumnIndex("categoryKey");
				int feedKeyIndex = feedsCursor.getColumnIndex("feedKey");
				int streamIndex = feedsCursor.getColumnIndex("isStream");
				int titleIndex = feedsCursor.getColumnIndex("title");
				int srcUrlIndex = feedsCursor.getColumnIndex("sourceUrl");
				int imgIndex = feedsCursor.getColumnIndex("img");
				int enabledIndex = feedsCursor.getColumnIndex("enabled");
				int defEnabledIndex = feedsCursor.getColumnIndex("def_enabled");
				int countIndex = feedsCursor.getColumnIndex("count");
				int positionIndex = feedsCursor.getColumnIndex("position");
				int lastUpdateIndex = feedsCursor.getColumnIndex("lastUpdate");
				int descriptionIndex = feedsCursor.getColumnIndex("description");
				int followerCountIndex = feedsCursor.getColumnIndex("follower_count");
				for (feedsCursor.moveToFirst(); !feedsCursor.isAfterLast(); feedsCursor.moveToNext()) {
					String key = feedsCursor.getString(feedKeyIndex);
					String categoryKey = feedsCursor.getString(categoryKeyIndex);
					String title = feedsCursor.getString(titleIndex);
					String source = feedsCursor.getString(srcUrlIndex);
					String icon = feedsCursor.getString(imgIndex);
					String description = feedsCursor.getString(descriptionIndex);
					int count = feedsCursor.getInt(countIndex);
					int enabled = feedsCursor.getInt(enabledIndex);
					int defEnabled = feedsCursor.getInt(defEnabledIndex);
					boolean isDefEnabled = defEnabled == 1;
					int stream = feedsCursor.getInt(streamIndex);
					boolean isStream = stream == 1;
					int position = feedsCursor.getInt(positionIndex);
					long lastUpdate = feedsCursor.getLong(lastUpdateIndex);
					int followerCount = feedsCursor.getInt(followerCountIndex);
					FeedElement feed = new FeedElement(categoryKey, key, isStream, title, description, source, FeedElement.Enabled.getEnabled(enabled),
							isDefEnabled, icon, count, position, followerCount, lastUpdate);
					feeds.add(feed);
					category.addFeed(feed);
				}

			}
		} catch (Exception e) {
			Logger.logError(TAG, e);
		} finally {
			if (feedsCursor != null) {
				feedsCursor.close();
			}
		}
		return feeds;
	}

	/**
	 * Load feeds of category from DB
	 * 
	 * @param justEnabled
	 * @param withDefEnabled
	 * @param category
	 */
	private void initFeeds(boolean justEnabled, boolean withDefEnabled, ICategoryElement category) {

		// Builds the filter from the two flags. With both flags set it becomes "categoryKey = ?
		// AND (enabled = 1 OR def_enabled = 1)"; withDefEnabled without justEnabled adds nothing.
		String where = String.format("%s = ? ", "categoryKey");
		if (justEnabled) {
			if (withDefEnabled) {
				where += "AND (";
			} else {
				where += "AND ";
			}
			where += "enabled" + " = 1";
			if (withDefEnabled) {
				where += " OR " + "def_enabled" + " = 1)";
			}
		}
		Cursor feedsCursor = null;
		try {
			feedsCursor = mContext.getContentResolver().query(DBProvider.CONTENT_URI_FEED, null, where,
					new String[] { String.valueOf(category.getKey()) }, "position ASC");
			if (feedsCursor != null && feedsCursor.moveToFirst()) {
				int categoryKeyIndex = feedsCursor.getColumnIndex("categoryKey");
				int feedKeyIndex = feedsCursor.getColumnIndex("feedKey");
				int streamIndex = feedsCursor.getColumnIndex("isStream");
				int titleIndex = feedsCursor.getColumnIndex("title");
				int srcUrlIndex = feedsCursor.getColumnIndex("sourceUrl");
				int imgIndex = feedsCursor.getColumnIndex("img");
				int enabledIndex = feedsCursor.getColumnIndex("enabled");
				int defEnabledIndex = feedsCursor.getColumnIndex("def_enabled");
				int countIndex = feedsCursor.getColumnIndex("count");
				int positionIndex = feedsCursor.getColumnIndex("position");
				int lastUpdateIndex = feedsCursor.getColumnIndex("lastUpdate");
				int descriptionIndex = feedsCursor.getColumnIndex("description");
				int followerCountIndex = feedsCursor.getColumnIndex("follower_count");
				// The category's feed list is cleared only once at least one row has matched, so
				// when nothing matches the list it already held is left as it was.
				category.getFeedsList().clear();
				for (feedsCursor.moveToFirst(); !feedsCursor.isAfterLast(); feedsCursor.moveToNext()) {

					String key = feedsCursor.getString(feedKeyIndex);
					String categoryKey = feedsCursor.getString(categoryKeyIndex);
					String title = feedsCursor.getString(titleIndex);
					String source = feedsCursor.getString(srcUrlIndex);
					String icon = feedsCursor.getString(imgIndex);
					String description = feedsCursor.getString(descriptionIndex);
					int count = feedsCursor.getInt(countIndex);
					int enabled = feedsCursor.getInt(enabledIndex);
					int defEnabled = feedsCursor.getInt(defEnabledIndex);
					boolean isDefEnabled = defEnabled == 1;
					int stream = feedsCursor.getInt(streamIndex);
					boolean isStream = stream == 1;
					int position = feedsCursor.getInt(positionIndex);
					long lastUpdate = feedsCursor.getLong(lastUpdateIndex);
					int followerCount = feedsCursor.getInt(followerCountIndex);
					FeedElement feed = new FeedElement(categoryKey, key, isStream, title, description, source, FeedElement.Enabled.getEnabled(enabled),
							isDefEnabled, icon, count, position, followerCount, lastUpdate);
					category.addFeed(feed);

				}

			}
		} catch (Exception e) {
			Logger.logError(TAG, e);
		} finally {
			if (feedsCursor != null) {
				feedsCursor.close();
			}
		}

	}

	/**
	 * Init FeedElements from DB by categoryKey and feedKey - first FeedElement
	 * 
	 * @param categoryKey
	 * @param feedKey
	 * @param justEnabled
	 * @return FeedElement
	 */
	private FeedElement getFeed(String categoryKey, String feedKey, boolean justEnabled) {
		// Returns the first feed row for the key, or null when none matches. A null categoryKey
		// searches every category. The returned element keeps the feedKey argument as its key.
		FeedElement feed = null;
		String where;
		String[] whereArgs;
		// justEnabled adds "enabled = 1", which matches TRUE only, so FALSE and LAST_TRUE rows are
		// excluded.
		if (justEnabled) {
			if (categoryKey == null) {
				where = String.format(Locale.US, "%s = ? AND %s = %d", "feedKey", "enabled", justEnabled ? 1 : 0);
				whereArgs = new String[] { String.valueOf(feedKey) };
			} else {
				where = String.format(Locale.US, "%s = ? AND %s = ? AND %s = %d", "categoryKey", "feedKey",
						"enabled", justEnabled ? 1 : 0);
				whereArgs = new String[] { categoryKey, String.valueOf(feedKey) };
			}

		} else {
			if (categoryKey == null) {
				where = String.format("%s = ?", "feedKey");
				whereArgs = new String[] { String.valueOf(feedKey) };
			} else {
				where = String.format("%s = ? AND %s = ?", "categoryKey", "feedKey");
				whereArgs = new String[] { categoryKey, String.valueOf(feedKey) };
			}
		}
		Cursor c = mContext.getContentResolver().query(DBProvider.CONTENT_URI_FEED, null, where, whereArgs, null);
		try {
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					int imgIndex = c.getColumnIndex("img");
					String imgUrl = c.getString(imgIndex);
					int titleIndex = c.getColumnIndex("title");
					int CategopryKeyIndex = c.getColumnIndex("categoryKey");
					int streamIndex = c.getColumnIndex("isStream");
					int stream = c.getInt(streamIndex);
					boolean isStream = stream == 1;
					String feedCategoryKey = c.getString(CategopryKeyIndex);
					String title = c.getString(titleIndex);
					int descriptionIndex = c.getColumnIndex("description");
					String description = c.getString(descriptionIndex);
					int sourceIndex = c.getColumnIndex("sourceUrl");
					String source = c.getString(sourceIndex);
					int enabledIndex = c.getColumnIndex("enabled");
					int defEnabledIndex = c.getColumnIndex("def_enabled");
					boolean isDefEnabled = c.getInt(defEnabledIndex) == 1;
					int countIndex = c.getColumnIndex("count");
					int count = c.getInt(countIndex);
					int positionIndex = c.getColumnIndex("position");
					int position = c.getInt(positionIndex);
					int lastUpdateIndex = c.getColumnIndex("lastUpdate");
					long lastUpdate = c.getLong(lastUpdateIndex);
					int followerCountIndex = c.getColumnIndex("follower_count");
					int followerCount = c.getInt(followerCountIndex);
					// Enabled.getEnabled maps the stored integer back to the state that
					// getFeedValues wrote.
					feed = new FeedElement(feedCategoryKey, feedKey, isStream, title, description, source, FeedElement.Enabled.getEnabled(c
							.getInt(enabledIndex)), isDefEnabled, imgUrl, count, position, followerCount, lastUpdate);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return feed;
	}

	/**
	 * Return ICategoryElement from DB - first category
	 * 
	 * @param idKey
	 *            - key of category
	 * @param justEnabled
	 *            - is just enabled
	 * @param withFeeds
	 *            - initialize with feeds
	 * @return ICategoryElement
	 */
	private ICategoryElement getCategory(String idKey, boolean justEnabled, boolean withFeeds) {
		// Returns the category stored under idKey, or null when there is none or when justEnabled
		// filters it out. Errors are logged and give null.
		Logger.logVerbose("getCategory", idKey);
		ICategoryElement category = null;
		// The top category is matched by this fixed key and built without a query.
		if ("ТОП".equals(idKey)) {
			category = getTop();
		} else {
			Cursor categoriesCursor = null;
			try {
				categoriesCursor = mContext.getContentResolver().query(DBProvider.CONTENT_URI_CATEGORY, null, "categoryKey" + "=?",
						new String[] { String.valueOf(idKey) }, null);
				// onlyFirst stops after one match, which may also clear the stored enabled flag as
				// initCategoriesFromCursor does.
				List<ICategoryElement> categoriesFromCursor = initCategoriesFromCursor(justEnabled, false, true, true, categoriesCursor);
				if (categoriesFromCursor != null && categoriesFromCursor.size() > 0) {
					category = categoriesFromCursor.get(0);
					if (withFeeds) {
						// Reloads the feeds with the justEnabled filter; when no rows match, the
						// feeds loaded by initCategoriesFromCursor stay.
						initFeeds(justEnabled, false, category);
					}
				}
			} catch (Exception e) {
				Logger.logError(TAG, e);
			} finally {
				if (categoriesCursor != null) {
					try {
						categoriesCursor.close();
					} catch (Exception e) {
						;
					}
				}
			}
			Logger.logVerbose("getCategory", "return " + category);
		}
		return category;
	}

	/**
	 * Return List<FeedElements> for category
	 * 
	 * @param key
	 *            - key of category
	 * @param enabledStates
	 *            - enabledStates
	 * @return List<FeedElements>
	 */
	private ArrayList<FeedElement> getFeeds(String key, int[] enabledStates) {
		// Returns the category's feeds in position order, filtered to the given Enabled values.
		// Null means every state. An empty array leaves nothing between the parentheses.
		ArrayList<FeedElement> list = new ArrayList<FeedElement>();

		String where = String.format("%s = ?", "categoryKey");
		// For states a and b the filter reads "categoryKey = ? AND ( enabled = a OR enabled = b )
		// ".
		if (enabledStates != null) {
			where += " AND ( ";
			int size = enabledStates.length;
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					where += " OR ";
				}
				where += String.format(Locale.US, "%s = %d", "enabled", enabledStates[i]);
			}

			where += " ) ";
		}

		// Locale.US formatting keeps the numbers in ASCII digits inside the SQL.
		Cursor c = mContext.getContentResolver().query(DBProvider.CONTENT_URI_FEED, null, where, new String[] { String.valueOf(key) },
				"position ASC");
		try {
			if (c != null) {
				if (c.moveToFirst()) {
					int categoryKeyIndex = c.getColumnIndex("categoryKey");
					int feedKeyIndex = c.getColumnIndex("feedKey");
					int imgIndex = c.getColumnIndex("img");
					int titleIndex = c.getColumnIndex("title");
					int positionIndex = c.getColumnIndex("position");
					int streamIndex = c.getColumnIndex("isStream");
					int descriptionIndex = c.getColumnIndex("description");
					int sourceIndex = c.getColumnIndex("sourceUrl");
					int enabledIndex = c.getColumnIndex("enabled");
					int defEnabledIndex = c.getColumnIndex("def_enabled");
					int countIndex = c.getColumnIndex("count");
					int lastUpdateIndex = c.getColumnIndex("lastUpdate");
					int followerCountIndex = c.getColumnIndex("follower_count");

					do {
						String categoryKey = c.getString(categoryKeyIndex);
						String feedKey = c.getString(feedKeyIndex);
						String imgUrl = c.getString(imgIndex);
						String title = c.getString(titleIndex);
						String description = c.getString(descriptionIndex);
						int stream = c.getInt(streamIndex);
						int position = c.getInt(positionIndex);
						boolean isStream = stream == 1;
						String source = c.getString(sourceIndex);
						int count = c.getInt(countIndex);
						long lastUpdate = c.getLong(lastUpdateIndex);
						boolean isDefEnabled = c.getInt(defEnabledIndex) == 1;
						FeedElement.Enabled enabledState = FeedElement.Enabled.getEnabled(c.getInt(enabledIndex));
						int followerCount = c.getInt(followerCountIndex);

						list.add(new FeedElement(categoryKey, feedKey, isStream, title, description, source, enabledState, isDefEnabled, imgUrl, count,
								position, followerCount, lastUpdate));
					} while (c.moveToNext());
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Loads every feed row keyed by feedKey; if two categories hold the same key, the row later in
	 * position order replaces the earlier one.
	 */
	private Map<String, FeedElement> getFeedsAll() {
		Map<String, FeedElement> list = new HashMap<String, FeedElement>();

		Cursor c = mContext.getContentResolver().query(DBProvider.CONTENT_URI_FEED, null, null, null, "position ASC");

		try {
			if (c != null) {
				if (c.moveToFirst()) {
					int categoryKeyIndex = c.getColumnIndex("categoryKey");
					int feedKeyIndex = c.getColumnIndex("feedKey");
					int imgIndex = c.getColumnIndex("img");
					int titleIndex = c.getColumnIndex("title");
					int positionIndex = c.getColumnIndex("position");
					int streamIndex = c.getColumnIndex("isStream");
					int descriptionIndex = c.getColumnIndex("description");
					int sourceIndex = c.getColumnIndex("sourceUrl");
					int enabledIndex = c.getColumnIndex("enabled");
					int defEnabledIndex = c.getColumnIndex("def_enabled");
					int countIndex = c.getColumnIndex("count");
					int lastUpdateIndex = c.getColumnIndex("lastUpdate");
					int followerCountIndex = c.getColumnIndex("follower_count");

					do {
						String categoryKey = c.getString(categoryKeyIndex);
						String feedKey = c.getString(feedKeyIndex);
						String imgUrl = c.getString(imgIndex);
						String title = c.getString(titleIndex);
						String description = c.getString(descriptionIndex);
						int stream = c.getInt(streamIndex);
						int position = c.getInt(positionIndex);
						boolean isStream = stream == 1;
						String source = c.getString(sourceIndex);
						int count = c.getInt(countIndex);
						long lastUpdate = c.getLong(lastUpdateIndex);
						boolean isDefEnabled = c.getInt(defEnabledIndex) == 1;
						FeedElement.Enabled enabledState = FeedElement.Enabled.getEnabled(c.getInt(enabledIndex));
						int followerCount = c.getInt(followerCountIndex);

						// sync compares against these entries to detect new feeds and changed
						// enabled states.
						list.put(feedKey, new FeedElement(categoryKey, feedKey, isStream, title, description, source, enabledState, isDefEnabled, imgUrl,
								count, position, followerCount, lastUpdate));
					} while (c.moveToNext());
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Counts feed rows whose enabled value is one of the given states; null counts every row, and
	 * a null cursor counts as 0.
	 */
	private int getFeedsCount(int[] enabledStates) {
		String where = "";
		if (enabledStates != null) {
			where += " ( ";
			int size = enabledStates.length;
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					where += " OR ";
				}
				where += String.format(Locale.US, "%s = %d", "enabled", enabledStates[i]);
			}

			where += " ) ";
		}
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(DBProvider.CONTENT_URI_FEED, null, where, null, "position ASC");

			return c == null ? 0 : c.getCount();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Brings feeds into line with the category's enabled flag after a category update. An enabled
	 * category with no TRUE feeds gets back its LAST_TRUE feeds, or failing those its default
	 * feeds, each set to TRUE. A disabled category has its TRUE feeds parked as LAST_TRUE, so
	 * enabling it later restores them.
	 */
	private void checkEnabledStatusCategory(ICategoryElement category) {
		if (category.isEnabled()) {
			List<FeedElement> feedsList = getFeeds(category.getKey(), new int[] { FeedElement.Enabled.TRUE.value });
			if (feedsList == null || feedsList.size() <= 0) {
				// LAST_TRUE marks feeds that were on when the category was last switched off.
				feedsList = getFeeds(category.getKey(), new int[] { FeedElement.Enabled.LAST_TRUE.value });
				if (feedsList == null || feedsList.size() == 0) {
					feedsList = getDeafultFeed(category);
				}
				int size = feedsList.size();
				for (int i = 0; i < size; i++) {
					FeedElement feed = feedsList.get(i);
					feed.mEnabled = FeedElement.Enabled.TRUE;
					Logger.logVerbose("udateFeedLog", "checkEnabledStatusCategory [1]");
					// Each change goes through updateFeed, so non-social feeds call the server for
					// every state change; a failure is not checked here.
					updateFeed(category, feed);
				}
			}

		} else {
			List<FeedElement> feedsList = getFeeds(category.getKey(), new int[] { FeedElement.Enabled.TRUE.value });
			if (feedsList == null || feedsList.size() == 0) {
				return;
			}
			int size = feedsList.size();
			for (int i = 0; i < size; i++) {
				FeedElement feed = feedsList.get(i);
				feed.mEnabled = FeedElement.Enabled.LAST_TRUE;
				Logger.logVerbose("udateFeedLog", "checkEnabledStatusCategory [2]");
				updateFeed(category, feed);
			}
		}
	}

	/**
	 * Save category to db
	 * 
	 * @param category
	 *            - ICategoryElement
	 * @param fieldsForUpdate
	 *            - which category columns are updated
	 * @return boolean - is updated
	 */
	private boolean updateCategory(ICategoryElement category, String[] fieldsForUpdate) {
		// Defaults to restoring LAST_TRUE or default feeds when an enabled category has no TRUE
		// feeds.
		return updateCategory(category, fieldsForUpdate, true);
	}

	/**
	 * Saves the category's feeds first and then its row. Returns false, without writing the
	 * category row, as soon as one feed update fails; feeds already saved stay saved.
	 * fieldsForUpdate picks the category columns written, with null meaning all.
	 */
	private boolean updateCategory(ICategoryElement category, String[] fieldsForUpdate, boolean setDefaultsIfNeeded) {
		// Disabling parks every feed that getFeedList returns for TRUE as LAST_TRUE.
		if (!category.isEnabled()) {
			List<FeedElement> feedList = category.getFeedList(FeedElement.Enabled.TRUE);
			int size = feedList.size();
			for (int i = 0; i < size; i++) {

				FeedElement feedElement = feedList.get(i);
				feedElement.setEnabled(FeedElement.Enabled.LAST_TRUE);
				Logger.logVerbose("udateFeedLog", "checkEnabledStatusCategory [4] updateCategory");
				if (!updateFeed(category, feedElement)) {
					return false;
				}
			}
		} else {
			// The enabled category is placed after the currently enabled ones: with four enabled
			// categories stored, its position becomes 4. The position is only stored when
			// fieldsForUpdate is null or contains "position".
			ArrayList<ICategoryElement> initDataFromCache = getCategoriesList(true, false, false, false);

			category.setPosition(initDataFromCache.size());
			List<FeedElement> feedList = category.getFeedList(FeedElement.Enabled.TRUE);
			// With setDefaultsIfNeeded false, an enabled category with no TRUE feeds enables no
			// feeds here.
			if (feedList.size() == 0 && setDefaultsIfNeeded) {
				feedList = category.getFeedList(FeedElement.Enabled.LAST_TRUE);
				if (feedList.size() == 0) {
					feedList = getDeafultFeed(category);
				}
			}
			int size = feedList.size();
			for (int i = 0; i < size; i++) {
				FeedElement feedElement = feedList.get(i);
				feedElement.setEnabled(FeedElement.Enabled.TRUE);
				if (!updateFeed(category, feedElement)) {
					return false;
				}
			}
		}
		// The row is matched by categoryKey, and only the selected columns change.
		ContentValues values = getCategoryValues(category, fieldsForUpdate);
		mContext.getContentResolver().update(DBProvider.CONTENT_URI_CATEGORY, values, String.format("%s = ?", "categoryKey"),
				new String[] { String.valueOf(category.getKey()) });
		return true;
	}

	/**
	 * Keeps the category flag consistent after one feed changed. A feed turned TRUE in a disabled
	 * category enables the category (the false argument from OPERATION_UPDATE_FEED means no
	 * LAST_TRUE or default feeds are pulled in). A feed turned off in an enabled category either
	 * reloads the category's enabled feeds or, if its list is empty, disables it with position 0.
	 */
	private void checkEnabledStatusFeed(ICategoryElement category, FeedElement feed, boolean setDefaultsIfNeeded) {
		if (!category.isEnabled() && FeedElement.Enabled.TRUE.equals(feed.mEnabled)) {
			category.setEnabled(true);
			updateCategory(category, new String[] { "enabled" }, setDefaultsIfNeeded);
		} else if (category.isEnabled() && !FeedElement.Enabled.TRUE.equals(feed.mEnabled)) {
			// The list is the in-memory one the category was loaded with.
			List<FeedElement> feedsList = category.getFeedsList();
			if (feedsList.size() > 0) {
				// Replaces the list with the still-enabled feeds when any exist; when none match,
				// initFeeds leaves the list unchanged and the category stays enabled.
				initFeeds(true, false, category);
			} else {
				// Position 0 sorts the category among the unplaced ones in the category list
				// comparator.
				category.setEnabled(false);
				category.setPosition(0);
				updateCategory(category, new String[] { "enabled", "position" });
			}
		}
	}

	/**
	 * Writes the feed row by feedKey and returns true. For any non-social category, a change in
	 * enabled state against the stored row is sent to the server first, and a network error or a
	 * status other than "ok" returns false with the row left as stored.
	 */
	private boolean updateFeed(ICategoryElement category, FeedElement feed) {
		// Social feeds have no server subscription, so only the local row changes.
		if (!"socials".equals(category.getKey())) {
			FeedElement cachedFeed = getFeed(category.getKey(), feed.getKey(), false);
			// Subscription changes are sent to the server first
			if (cachedFeed == null || !cachedFeed.mEnabled.equals(feed.mEnabled)) {

				HttpUtil http = new HttpUtil(mContext);
				try {
					// Any enabled state (TRUE) subscribes; both FALSE and LAST_TRUE unsubscribe.
					// The feed key goes in the ids parameter.
					String sendHttp = http.sendHttp((feed.mEnabled.isEnabled() ? "http://www.newsreader.example/api/v0/subscribe.json"
							: "http://www.newsreader.example/api/v0/unsubscribe.json") + "?ids=" + feed.mFeedKey, null);
					Logger.logVerbose(TAG, sendHttp);
					JSONObject jsonObject = new JSONObject(sendHttp);
					// The status comparison ignores case; a missing "status" key throws and is
					// caught as a failure.
					if (!jsonObject.getString("status").equalsIgnoreCase("ok")) {
						return false;
					}
				} catch (Exception e) {
					Logger.logError(TAG, e);
					return false;
				}
			}

		}
		// Only a feed row with this key is updated; no row is inserted if none exists.
		ContentValues values = getFeedValues(feed);
		mContext.getContentResolver().update(DBProvider.CONTENT_URI_FEED, values, String.format("%s = ?", "feedKey"),
				new String[] { String.valueOf(feed.getKey()) });
		return true;
	}

	/**
	 * A top category selects posts flagged top = 1 from every feed. Any other category selects the
	 * non-top posts of one feed by key, which needs a non-null feed.
	 */
	private String getWhereForCursor(ICategoryElement category, FeedElement feed) {
		String where = null;
		if (feed != null || category != null) {
			boolean isTop = category.getType().equals("type_top100");
			if (isTop) {
				where = String.format("%s = 1", "top");
			} else {
				// isTop is always false on this branch, so the filter reads "feedKey = ? AND top =
				// 0".
				String format = "%s = ? AND %s = %d";
				where = String.format(Locale.US, format, "feedKey", "top", isTop ? 1 : 0);
			}

		}
		return where;
	}

	/**
	 * Supplies the feed key for the "?" in getWhereForCursor; top categories need no arguments.
	 */
	private String[] getWhereArgsForCursor(ICategoryElement category, FeedElement feed) {
		if ((feed != null || category != null) && !category.getType().equals("type_top100")) {
			return new String[] { String.valueOf(feed.getKey()) };
		}
		return null;
	}

	/**
	 * Top posts keep their server ranking by position; all other posts show newest first by
	 * published time.
	 */
	private String getOrderForCursor(ICategoryElement category) {
		boolean isTop = category.getType().equals("type_top100");
		String orderBy;
		if (isTop) {
			orderBy = "position" + " ASC ";
		} else {
			orderBy = "published" + " DESC ";
		}
		return orderBy;
	}

	/**
	 * Reads cached posts for the category or feed and wraps each as an announce. Social categories
	 * use SocialAnounceElement; others use AnounceElement linked to the post's own feed. withLimit
	 * does not change the query.
	 */
	public ArrayList<IAnounceElement> getAnnounces(ICategoryElement category, FeedElement feed, boolean withLimit) {

		ArrayList<IAnounceElement> announces = new ArrayList<IAnounceElement>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(DBProvider.CONTENT_URI_POST, null, getWhereForCursor(category, feed),
					getWhereArgsForCursor(category, feed), getOrderForCursor(category));

			if (cursor != null && cursor.moveToFirst()) {
				int newsIdIndex = cursor.getColumnIndex("bestruid");
				int titleIndex = cursor.getColumnIndex("title");
				int urlIndex = cursor.getColumnIndex("url");
				int imgIndex = cursor.getColumnIndex("img");
				int anounceIndex = cursor.getColumnIndex("announce");
				int publishedIndex = cursor.getColumnIndex("published");
				int sourceIndex = cursor.getColumnIndex("sourceTitle");
				int sourceIconIndex = cursor.getColumnIndex("avatar");
				int linkFeedKeyIndex = cursor.getColumnIndex("mainFeedKey");
				do {
					// The type check is repeated on every row, but it decides the element class
					// for the whole category.
					if (category.getType().equals("type_socials")) {
						String newsId = cursor.getString(newsIdIndex);
						String title = cursor.getString(titleIndex);
						Long published = cursor.getLong(publishedIndex);
						String url = cursor.getString(urlIndex);
						String imgUrl = cursor.getString(imgIndex);
						String announce = cursor.getString(anounceIndex);
						String source = cursor.getString(sourceIndex);
						String sourceIcon = cursor.getString(sourceIconIndex);
						IAnounceElement element = new SocialAnounceElement(newsId, url, title, announce, announce, published, imgUrl, source, sourceIcon);
						announces.add(element);
					} else {

						String newsId = cursor.getString(newsIdIndex);
						String title = cursor.getString(titleIndex);
						Long published = cursor.getLong(publishedIndex);
						String imgUrl = cursor.getString(imgIndex);
						String announce = cursor.getString(anounceIndex);
						String source = cursor.getString(sourceIndex);
						String sourceIcon = cursor.getString(sourceIconIndex);
						String linkFeedKey = cursor.getString(linkFeedKeyIndex);

						// One extra feed query per post. For a top category the feed is looked up
						// in any category by the post's mainFeedKey; otherwise only within this
						// category, and the result is null when the feed is not there.
						FeedElement feedElement = getFeed(category.isTop() ? null : category.getKey(), linkFeedKey, false);
						IAnounceElement element = new AnounceElement(newsId, title, published, imgUrl, announce, source, sourceIcon, linkFeedKey,
								feedElement);

						announces.add(element);
					}
				} while (cursor.moveToNext());
			}
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return announces;
	}

	/**
	 * Reads cached posts for the category or feed in the same order as the announces, building
	 * social or regular post elements.
	 */
	public ArrayList<IPostElement> loadPosts(ICategoryElement category, FeedElement feed, boolean onlyFirst10) {
		ArrayList<IPostElement> news = new ArrayList<IPostElement>();

		Cursor cursor = null;
		try {
			// The limit is appended to the sort order argument, giving for example "published DESC
			// limit 10".
			cursor = mContext.getContentResolver().query(DBProvider.CONTENT_URI_POST, null, getWhereForCursor(category, feed),
					getWhereArgsForCursor(category, feed), getOrderForCursor(category) + (onlyFirst10 ? " limit 10" : ""));
			final boolean isSocial = category.getType().equals("type_socials");
			if (cursor != null && cursor.moveToFirst()) {
				int newsIdIndex = cursor.getColumnIndex("bestruid");
				int titleIndex = cursor.getColumnIndex("title");
				int linkNameIndex = cursor.getColumnIndex("linkName");
				int linkIndex = cursor.getColumnIndex("link");

				int imgIndex = cursor.getColumnIndex("img");
				int htmlIndex = cursor.getColumnIndex("html");

				int sourceIndex = cursor.getColumnIndex("sourceTitle");
				int avatarIndex = cursor.getColumnIndex("avatar");
				int descrIndex = cursor.getColumnIndex("fb_description");
				int publishedIndex = cursor.getColumnIndex("published");
				int urlIndex = cursor.getColumnIndex("url");
				int tagsIndex = cursor.getColumnIndex("tags");
				int announceIndex = cursor.getColumnIndex("announce");
				int linkFeedKeyIndex = cursor.getColumnIndex("mainFeedKey");
				int sourceTitleIndex = cursor.getColumnIndex("sourceTitle");
				int sourceIconIndex = cursor.getColumnIndex("sourceIcon");
				int positionIndex = cursor.getColumnIndex("position");
				do {
					IPostElement newsElement = null;
					if (isSocial) {
						String newsId = cursor.getString(newsIdIndex);
						String title = cursor.getString(titleIndex);
						String link = cursor.getString(linkIndex);
						String linkName = cursor.getString(linkNameIndex);
						String html = cursor.getString(htmlIndex);
						String imgUrl = cursor.getString(imgIndex);
						String source = cursor.getString(sourceIndex);
						String avatar = cursor.getString(avatarIndex);
						String description = cursor.getString(descrIndex);
						Long published = cursor.getLong(publishedIndex);
						newsElement = new SocialPostElement(newsId, title, html, description, source, avatar, imgUrl, linkName, link, published,
								category, feed);
					} else {

						String newsId = cursor.getString(newsIdIndex);
						String title = cursor.getString(titleIndex);
						String url = cursor.getString(urlIndex);
						String link = cursor.getString(linkIndex);

						String html = cursor.getString(htmlIndex);
						String announce = cursor.getString(announceIndex);
						String imgUrl = cursor.getString(imgIndex);
						Long published = cursor.getLong(publishedIndex);
						String stringTags = cursor.getString(tagsIndex);
						String linkFeedKey = cursor.getString(linkFeedKeyIndex);
						String sourceTitle = cursor.getString(sourceTitleIndex);
						String sourceIcon = cursor.getString(sourceIconIndex);
						int position = cursor.getInt(positionIndex);
						FeedElement curFeed = feed;
						// Top posts and stream posts come from many sources, so each post's feed
						// is looked up by its mainFeedKey; otherwise the feed passed in is used.
						if (category.isTop() || feed.isStream()) {
							curFeed = getFeed(null, linkFeedKey, false);
						}
						newsElement = new PostElement(newsId, title, html, published, url, link, stringTags, sourceTitle, sourceIcon, announce, imgUrl,
								category, curFeed, linkFeedKey, position);

					}
					if (newsElement != null) {
						news.add(newsElement);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return news;
	}

	/**
	 * Builds a loader for the category or feed and runs it. Returns the loader only when run
	 * reports success, and null when no loader exists for the pair or the run fails.
	 */
	public PortionLoader loadAnnounceFromWeb(Context c, ICategoryElement cat, FeedElement feed, boolean newPost, long stopTime) {
		PortionLoader loaderAnnounces = LoaderBuilder.build(c, cat, feed, newPost, false);
		if (loaderAnnounces != null) {
			// Long.MIN_VALUE means no stop time was given.
			if (stopTime != Long.MIN_VALUE) {
				loaderAnnounces.setStopTime(stopTime);
			}
			// run downloads and stores the new items; callers then read them back from the
			// database.
			boolean isCorrect = loaderAnnounces.run(cat, feed);
			if (isCorrect) {
				return loaderAnnounces;
			}
		}
		return null;
	}

	/**
	 * Queues an operation for the service. Category and feed operations are tagged thread_type 0,
	 * announce loads thread_type 1, and others carry no thread_type. OPERATION_CLEAR never starts
	 * the service: it drops queued work for broadcastName at once, and does nothing if no instance
	 * exists yet.
	 */
	public static final void sendOperation(Context c, int operation, String broadcastName, Intent data) {
		Intent param = new Intent(c, CategoryManager.class);
		switch (operation) {
		case OPERATION_UPDATE:
		case OPERATION_GET_CATEGORY:
		case OPERATION_GET_CATEGORIES_LIST:
		case OPERATION_GET_FEED:
		case OPERATION_GET_FEEDS_LIST:
		case OPERATION_UPDATE_CATEGORY:
		case OPERATION_UPDATE_FEED:
			param.putExtra("thread_type", 0);
			break;
		case OPERATION_GET_ANNOUNCES_LIST:
			param.putExtra("thread_type", 1);
			break;
		case OPERATION_CLEAR:
			if (mInstance != null) {
				mInstance.clearOperations(broadcastName);
			}
			return;
		default:
			break;
		}
		param.putExtra(PARAM_OPERATION, operation);
		// A missing data Intent is replaced by an empty one whose action is the broadcast name, so
		// onHandleIntent always has one to echo back.
		if (data == null) {
			data = new Intent(broadcastName);
		}
		param.putExtra(PARAM_BROADCAST_NAME, broadcastName);
		// The broadcast name doubles as the task key, which clearOperations matches to remove
		// queued requests.
		param.putExtra("task_key", broadcastName);
		param.putExtra(INTENT_DATA, data);
		c.startService(param);
	}

	/**
	 * Removes queued requests whose key equals broadcastName. It works on a copy of the queue's
	 * message list so that removing workers does not disturb the loop.
	 */
	void clearOperations(String broadcastName) {
		HandlerQueue handlerWorker = mInstance.getHandlerWorker();

		if (handlerWorker != null) {

			List<HandlerQueue.ImplMessage> messagesArray = new ArrayList<HandlerQueue.ImplMessage>(handlerWorker.getMessagesArray());
			if (broadcastName == null || broadcastName.length() == 0) {
				for (HandlerQueue.ImplMessage msg : messagesArray) {
					handlerWorker.removeWorkers(msg);
				}
			} else {
				// msg.key holds the task_key that sendOperation set from the broadcast name.
				for (HandlerQueue.ImplMessage msg : messagesArray) {
					if (broadcastName.equals(msg.key)) {
						handlerWorker.removeWorkers(msg);
					}
				}
			}
		}
	}

	/**
	 * Runs one queued request. It resolves the category and feed from the data Intent, runs the
	 * operation, and always ends with a reply broadcast carrying the operation code and the
	 * original data. Every operation except UPDATE, GET_CATEGORY, VK_NEED_CAPTCHA and CLEAR_DATA
	 * reads the data Intent, and most also need the category resolved.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(int num, Intent intent) {
		if (mUser == null) {
			mUser = User.getInstance(this);
		}
		if (internetStatus == null) {
			internetStatus = new InternetStatus(this);
		}
		// A missing operation extra falls back to OPERATION_NONE, which only sends the bare reply.
		int operation = intent.getIntExtra(PARAM_OPERATION, OPERATION_NONE);
		Intent data = (Intent) intent.getParcelableExtra(INTENT_DATA);
		String broadcastName = intent.getStringExtra(PARAM_BROADCAST_NAME);
		// The reply uses the caller's broadcast name as its action, so only receivers registered
		// for that name see it.
		Intent resIntent = new Intent(broadcastName);
		resIntent.putExtra(PARAM_OPERATION, operation);
		resIntent.putExtra(INTENT_DATA, data);
		ICategoryElement category = null;
		FeedElement feed = null;
		// A serialized category wins over a key lookup, and a serialized feed over a key lookup. A
		// feed key alone resolves only when a category is already known, and a feed without a
		// category brings its category from the feed's category key.
		if (data != null) {
			if (data.hasExtra(PARAM_CATEGORY)) {
				category = (ICategoryElement) data.getSerializableExtra(PARAM_CATEGORY);
			} else if (data.hasExtra(PARAM_CATEGORY_KEY)) {
				String key = data.getStringExtra(PARAM_CATEGORY_KEY);
				category = getCategory(key, false, true);
			}
			if (data.hasExtra(PARAM_FEED)) {
				Logger.logVerbose("onHandleIntent", "get serializable feed");
				feed = (FeedElement) data.getSerializableExtra(PARAM_FEED);
			} else if (data.hasExtra(PARAM_FEED_KEY)) {
				if (category != null) {
					feed = getFeed(category.getKey(), data.getStringExtra(PARAM_FEED_KEY), false);
				}
			}
			if (feed != null) {
				if (category == null) {
					category = getCategory(feed.mCategoryKey, false, true);
				}
			}
		}

		switch (operation) {
		case OPERATION_UPDATE:
			Logger.logVerbose(TAG, "start announce update");
			// Runs the full server sync; PARAM_IS_UPDATE reports whether anything changed.
			boolean isUpdated = updateDataFromInternet(this);
			Logger.logVerbose(TAG, "SYNCRONIZE Category.isUpdate = " + isUpdated);
			resIntent.putExtra(PARAM_IS_UPDATE, isUpdated);
			break;
		case OPERATION_GET_CATEGORY:
			resIntent.putExtra(PARAM_CATEGORY, category);
			break;
		case OPERATION_GET_CATEGORIES_LIST:
			// By default all categories are returned and the top category is included.
			boolean justEnabled = data.getBooleanExtra(PARAM_ONLY_ENABLED, false);
			boolean withTop = data.getBooleanExtra(PARAM_WITH_TOP, true);

			ArrayList<ICategoryElement> initDataFromCache = getCategoriesList(justEnabled, true, false, withTop);
			// Top first, then by position; categories without a position by default position
			Collections.sort(initDataFromCache, new Comparator<ICategoryElement>() {

				@Override
				public int compare(ICategoryElement lhs, ICategoryElement rhs) {
					if (lhs == null && rhs == null) {
						return 0;
					} else if (lhs == null) {
						return 1;
					} else if (rhs == null) {
						return -1;
					} else if (lhs.isTop()) {
						return -1;
					} else if (rhs.isTop()) {
						return 1;
					} else if (lhs.getPosition() <= 0 && rhs.getPosition() <= 0) {
						// Two categories with position 0 or less are ordered by default position,
						// so defaults 3 and 5 put the first ahead. When only one position is 0 or
						// less, plain position order applies: -1 against 2 puts the -1 category
						// first.
						if (lhs.getDefaultPosition() > rhs.getDefaultPosition()) {
							return 1;
						} else if (lhs.getDefaultPosition() < rhs.getDefaultPosition()) {
							return -1;
						} else {
							return 0;
						}
					} else if (lhs.getPosition() > rhs.getPosition()) {
						// Ties in position return 0, so the stable sort keeps their query order.
						return 1;
					} else if (lhs.getPosition() < rhs.getPosition()) {
						return -1;
					} else {
						return 0;
					}
				}
			});

			resIntent.putExtra(PARAM_CATEGORIES_LIST, initDataFromCache);
			break;
		case OPERATION_GET_FEEDS_LIST:
			// Feed states come from the "ENABLED_STATES" int array, with null meaning every state;
			// the category must be resolved.
			int[] states = data.getIntArrayExtra("ENABLED_STATES");
			ArrayList<FeedElement> feedList = getFeeds(category.getKey(), states);
			resIntent.putExtra(PARAM_FEEDS_LIST, feedList);
			break;
		case OPERATION_UPDATE_CATEGORY:
			// Null fields writes every column of the category row after saving its feeds.
			if (updateCategory(category, null)) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("category", category.getKey());
				param.put("enabled", Boolean.toString(category.isEnabled()));
				AnalyticsTracker.getInstance().trackEvent("category", param);
				// After an analytics event for the change, the category's feeds are brought into
				// line with its new enabled flag.
				checkEnabledStatusCategory(category);
				resIntent.putExtra(PARAM_CATEGORY, category);
				resIntent.putExtra(PARAM_IS_ERROR, false);
			} else {
				// On failure the stored category is returned so the caller can show the state that
				// is actually saved.
				resIntent.putExtra(PARAM_IS_ERROR, true);
				resIntent.putExtra(PARAM_CATEGORY, getCategory(category.getKey(), false, true));
			}
			break;
		case OPERATION_UPDATE_FEED:
			Logger.logVerbose("udateFeedLog", "checkEnabledStatusCategory [3] OPERATION_UPDATE_FEED");
			// The feed change goes to the server first (for non-social feeds) and is stored only
			// when the server accepts it.
			if (updateFeed(category, feed)) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("category", category.getKey());
				param.put("feed", feed.getKey());
				param.put("enabled", Boolean.toString(feed.mEnabled.isEnabled()));
				AnalyticsTracker.getInstance().trackEvent("feed", param);
				// Passing false means enabling the category here does not pull in LAST_TRUE or
				// default feeds.
				checkEnabledStatusFeed(category, feed, false);
				resIntent.putExtra(PARAM_IS_ERROR, false);
				resIntent.putExtra(PARAM_FEED, feed);
			} else {
				resIntent.putExtra(PARAM_IS_ERROR, true);
				// On failure the stored feed is returned so the caller can show its saved state.
				resIntent.putExtra(PARAM_FEED, getFeed(category.getKey(), feed.mFeedKey, false));
			}
			break;
		case OPERATION_GET_ANNOUNCES_LIST:
			// Without a resolved category, the request must carry a category list, and the reply
			// holds a map of cached announces per category and feed; otherwise it only flags an
			// error.
			if (category == null) {
				if (data.hasExtra(PARAM_CATEGORIES_LIST)) {
					List<ICategoryElement> categories = (List<ICategoryElement>) data.getSerializableExtra(PARAM_CATEGORIES_LIST);
					HashMap<ICategoryElement, Map<FeedElement, List<IAnounceElement>>> announcesForCategories = getAnnouncesForCategories(categories);
					resIntent.putExtra(PARAM_ANNOUNCE_MAP, announcesForCategories);
				} else {
					resIntent.putExtra(PARAM_IS_ERROR, true);
				}
			} else {
				// With PARAM_CACHED the announces come straight from the database with no
				// download.
				boolean onlyCached = data.getBooleanExtra(PARAM_CACHED, false);
				if (onlyCached) {
					resIntent.putExtra(PARAM_ANNOUNCES_LIST, getAnnounces(category, feed, false));
				} else {
					long stopTime = data.getLongExtra(PARAM_STOP_TIME, Long.MIN_VALUE);
					boolean preload = data.getBooleanExtra(PARAM_PRELOAD, false);
					// newPost is the opposite of preload; the stop time, if any, is passed to the
					// loader.
					PortionLoader loaderAnnounces = loadAnnounceFromWeb(this, category, feed, !preload, stopTime);
					if (loaderAnnounces != null) {
						loaderAnnounces.setNeedPreload(preload);
						if (stopTime != Long.MIN_VALUE) {
							loaderAnnounces.setStopTime(stopTime);
						}
						// The list is read back from the database after the loader stored its
						// results.
						resIntent.putExtra(PARAM_ANNOUNCES_LIST, getAnnounces(category, feed, false));
						if (loaderAnnounces instanceof VkontakteLoader) {
							boolean isNeedCaptcha = ((VkontakteLoader) loaderAnnounces).isNeedCaptcha();
							resIntent.putExtra(PARAM_VK_NEED_CAPTCHA, isNeedCaptcha);
						}
						resIntent.putExtra(PARAM_IS_ERROR, false);
						resIntent.putExtra(PARAM_IS_NEW_ANNOUNCE, loaderAnnounces.isUpdated());
					} else {
						resIntent.putExtra(PARAM_IS_ERROR, true);
					}
				}
				resIntent.putExtra(PARAM_CACHED, onlyCached);
				resIntent.putExtra(PARAM_CATEGORY, category);
				resIntent.putExtra(PARAM_FEED, feed);
			}

			break;
		case OPERATION_GET_POSTS_LIST:
			long stopTimeNews = data.getLongExtra(PARAM_STOP_TIME, Long.MIN_VALUE);
			boolean onlyCachedPost = data.getBooleanExtra(PARAM_CACHED, false);
			boolean preload = data.getBooleanExtra(PARAM_PRELOAD, false);

			if (!onlyCachedPost) {
				// Asks for newer posts when no stop time is given. preload is applied only
				// together with a stop time.
				PortionLoader loaderNews = LoaderBuilder.build(this, category, feed, stopTimeNews == Long.MIN_VALUE, true);
				if (loaderNews != null) {
					if (stopTimeNews != Long.MIN_VALUE) {
						loaderNews.setStopTime(stopTimeNews);
						if (preload) {
							loaderNews.setNeedPreload(preload);
						}
					}
					boolean isUpatedNews = loaderNews.run(category, feed);
					resIntent.putExtra(PARAM_IS_ERROR, !isUpatedNews);
				} else {
					resIntent.putExtra(PARAM_IS_ERROR, true);
				}
			}

			resIntent.putExtra(PARAM_CATEGORY, category);
			resIntent.putExtra(PARAM_FEED, feed);
			// Posts are always read from the database, whether or not a download ran, and with
			// PARAM_CACHED no error flag is set at all.
			resIntent.putExtra(PARAM_POSTS_LIST, loadPosts(category, feed, false));
			break;
		// Only tells the receiver that a captcha is needed; nothing else is done.
		case OPERATION_VK_NEED_CAPTCHA:
			resIntent.putExtra(PARAM_VK_NEED_CAPTCHA, true);
			break;
		case OPERATION_CLEAR_DATA:
			// Drops every queued request and then empties the category, feed and post tables.
			clearOperations(null);
			getContentResolver().delete(DBProvider.CONTENT_URI_CATEGORY, null, null);
			getContentResolver().delete(DBProvider.CONTENT_URI_FEED, null, null);
			getContentResolver().delete(DBProvider.CONTENT_URI_POST, null, null);
			break;
		default:
			break;
		}

		// Sent for every operation, including failures and unknown codes, so a waiting caller
		// always gets an answer unless an exception escapes first.
		LocalBroadcastManager.getInstance(this).sendBroadcast(resIntent);
	}
}
