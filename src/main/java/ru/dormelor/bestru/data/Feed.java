/*
 * Models one news feed and moves it between JSON, the feed content provider and Java objects. JSON
 * factories build a Feed, getFeedValues turns it into the column map that updateFeed bulk-inserts,
 * and initFeedFromCursor rebuilds it from a queried row. The getFeeds variants compose
 * QueryBuilder selections over category, hidden flag and enabled state, ordering by position. A
 * synthetic "top" feed with id "FEED_TOP" and category -1 is built in memory instead of being read
 * from the provider. Equality and hashing use only the category id and the feed id.
 */
package ru.dormelor.bestru.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import anews.com.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.TranslitUtil;

public class Feed implements Serializable {

    /**
     * JSON key whose boolean becomes defaultEnabled in parseAsFeed and is then stored in the
     * def_enabled column.
     */
    public static final String FUTURED = "futured";
    private static final long serialVersionUID = 4858003814854066036L;

    /**
     * These are JSON keys read by the parse methods, not provider column names: the row uses
     * "feedId", "description", "sourceUrl" and so on.
     */
    public static final String FEED_ID = "id";
    public static final String FEED_TITLE = "title";
    public static final String FEED_HIDDEN = "hidden";

    public static final String FEED_DESCRIPTION = "desc";
    public static final String FEED_LINK = "link";
    public static final String FEED_IMG = "img";
    public static final String FEED_LATEST_POST_DATE = "latest_post_date";


    /**
     * The value is what the enabled column holds, and getFeeds filters on these numbers.
     */
    public enum Enabled {
        FALSE(0), TRUE(1), LAST_TRUE(2);

        public int value;

        private Enabled(int val) {
            this.value = val;
        }

        /**
         * True only for TRUE (1), so a feed in LAST_TRUE (2) reports false here even though it is
         * not FALSE.
         */
        public boolean isEnabled() {
            return 1 == value;
        }

        /**
         * Maps a stored column value back to a constant; any number other than 0, 1 or 2 yields
         * null, and initFeedFromCursor passes that null straight into the feed.
         */
        public static Enabled getEnabled(int val) {
            switch (val) {
                case 0:
                    return Enabled.FALSE;
                case 1:
                    return Enabled.TRUE;
                case 2:
                    return Enabled.LAST_TRUE;
                default:
                    return null;
            }
        }
    }

    /**
     * Persisted as lastUpdate; the static updateFeed(context, feedId, lastTs) rewrites only this
     * column for one feed id.
     */
    private long mLastUpdate;

    private Enabled mEnabled = Enabled.FALSE;
    private String isNew;

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    /**
     * Persisted as the text "true" or "false" in the isNew column, not as a number.
     */
    private boolean newFlag;
    private String mRegion;
    private boolean defaultEnabled;

    /**
     * Short form: no default-enabled flag, no source link or icon, zero position, disable position
     * and last update, and not hidden.
     */
    public Feed(String region, Integer categopryId, String feedId, boolean isStream, String title, String description, Enabled enabled) {
        init(region, categopryId, feedId, isStream, title, description, enabled, false, null, null, 0, 0, 0, false);
    }

    public Feed(String region, Integer categopryId, String feedId, boolean isStream, String title, String description, Enabled enabled, boolean defEnabled, String source) {
        init(region, categopryId, feedId, isStream, title, description, enabled, defEnabled, source, null, 0, 0, 0, false);
    }

    public Feed(String region, Integer categopryId,
                String feedId, boolean isStream, String title,
                String description, Enabled enabled, boolean defEnabled,
                String source, String img, int position, int disablePos, long lastUpdate, boolean hidden) {
        init(region, categopryId, feedId, isStream, title, description, enabled, defEnabled,
                source, img, position, disablePos, lastUpdate, hidden);
    }

