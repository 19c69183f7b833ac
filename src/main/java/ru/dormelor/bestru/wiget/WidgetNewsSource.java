/*
 * Keeps per-widget settings in the private "default" SharedPreferences and turns them into the
 * Feed or PostCursor a widget shows. Each setting is stored under its prefix with the widget id
 * appended, so widget 7 uses "widget_type7", "update_time7" and "feedId7".
 * getPostsFromBaseByWidgetId and getFeedFromBaseByWidgetId both go through getSettingsForWidgetId
 * to find the feed id. getFeedsForConfiguration builds the flat list of headers and feeds for the
 * setup screen. A single shared instance is handed out by getInstance.
 */
package ru.dormelor.bestru.wiget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.FeedForConfiguration;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.TopCategory;
import ru.dormelor.bestru.data.WidgetSettings;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.RegionUtil;

public class WidgetNewsSource {

	private Context context;

	/**
	 * Lazily created shared instance; it keeps whatever context was passed on the first call.
	 */
	private static WidgetNewsSource settings;

	private static final String WIDGET_TYPE = "widget_type";
	private static final String UPDATE_TIME = "update_time";
	private static final String CATEGORY_ID = "category_id";
	private static final String FEED_ID = "feedId";

	private SharedPreferences sharedPreferences;

	private WidgetNewsSource() {
	}

	private WidgetNewsSource(Context c) {
		context = c;
		sharedPreferences = context.getSharedPreferences("default",
				Context.MODE_PRIVATE);
	}

	/**
	 * Creation is lazy and unsynchronized, and any context passed after the first call is ignored.
	 */
	public static WidgetNewsSource getInstance(Context context) {
		if (settings == null) {
			settings = new WidgetNewsSource(context);
		}
		return settings;
	}

	/**
	 * Builds a fresh settings object on each call; a widget with nothing stored gets type 2 and
	 * update time 0.
	 */
	public WidgetSettings getSettingsForWidgetId(int id) {
		WidgetSettings settings = new WidgetSettings();
		settings.setWidgetType(sharedPreferences.getInt(WIDGET_TYPE + id, 2));
		settings.setUpdateTime(sharedPreferences.getLong(UPDATE_TIME + id, 0L));
		settings.setfeedId(sharedPreferences.getString(FEED_ID + id, ""));
		return settings;
	}

	public void putSettingsForWidgetId(int id, WidgetSettings settings) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(WIDGET_TYPE + id, settings.getWidgetType());
		edit.putString(FEED_ID + id, settings.getfeedId());
		edit.putLong(UPDATE_TIME + id, settings.getUpdateTime());
		// commit writes synchronously on the calling thread, so the values can be read back as
		// soon as it returns.
		edit.commit();
	}

	/**
	 * Produces one flat list: for each category that has feeds, a header entry followed by one
	 * entry per feed. Categories with no feeds add nothing. For example, categories A with two
	 * feeds, B with none and C with one give header A, A1, A2, header C, C1.
	 */
	public ArrayList<FeedForConfiguration> getFeedsForConfiguration() {
		QueryBuilder qb = new QueryBuilder();
		qb.whereColumnEquals("enabled", 1);
		Category.CategoryBuilderOptions cbo = new Category.CategoryBuilderOptions();
		cbo.withTop(true);
		cbo.withFeeds(true);
		cbo.onlySocial(false);
		cbo.withoutFavorites(true);
		List<Category> categoriesList = Category.getCategories(context, cbo);
		ArrayList<FeedForConfiguration> resultlist = new ArrayList<FeedForConfiguration>();
		for (Category category : categoriesList) {
			if (!category.getFeedsList().isEmpty()) {
				FeedForConfiguration headerItem = createHeaderFeedForConfiguration(category);
				resultlist.add(headerItem);
				for (Feed item : category.getFeedsList()) {
					resultlist.add(createFeedForConfiguration(item));
				}
			}
		}
		return resultlist;
	}

	private FeedForConfiguration createFeedForConfiguration(Feed item) {
		FeedForConfiguration feed = new FeedForConfiguration();
		feed.setTitle(item.getTitle());
		feed.setfeedId(item.getId());
		feed.setCategoryId(item.getCategoryId());
		feed.setImageUrl(item.getIcon());
		feed.setDescription(item.getDescription());
		feed.setListType(FeedForConfiguration.ListTypes.TypeFeed);
		return feed;
	}

	/**
	 * A header only carries a title and the header list type; it has no feed id.
	 */
	private FeedForConfiguration createHeaderFeedForConfiguration(Category item) {
		FeedForConfiguration feed = new FeedForConfiguration();
		feed.setTitle(item.getTitle());
		feed.setListType(FeedForConfiguration.ListTypes.TypeHeader);
		return feed;
	}

	/**
	 * A stored id of "FEED_TOP" maps to the first feed of TopCategory, but only when
	 * RegionUtil.withTop allows it. Otherwise the id is looked up as a normal feed. The result is
	 * null when no feed is found.
	 */
	public PostCursor getPostsFromBaseByWidgetId(Context context, int mAppWidgetId) {
		WidgetSettings settings = getSettingsForWidgetId(mAppWidgetId);
		Feed widgetFeed;
		if (settings.getfeedId().equals("FEED_TOP")
				&& RegionUtil.withTop(context)) {
			widgetFeed = (Feed) new TopCategory(context).getFeedsList().get(0);
		} else {
			widgetFeed = Feed.getFeed(context.getApplicationContext(),
					settings.getfeedId());
		}
		PostCursor posts = null;
		if (widgetFeed != null) {
			posts = PostCursor.getPostsAnnounces(
					context.getApplicationContext(), widgetFeed);
		}
		return posts;
	}
	
	/**
	 * Looks the stored id up directly and has no "FEED_TOP" branch, unlike
	 * getPostsFromBaseByWidgetId.
	 */
	public Feed getFeedFromBaseByWidgetId(Context context, int mAppWidgetId) {
		WidgetSettings settings = getSettingsForWidgetId(mAppWidgetId);
		return Feed.getFeed(context.getApplicationContext(),	settings.getfeedId());
	}

}
