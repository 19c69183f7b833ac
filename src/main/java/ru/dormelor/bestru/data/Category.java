/*
 * Maps rows of DBProvider's category table to objects and back. getCategories turns
 * CategoryBuilderOptions into a QueryBuilder filter and reads the cursor through
 * initCategoriesFromCursor, which can load each category's feeds with Feed.getFeeds. It then adds
 * the top category or trims the result. getCategoryValues produces the columns that updateCategory
 * writes, optionally narrowed to named columns, and updateCategoryEnable derives the enabled
 * column from the feeds' states. The in-memory feed list is never written by these methods.
 */
package ru.dormelor.bestru.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.exceptions.CategoryNotFoundException;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.TranslitUtil;

/**
 * A category (topic) row of CategoriesTable in DBProvider with its feeds; identity is the id.
 * Special ids: -1 top, -2 social, -3 favorites, -4 shared, -5 rss.
 */
public class Category implements Serializable {

	/**
	 * Fixed so serialized instances stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 2170823495521624577L;

	/**
	 * Boxed, but every constructor and setId store an int; hashCode and equals still handle null.
	 */
	private Integer mId;
	private String mRegion;
	private String mTitle;
	private String mIcon;
	private int mPosition;
	private int mDefaultPosition;
	private long mLastUpdate;
	private boolean mEnabled;
	/**
	 * Stored in column dataint0, separate from the size of the loaded feed list; the new count
	 * goes to column newCount.
	 */
	private int mFeedsCount;
	private int mNewFeedsCount;
	/**
	 * Starts empty so addFeed works without a prior setFeedList.
	 */
	private List<Feed> mFeedList = new ArrayList<Feed>();

	public Category(int id, String region, String title) {
		// Short form: no icon, both positions 0, lastUpdate 0 and disabled.
		this(id, region, title, null, 0, 0, 0L, false);
	}

	public Category(int id, String region, String title, String icon, int position, int defaultPosition,
			long lastUpdate, boolean enabled) {
		mId = id;
		mRegion = region;
		mTitle = title;
		mIcon = icon;
		mPosition = position;
		mDefaultPosition = defaultPosition;
		mLastUpdate = lastUpdate;
		mEnabled = enabled;
	}

	public Integer getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getRegion() {
		return mRegion;
	}

	public void setRegion(String region) {
		mRegion = region;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getDefaultPosition() {
		return mDefaultPosition;
	}

	public void setDefaultPosition(int defaultPosition) {
		mDefaultPosition = defaultPosition;
	}

	public long getLastUpdate() {
		return mLastUpdate;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public int getFeedsCount() {
		return mFeedsCount;
	}

	public void setFeedsCount(int feedsCount) {
		mFeedsCount = feedsCount;
	}

	public int getNewFeedsCount() {
		return mNewFeedsCount;
	}

	public void setNewFeedsCount(int newFeedsCount) {
		mNewFeedsCount = newFeedsCount;
	}

	public List<Feed> getFeedsList() {
		// Returns the live list, so changes made by a caller affect this category.
		return mFeedList;
	}

	public void setFeedList(List<Feed> feedList) {
		mFeedList = feedList;
	}

	public void addFeed(Feed feed) {
		mFeedList.add(feed);
	}

	/** The feeds in the given enabled state. */
	public List<Feed> getFeedList(Feed.Enabled enabled) {
		List<Feed> list = new ArrayList<Feed>();
		for (Feed feed : mFeedList) {
			// Enabled states are compared by reference.
			if (feed.getEnabled() == enabled) {
				list.add(feed);
			}
		}
		return list;
	}

	/** The feeds the catalog turns on by default. */
	public List<Feed> getDeafultFeedList() {
		List<Feed> list = new ArrayList<Feed>();
		for (Feed feed : mFeedList) {
			if (feed.isDefaultEnabled()) {
				list.add(feed);
			}
		}
		return list;
	}

	@Override
	public int hashCode() {
		// Uses only the id, matching equals.
		return mId == null ? 0 : mId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Category))
			return false;
		Category other = (Category) obj;
		// Only the ids count: two instances with id 5 and different titles are equal.
		return mId == null ? other.mId == null : mId.equals(other.mId);
	}

	@Override
	public String toString() {
		return mId + " title " + mTitle;
	}

	/** Orders categories by position. */
	public static class Comparator implements java.util.Comparator<Category> {
		@Override
		public int compare(Category lhs, Category rhs) {
			// Ascending by position; positions 3 and 7 give -1, equal positions give 0.
			return lhs.getPosition() < rhs.getPosition() ? -1 : (lhs.getPosition() == rhs.getPosition() ? 0 : 1);
		}
	}