    /**
     * Single place all constructors funnel through. The disablePos argument lands in
     * mFollowerCount, which is the value persisted as follower_count. The transliterated title is
     * not computed here but lazily on first request.
     */
    private void init(String region,
                      Integer categopryId,
                      String feedId, boolean isStream, String title,
                      String description, Enabled enabled,
                      boolean defEnabled, String source, String img,
                      int position,
                      int disablePos,
                      long lastUpdate,
                      boolean hidden) {
        setRegion(region);
        setCategoryId(categopryId);
        setId(feedId);
        mIsStream = isStream;
        mTitle = title;
        mDescription = description;
        mSourceLink = source;
        mEnabled = enabled;
        setDefaultEnabled(defEnabled);
        mIcon = img;
        mPosition = position;
        mFollowerCount = disablePos;
        mLastUpdate = lastUpdate;
        mHidden = hidden;
    }

    private Integer mCategoryId;
    private boolean mIsStream = false;
    private int mFollowerCount = 0;
    private String mId;
    private String mIcon;
    private String mTitle;
    private int mPosition;


    private int mDefaultPosition;

    /**
     * A title in lowercase latin symbols (for fast search);
     */
    private String mTranslitTitleLowercase;
    private String mDescription;
    private String mSourceLink;
    private boolean mHidden;

    public void setLastUpdate(long lastUpdate) {
        mLastUpdate = lastUpdate;
    }

