package ru.dormelor.bestru.utill;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.fragment.CatalogCategoriesFragment;
import ru.valvario.analitics.AnalyticsTracker;

/**
 * The app's analytics calls: pages, events and the user's age and gender, sent through
 * AnalyticsTracker (Flurry by event name, Google by category/action/label with custom dimensions).
 * The tracker's session is opened on first use; the app names no tracker ids.
 */
public class Analytics {

	/** Google custom dimension indexes of the params maps. */
	private static final int DIMENSION_REGION = 1;
	private static final int DIMENSION_CATEGORY = 2;
	private static final int DIMENSION_FEED = 3;
	private static final int DIMENSION_POST = 4;
	private static final int DIMENSION_PROVIDER = 5;

	private static final String[] DIMENSION_NAMES = { null, "region", "category", "feed", "post", "provider" };

	private static boolean sOpened;

	private static AnalyticsTracker tracker(Context context) {
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		synchronized (Analytics.class) {
			if (!sOpened) {
				sOpened = true;
				tracker.dispatchOpenAndStart((Application) context.getApplicationContext(), null, null);
			}
		}
		return tracker;
	}

	public static void start(Activity activity) {
		tracker(activity).startSession(activity, null, null);
	}

	public static void stop(Activity activity) {
		tracker(activity).endSession(activity);
	}

	public static void openPage(Context context, String pageName) {
		tracker(context).trackPageView(pageName);
	}

	public static void trackEvent(Context context, String eventName, String category, String action) {
		trackEvent(context, eventName, category, action, null, null);
	}

	/**
	 * Sends the event to Google (category, action, label, dimensions) and, when it has a name,
	 * to Flurry (name with the dimensions by name).
	 */
	public static void trackEvent(Context context, String eventName, String category, String action, String label,
			Map<Integer, String> params) {
		AnalyticsTracker tracker = tracker(context);
		if (eventName != null) {
			Map<String, String> flurryParams = null;
			if (params != null) {
				flurryParams = new HashMap<String, String>();
				for (Map.Entry<Integer, String> entry : params.entrySet()) {
					flurryParams.put(DIMENSION_NAMES[entry.getKey()], entry.getValue());
				}
			}
			tracker.trackEvent(eventName, flurryParams);
		}
		tracker.trackEvent(category, action, label, params);
	}

	public static void setAge(int age) {
		AnalyticsTracker.getInstance().setAge(age);
	}

	public static void setGender(User.Sex sex) {
		AnalyticsTracker.getInstance().setGender(sex == User.Sex.MALE ? "male" : (sex == User.Sex.FEMALE ? "female" : "unknown"));
	}

	/** The dimensions every event carries: the user's region. */
	public static Map<Integer, String> buildEmptyParams(Context context) {
		Map<Integer, String> params = new HashMap<Integer, String>();
		params.put(DIMENSION_REGION, User.getInstance(context).getRegion());
		return params;
	}

	public static Map<Integer, String> buildParamsForLogin(Context context, String providerName) {
		Map<Integer, String> params = buildEmptyParams(context);
		params.put(DIMENSION_PROVIDER, providerName);
		return params;
	}

	/** The feed opened in the announces list (null: the top). */
	public static Map<Integer, String> buildParamsForActiveCategory(Context context, Feed feed) {
		return buildParamsForFeedSelected(context, feed != null ? feed : Feed.getTopFeed(context));
	}

	public static Map<Integer, String> buildParamsForFeedSelected(Context context, Feed feed) {
		Map<Integer, String> params = buildEmptyParams(context);
		params.put(DIMENSION_CATEGORY, String.valueOf(feed.getCategoryId()));
		params.put(DIMENSION_FEED, feed.getTitle());
		return params;
	}

	public static Map<Integer, String> buildParamsForCategorySelected(Context context, CatalogCategoriesFragment.Item item) {
		Map<Integer, String> params = buildEmptyParams(context);
		params.put(DIMENSION_CATEGORY, item.category.getTitle());
		return params;
	}

	public static Map<Integer, String> buildParamsForPost(Context context, PostCursor post) {
		Map<Integer, String> params = buildEmptyParams(context);
		params.put(DIMENSION_CATEGORY, String.valueOf(post.getCategoryId()));
		params.put(DIMENSION_FEED, post.getSourceTitle());
		params.put(DIMENSION_POST, post.getId());
		return params;
	}

	public static Map<Integer, String> buildParamsForOpenWebsite(Context context, PostCursor post) {
		return buildParamsForPost(context, post);
	}

	/** The post the posts list stands on (the one shown at position). */
	public static Map<Integer, String> buildParamsForPostSelected(Context context, PostCursor posts, int position) {
		int current = posts.getPosition();
		posts.moveToPosition(position);
		Map<Integer, String> params = buildParamsForPost(context, posts);
		posts.moveToPosition(current);
		return params;
	}

	public static Map<Integer, String> buildParamsForPostReaded(Context context, PostCursor posts, int position) {
		return buildParamsForPostSelected(context, posts, position);
	}
}