	/**
	 * What getCategories reads: which categories (enabled only, top first, no favorites, social
	 * only, non-empty only, first only, regions) and which feeds with them.
	 */
	public static class CategoryBuilderOptions {
		/**
		 * getCategory(context, id, options) forces this to true.
		 */
		private boolean mWithFeeds;
		/**
		 * When false, only feeds in the TRUE or LAST_TRUE state are loaded.
		 */
		private boolean mWithDisableFeeds;
		private boolean mWithHiddenFeeds;
		private boolean mJustEnabled;
		/**
		 * This checks the loaded feed list, so without withFeeds every list is empty and every
		 * category is dropped.
		 */
		private boolean mJustNotEmpty;
		/**
		 * The top category is inserted after the query, so justEnabled and the region filter do
		 * not apply to it.
		 */
		private boolean mWithTop;
		private boolean mWithoutFavorites;
		private boolean mOnlySocial;
		/**
		 * Applied after the top category is inserted, so with withTop the TopCategory is the only
		 * entry left.
		 */
		private boolean mOnlyFirst;
		/**
		 * Null means no region filter.
		 */
		private String[] mRegions;

		public CategoryBuilderOptions withFeeds(boolean withFeeds) {
			mWithFeeds = withFeeds;
			return this;
		}

		public CategoryBuilderOptions withDisableFeeds(boolean withDisableFeeds) {
			mWithDisableFeeds = withDisableFeeds;
			return this;
		}

		public CategoryBuilderOptions withHiddenFeeds(boolean withHiddenFeeds) {
			mWithHiddenFeeds = withHiddenFeeds;
			return this;
		}

		public CategoryBuilderOptions justEnabled(boolean justEnabled) {
			mJustEnabled = justEnabled;
			return this;
		}

		public CategoryBuilderOptions justNotEmpty(boolean justNotEmpty) {
			mJustNotEmpty = justNotEmpty;
			return this;
		}

		public CategoryBuilderOptions withTop(boolean withTop) {
			mWithTop = withTop;
			return this;
		}

		public CategoryBuilderOptions withoutFavorites(boolean withoutFavorites) {
			mWithoutFavorites = withoutFavorites;
			return this;
		}

		public CategoryBuilderOptions onlySocial(boolean onlySocial) {
			mOnlySocial = onlySocial;
			return this;
		}

		public CategoryBuilderOptions onlyFirst(boolean onlyFirst) {
			mOnlyFirst = onlyFirst;
			return this;
		}

		/** The categories of these regions and the region-free ones ("default_region"). */
		public CategoryBuilderOptions forRegions(String... regions) {
			// With no arguments the array is empty, and only default_region rows match.
			mRegions = regions;
			return this;
		}
	}

	public static ArrayList<Category> getCategories(Context context, CategoryBuilderOptions options) {
		// Sorted by the position column by default.
		return getCategories(context, options, "position");
	}

	public static ArrayList<Category> getCategories(Context context, CategoryBuilderOptions options, String orderBy) {
		QueryBuilder queryBuilder = new QueryBuilder();
		if (options.mJustEnabled) {
			queryBuilder.AND().whereColumnEquals("enabled", 1);
		}
		if (options.mOnlySocial) {
			// -2 is the social id.
			queryBuilder.AND().whereColumnEquals("categoryId", -2);
		}
		if (options.mWithoutFavorites) {
			queryBuilder.AND().whereColumnNotEquals("categoryId", -3);
		}
		if (options.mRegions != null) {
			// The array is copied one slot longer so the caller's array is not changed;
			// {"ru","ua"} becomes {"ru","ua","default_region"}.
			String[] regions = Arrays.copyOf(options.mRegions, options.mRegions.length + 1);
			regions[regions.length - 1] = "default_region";
			queryBuilder.AND().whereColumnInSet("regionCatalog", regions);
		}
		Cursor c = queryBuilder.orderBy(orderBy).ASC().query(context, DBProvider.CONTENT_URI_CATEGORY);
		ArrayList<Category> categories = initCategoriesFromCursor(context, options, c);
		if (options.mWithTop) {
			// Inserted at index 0 after reading, so the top category comes first whatever the sort
			// order.
			categories.add(0, new TopCategory(context));
		}
		if (options.mOnlyFirst && categories.size() > 1) {
			// Clearing the sublist removes indices 1 to the end in place; a list of 4 keeps only
			// index 0.
			categories.subList(1, categories.size()).clear();
		}
		return categories;
	}

	public static ArrayList<Category> getCategoriesById(Context context, Integer[] ids) {
		// Default options load no feeds and apply no enabled or region filter; the result is
		// sorted by position, not by the order of ids.
		QueryBuilder queryBuilder = new QueryBuilder().whereColumnInSet("categoryId", ids);
		Cursor c = queryBuilder.orderBy("position").ASC().query(context, DBProvider.CONTENT_URI_CATEGORY);
		return initCategoriesFromCursor(context, new CategoryBuilderOptions(), c);
	}

	public static Category getCategory(Context context, int id) throws CategoryNotFoundException {
		// The default includes disabled feeds but leaves out hidden ones.
		return getCategory(context, id, new CategoryBuilderOptions().withDisableFeeds(true));
	}