    public Integer getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.mCategoryId = categoryId;
    }

    public boolean isStream() {
        return mIsStream;
    }


    public String getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Computed once from the title, lowercased with Locale.US and then transliterated, and cached.
     * getFeedValues calls it to fill the title_lowercase column, so the title must be non-null
     * before a feed is saved.
     */
    public String getTranslitTitleLowercase() {
        if (mTranslitTitleLowercase == null) {
            mTranslitTitleLowercase = TranslitUtil.translitCyrilicToLatin(mTitle.toLowerCase(Locale.US));
        }
        return mTranslitTitleLowercase;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The link is kept URL-encoded and decoded as UTF-8 on each read, e.g. "a%20b+c" becomes "a b
     * c". getFeedValues saves this decoded form, so a feed read back from the provider holds the
     * decoded text.
     */
    public String getSourceLink() throws UnsupportedEncodingException {
        return mSourceLink != null ? URLDecoder.decode(mSourceLink, "utf-8") : null;
    }

    public Enabled getEnabled() {
        return mEnabled;
    }

    public void setEnabled(Enabled enabled) {
        mEnabled = enabled;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getDefaultPosition() {
        return mDefaultPosition;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    /**
     * Returns the same number that is saved and loaded through the follower_count column.
     */
    public int getDisablePos() {
        return mFollowerCount;
    }

    public void setDisablePos(int disablePos) {
        this.mFollowerCount = disablePos;
    }

    /**
     * Mixes only category id and feed id, matching equals. With both null the result is 31 * (31 *
     * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((getCategoryId() == null) ? 0 : getCategoryId().hashCode());
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    /**
     * Two feeds are equal when category id and feed id both match, with null matching only null.
     * Title, position and enabled state are ignored, so the same feed id under another category
     * counts as a different feed.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Feed))
            return false;
        Feed other = (Feed) obj;
        if (getCategoryId() == null) {
            if (other.getCategoryId() != null)
                return false;
        } else if (!getCategoryId().equals(other.getCategoryId()))
            return false;
        if (getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!getId().equals(other.getId()))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return getId() + " title " + mTitle;
    }

    public boolean isNew() {
        return newFlag;
    }

    public void setNew(boolean aNew) {
        newFlag = aNew;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * initFeedsFromCursor already closes the cursor; the finally block also closes it if building
     * a feed throws.
     */
    public static List<Feed> getFeeds(Context context, QueryBuilder queryBuilder) {
        Cursor c = queryBuilder.query(context, DBProvider.CONTENT_URI_FEED);
        try {
            return initFeedsFromCursor(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Selects feeds of one category, ordered by position ascending. Hidden feeds are excluded
     * unless options allow them. The enabled values are combined as an IN set, and with
     * withDefEnabled that set is ORed with def_enabled = 1 inside brackets. For example catId 5,
     * enabled 1 and 2, default options with withDefEnabled set gives category 5 AND not hidden AND
     * (enabled in {1,2} OR def_enabled 1). With no enabled values and no withDefEnabled, enabled
     * is not filtered at all.
     */
    public static List<Feed> getFeeds(Context context, int catId, FeedOptionsBuilder options, int... enabled) {
        if (options == null) {
            options = new FeedOptionsBuilder();
        }
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder = queryBuilder.AND().whereColumnEquals("categoryId", catId);
        if (!options.isWithHidden()) {
            queryBuilder = queryBuilder.AND().whereColumnEquals("isHidden", 0);
        }
        int size = enabled.length;
        if (size > 0) {
            if (options.isWithDefEnabled()) {
                // The bracket keeps the later OR from escaping the category and hidden conditions;
                // it opens only when both branches will be present.
                queryBuilder.openBracket();
            }
            // A separate builder renders the IN clause to a selection string and arguments, which
            // are then appended to the main builder.
            QueryBuilder orQueryBuilder = new QueryBuilder();
            Pair<String, String[]> add =
                    orQueryBuilder.AND().whereColumnInSet("enabled", enabled).buildSelection();
            queryBuilder.AND().addSelection(false, add.first, add.second);
        }
        if (options.isWithDefEnabled()) {
            // OR is added only after an enabled set; with no set the def_enabled test stands
            // alone, ANDed to the rest.
            if (size > 0) queryBuilder.OR();
            QueryBuilder defQuerybuilder = new QueryBuilder();
            defQuerybuilder.AND().whereColumnEquals("def_enabled", Enabled.TRUE.value);
            // Same render-and-append step as the enabled set, so the def_enabled test is added as
            // a ready selection with its arguments.
            Pair<String, String[]>  add = defQuerybuilder.buildSelection();
            queryBuilder.AND().addSelection(false, add.first, add.second);
            if (size > 0) queryBuilder.closeBracket();
        }
        queryBuilder = queryBuilder.orderBy("position").ASC();
        Cursor c = queryBuilder.query(context, DBProvider.CONTENT_URI_FEED);
        // The cursor is closed inside initFeedsFromCursor.
        return initFeedsFromCursor(c);
    }

    /**
     * The id "FEED_TOP" never reaches the provider and returns a new synthetic top feed in region
     * "default_region". Any other id returns the first row with that feedId, or null when the
     * query yields no cursor or no rows. The id must be non-null.
     */
    public static Feed getFeed(Context context, String id) {
        Feed feed;
        if (id.equals("FEED_TOP")) {
            feed = Feed.getTopFeed("default_region", context);
        } else {
            QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder = queryBuilder.AND().whereColumnEquals("feedId", id);
            Cursor c = queryBuilder.query(context, DBProvider.CONTENT_URI_FEED);
            try {
                if (c != null && c.moveToFirst()) {
                    feed = initFeedFromCursor(c);
                } else {
                    feed = null;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return feed;
    }

    /**
     * Converts every row to a Feed in cursor order and always closes the cursor, so callers must
     * not use it afterwards. A null or empty cursor gives an empty list.
     */
    public static List<Feed> initFeedsFromCursor(Cursor c) {
        List<Feed> list = new ArrayList<Feed>();
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Feed myBeaton = initFeedFromCursor(c);
                list.add(myBeaton);
                c.moveToNext();
            }
        }
        if (c != null) c.close();
        return list;
    }

    /**
     * Reads the row the cursor currently points at, looking up each column by name, so the query's
     * projection must contain all of these columns.
     */
    private static Feed initFeedFromCursor(Cursor c) {
        int categopryIdIdx = c.getColumnIndex("categoryId");
        int idIdx = c.getColumnIndex("feedId");
        int iconIdx = c.getColumnIndex("img");
        int titleIdx = c.getColumnIndex("title");
        int positionIdx = c.getColumnIndex("position");
        int streamIdx = c.getColumnIndex("isStream");
        int descIdx = c.getColumnIndex("description");
        int feedSourceIdx = c.getColumnIndex("sourceUrl");
        int feedEnabledIdx = c.getColumnIndex("enabled");
        int defEnabledIdx = c.getColumnIndex("def_enabled");
        int lastUpdateIdx = c.getColumnIndex("lastUpdate");
        int followersCountIdx = c.getColumnIndex("follower_count");
        int isNew = c.getColumnIndex("isNew");
        int hiddenIdx = c.getColumnIndex("isHidden");
        int region = c.getColumnIndex("regionSource");
        String feedRegion = c.getString(region);
        Integer categoryId = c.getInt(categopryIdIdx);
        String feedId = c.getString(idIdx);
        String icon = c.getString(iconIdx);
        String title = c.getString(titleIdx);
        String description = c.getString(descIdx);
        int stream = c.getInt(streamIdx);
        // Only a stored 1 counts as a stream; any other number is false.
        boolean isStream = stream == 1 ? true : false;
        int position = c.getInt(positionIdx);
        String sourceLink = c.getString(feedSourceIdx);
        long lastUpdate = c.getLong(lastUpdateIdx);
        boolean isDefaultEnabled = c.getInt(defEnabledIdx) == 1 ? true : false;
        int enabled = c.getInt(feedEnabledIdx);
        // An unrecognised enabled value becomes null here.
        Enabled enable = Enabled.getEnabled(enabled);
        int followers = c.getInt(followersCountIdx);
        String isNewString = c.getString(isNew);
        boolean isNewBoolean = false;
        // Only the exact text "true" marks the feed as new, matching what getFeedValues writes.
        if (isNewString != null && "true".equals(isNewString)) {
            isNewBoolean = true;
        }
        // Any positive number counts as hidden, while getFeedValues always writes 1 or 0.
        boolean hidden = c.getInt(hiddenIdx) > 0;
        // The follower_count value goes into the disablePos slot.
        Feed feed = new Feed(feedRegion, categoryId, feedId, isStream, title, description, enable, isDefaultEnabled, sourceLink, icon, position, followers, lastUpdate, hidden);
        feed.setNew(isNewBoolean);
        return feed;
    }

    /**
     * Builds the row written by updateFeed, mirroring the columns initFeedFromCursor reads, plus
     * title_lowercase. The region is not written. The enabled state must be non-null because its
     * value is read, and the source link is decoded first, which declares
     * UnsupportedEncodingException.
     */
    public static ContentValues getFeedValues(Feed feed) throws UnsupportedEncodingException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryId", feed.getCategoryId());
        contentValues.put("feedId", feed.getId());
        contentValues.put("isStream", feed.isStream() ? 1 : 0);
        contentValues.put("follower_count", feed.getDisablePos());
        contentValues.put("sourceUrl", feed.getSourceLink());
        contentValues.put("img", feed.getIcon());
        contentValues.put("title", feed.getTitle());
        contentValues.put("title_lowercase", feed.getTranslitTitleLowercase());
        contentValues.put("description", feed.getDescription());
        contentValues.put("position", feed.getPosition());
        contentValues.put("lastUpdate", feed.getLastUpdate());
        contentValues.put("enabled", feed.getEnabled().value);
        contentValues.put("def_enabled", feed.isDefaultEnabled() ? 1 : 0);
        contentValues.put("isNew", feed.isNew() ? "true" : "false");
        contentValues.put("isHidden", feed.isHidden() ? 1 : 0);
        return contentValues;
    }

    /**
     * Title, id and img are required: getString and getInt throw JSONException when they are
     * missing. Link and description fall back to empty strings, pos to 0, featured and hidden to
     * false. The numeric id becomes a string, e.g. 42 becomes "42", and categoryPos is stored as
     * the disable position.
     */
    public static Feed parseAsFeed(String region, Integer categoryId, JSONObject feedJSON, boolean stream, Enabled enabled, int categoryPos) throws JSONException, ParseException {
        String link = feedJSON.optString(Feed.FEED_LINK);
        String title = feedJSON.getString(Feed.FEED_TITLE);
        String desc = feedJSON.optString(Feed.FEED_DESCRIPTION);
        String id = String.valueOf(feedJSON.getInt(Feed.FEED_ID));

        String img = feedJSON.getString(Feed.FEED_IMG);
        int pos = feedJSON.optInt("pos", 0);
        boolean defEnabled = feedJSON.optBoolean(Feed.FUTURED);
        boolean hidden = feedJSON.optBoolean(Feed.FEED_HIDDEN, false);
        long lastUpdate = 0;
        Feed f = new Feed(region, categoryId, id, stream, title,
                desc, enabled, defEnabled, link, img, pos, categoryPos, lastUpdate, hidden);
        return f;
    }

    /**
     * Reads only title, id and img from the JSON. The feed is always default-enabled and visible,
     * with empty link and description, and its position comes from defaultVisiblePosition, not
     * from the JSON.
     */
    public static Feed parseAsDefaultFeed(String region, Integer categoryId, JSONObject feedJSON, int defaultVisiblePosition, boolean stream, Enabled enabled, int categoryPos) throws JSONException, ParseException {
        String link = "";
        String title = feedJSON.getString(Feed.FEED_TITLE);
        String desc = "";
        String id = String.valueOf(feedJSON.getInt(Feed.FEED_ID));
        String img = feedJSON.getString(Feed.FEED_IMG);
        boolean defEnabled = true;
        boolean hidden = false;
        long lastUpdate = 0;
        Feed f = new Feed(region, categoryId, id, stream, title, desc,
                enabled, defEnabled, link, img, defaultVisiblePosition, categoryPos, lastUpdate, hidden);
        return f;
    }

    /**
     * Bulk-inserts one row per feed and returns true only when the provider reports that many rows
     * inserted. At least one feed is required because feed[0]'s category is read after the insert.
     */
    public static boolean updateFeed(Context context, Feed... feed) throws UnsupportedEncodingException {
        boolean result = false;
        if (feed != null && context != null) {
            int feedLength = feed.length;
            ContentValues contentValues[] = new ContentValues[feedLength];
            for (int i = 0; i < feedLength; i++) {
                Feed feedITem = feed[i];
                contentValues[i] = Feed.getFeedValues(feedITem);
            }
            int insert = context.getContentResolver().bulkInsert(DBProvider.CONTENT_URI_FEED, contentValues);
            QueryBuilder qb = new QueryBuilder();
            qb.whereColumnEquals("categoryId", feed[0].getCategoryId());
            List<Feed> feeds = Feed.getFeeds(context, qb);
            result = insert == feedLength;
        }
        return result;
    }

    /**
     * Synthetic feed that is not stored: category -1, id "FEED_TOP", enabled TRUE, title from the
     * string resource, or empty when context is null.
     */
    public static Feed getTopFeed(String region, Context context) {
        Feed top = new Feed(region, Integer.valueOf(-1), "FEED_TOP",
                false,
                context != null ? context.getString(R.string.str_top_title) : "",
                "",
                Enabled.TRUE,
                false, null, null, 0, 0, 0, false);
        return top;
    }

    /**
     * Changes only the lastUpdate column of rows with this feed id, and returns true whatever the
     * update affected.
     */
    public static boolean updateFeed(Context context, String feedId, long lastTs) {
        ContentValues values = new ContentValues();
        values.put("lastUpdate", lastTs);
        QueryBuilder qb = new QueryBuilder();
        qb = qb.AND().whereColumnEquals("feedId", feedId);
        qb.update(context, values, DBProvider.CONTENT_URI_FEED);
        return true;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    public void setDefaultEnabled(boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    /**
     * Both options start false, so by default hidden feeds are excluded and def_enabled is not
     * ORed into the selection.
     */
    public static class FeedOptionsBuilder {
        private boolean withDefEnabled = false;
        private boolean withHidden = false;

        public FeedOptionsBuilder() {
        }

        public FeedOptionsBuilder withDefEnabled(boolean defEnabled) {
            this.withDefEnabled = defEnabled;
            return this;
        }

        public FeedOptionsBuilder withHidden(boolean hidden) {
            this.withHidden = hidden;
            return this;
        }

        public boolean isWithDefEnabled() {
            return withDefEnabled;
        }

        public boolean isWithHidden() {
            return withHidden;
        }
    }

    /**
     * Same synthetic top feed as the region variant, fixed to region "default_region".
     */
    public static Feed getTopFeed(Context context2) {
        Feed top = new Feed("default_region", Integer.valueOf(-1), "FEED_TOP",
                false, context2 != null ? context2.getString(R.string.str_top_title) : "", "", Enabled.TRUE);
        return top;
    }
}