	/**
	 * One category with its feeds (the options say which feeds).
	 */
	public static Category getCategory(Context context, int id, CategoryBuilderOptions options)
			throws CategoryNotFoundException {
		// This sets withFeeds on the caller's options object, and the change persists after the
		// call.
		options.withFeeds(true);
		Cursor c = new QueryBuilder().whereColumnEquals("categoryId", id).query(context, DBProvider.CONTENT_URI_CATEGORY);
		List<Category> list = initCategoriesFromCursor(context, options, c);
		// With no matching row this throws; if several rows match, the first one read is returned.
		if (list.isEmpty()) {
			throw new CategoryNotFoundException(id);
		}
		return list.get(0);
	}

	/**
	 * Reads every row of the cursor (and closes it); with withFeeds each category gets its feeds.
	 */
	public static ArrayList<Category> initCategoriesFromCursor(Context context, CategoryBuilderOptions options, Cursor c) {
		ArrayList<Category> list = new ArrayList<Category>();
		// A null cursor gives an empty list and nothing to close.
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				// A row counts as enabled only when the stored value is exactly 1.
				Category category = new Category(c.getInt(c.getColumnIndex("categoryId")),
						c.getString(c.getColumnIndex("regionCatalog")),
						c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("img")),
						c.getInt(c.getColumnIndex("position")),
						c.getInt(c.getColumnIndex("default_position")),
						c.getLong(c.getColumnIndex("lastUpdate")),
						c.getInt(c.getColumnIndex("enabled")) == 1);
				category.setNewFeedsCount(c.getInt(c.getColumnIndex("newCount")));
				category.setFeedsCount(c.getInt(c.getColumnIndex("dataint0")));
				if (options.mWithFeeds) {
					Feed.FeedOptionsBuilder feedOptions = new Feed.FeedOptionsBuilder().withHidden(options.mWithHiddenFeeds);
					// With disabled feeds requested, feeds in all states are loaded; otherwise
					// only TRUE and LAST_TRUE feeds are.
					List<Feed> feeds = options.mWithDisableFeeds
							? Feed.getFeeds(context, category.getId(), feedOptions)
							: Feed.getFeeds(context, category.getId(), feedOptions,
									Feed.Enabled.TRUE.value, Feed.Enabled.LAST_TRUE.value);
					category.setFeedList(feeds);
				}
				// Checked after the feeds load, so the empty test sees the feeds the options
				// selected.
				if (options.mJustNotEmpty && category.getFeedsList().isEmpty()) {
					continue;
				}
				list.add(category);
			}
		} finally {
			// In finally, so the cursor closes even if a read throws.
			c.close();
		}
		return list;
	}

	public static ContentValues getCategoryValues(Category category) {
		ContentValues values = new ContentValues();
		// The id is included, so a full update writes the same id back.
		values.put("categoryId", category.getId());
		values.put("position", category.getPosition());
		values.put("default_position", category.getDefaultPosition());
		values.put("title", category.getTitle());
		// The title is lowercased with Locale.US and then transliterated from Cyrillic to Latin;
		// String.valueOf keeps a null title from throwing.
		values.put("title_lowercase", TranslitUtil.translitCyrilicToLatin(String.valueOf(category.getTitle()).toLowerCase(Locale.US)));
		values.put("lastUpdate", category.getLastUpdate());
		values.put("img", category.getIcon());
		values.put("enabled", category.isEnabled() ? 1 : 0);
		values.put("regionCatalog", category.getRegion());
		values.put("newCount", category.getNewFeedsCount());
		values.put("dataint0", category.getFeedsCount());
		return values;
	}

	/**
	 * Writes the category's row; with field names only those columns change.
	 */
	public static int updateCategory(Context context, Category category, String... fields) {
		ContentValues values = getCategoryValues(category);
		// Null or no field names writes every column.
		if (fields != null && fields.length > 0) {
			List<String> names = Arrays.asList(fields);
			// A copy of the key set is looped, so values.remove does not alter the set being
			// iterated. Names are column names: passing "position" writes only that column.
			for (String key : new ArrayList<String>(values.keySet())) {
				if (!names.contains(key)) {
					values.remove(key);
				}
			}
		}
		return new QueryBuilder().whereColumnEquals("categoryId", category.getId())
				.update(context, values, DBProvider.CONTENT_URI_CATEGORY);
	}

	/**
	 * The category is enabled while one of its feeds is on (TRUE or LAST_TRUE), disabled otherwise.
	 */
	public static void updateCategoryEnable(Context context, Integer categoryId) {
		// withHidden(true) makes hidden feeds count too.
		List<Feed> feeds = Feed.getFeeds(context, categoryId, new Feed.FeedOptionsBuilder().withHidden(true),
				Feed.Enabled.TRUE.value, Feed.Enabled.LAST_TRUE.value);
		ContentValues values = new ContentValues();
		// One feed in the LAST_TRUE state gives 1, none gives 0. Only this column is written, and
		// Category objects already in memory keep their old enabled value.
		values.put("enabled", feeds.isEmpty() ? 0 : 1);
		new QueryBuilder().whereColumnEquals("categoryId", categoryId)
				.update(context, values, DBProvider.CONTENT_URI_CATEGORY);
	}
}
