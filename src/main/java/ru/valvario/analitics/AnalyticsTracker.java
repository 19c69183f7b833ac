/*
 * Sends app analytics to both Flurry and Google Analytics through one shared instance. The Google
 * Tracker is created by dispatchOpenAndStart or startSession. trackPageView and the four-argument
 * trackEvent use it, so one of those two must run first. The id and context saved by start are
 * later used by stop to end the Flurry session.
 */
package ru.valvario.analitics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;
import java.util.Set;

public class AnalyticsTracker {

	private static String TAG = AnalyticsTracker.class.getSimpleName();

	private static AnalyticsTracker tracker;
	private Tracker mTrackerGoogle;

	private Context context;

	private String id;

	private AnalyticsTracker() {

	}

	public static AnalyticsTracker getInstance() {
		if (tracker == null) {
			tracker = new AnalyticsTracker();
		}
		return tracker;
	}

	/**
	 * Turns on automatic activity reports and replaces the Google tracker. It then logs the open
	 * event, ends the current Flurry session and starts a new one keyed by flurryId.
	 */
	public void dispatchOpenAndStart(Application context, String flurryId,
			String googleId) {
		GoogleAnalytics.getInstance(context).enableAutoActivityReports(context);
		mTrackerGoogle = GoogleAnalytics.getInstance(context).newTracker(
				googleId);
		FlurryAgent.onPageView();
		FlurryAgent.onEvent("/OpenAndroid");
		FlurryAgent.onEndSession(context);
		start(flurryId, context);
		FlurryAgent.onStartSession(context, flurryId);
	}

	/**
	 * Maps "male" to 1, "female" to 0 and any other string to -1; a null argument throws
	 * NullPointerException from the string switch.
	 */
	public void setGender(String sex) {
		switch (sex) {
		case "male":
			FlurryAgent.setGender((byte) 1);
			break;
		case "female":
			FlurryAgent.setGender((byte) 0);
			break;
		default:
			FlurryAgent.setGender((byte) -1);
			break;
		}
	}

	public void setAge(int age) {
		FlurryAgent.setAge(age);
	}

	/**
	 * Creates the tracker only once, so googleId is ignored after the first call.
	 */
	private Tracker getGoogleTracker(Context context, String googleId) {
		if (mTrackerGoogle == null) {
			mTrackerGoogle = GoogleAnalytics.getInstance(context).newTracker(
					googleId);
		}
		return mTrackerGoogle;
	}

	/**
	 * Starts a Flurry session and records id and context so that stop can end it later.
	 */
	public void dispatchRefreshWidgetAndStart(String id, Context context) {
		FlurryAgent.onStartSession(context, id);
		start(id, context);
	}

	public void start(String id, Context context) {
		this.id = id;
		this.context = context;
	}

	public void startSession(Activity context, String id, String googleId) {
		getGoogleTracker(context, googleId);
		GoogleAnalytics.getInstance(context).reportActivityStart(context);
		FlurryAgent.onStartSession(context, id);
	}

	/**
	 * Queued Google hits are dispatched before the Flurry session and the Google activity report
	 * are closed.
	 */
	public void endSession(Activity context) { 
		GoogleAnalytics.getInstance(context).dispatchLocalHits();
		FlurryAgent.onEndSession(context);
		GoogleAnalytics.getInstance(context).reportActivityStop(context);
	}

	public void trackPageView(String pageName) {
		mTrackerGoogle.setPage(pageName);
		mTrackerGoogle.setScreenName(pageName);
		mTrackerGoogle.send(new HitBuilders.ScreenViewBuilder().build());
		FlurryAgent.onPageView();
		FlurryAgent.onEvent(pageName);
	}

	/**
	 * Goes to Flurry only; a null params map sends the bare event.
	 */
	public void trackEvent(String actionName, Map<String, String> params) {
		if (params == null) {
			FlurryAgent.onEvent(actionName);
		} else {
			FlurryAgent.onEvent(actionName, params);
		}
	}

	public void dispatch() {
	}

	public void stop() {
		FlurryAgent.onEndSession(context);
	}

	/**
	 * Goes to Google only; each params entry becomes a custom dimension at its integer index.
	 */
	public void trackEvent(String category, String actionName, String label,
			Map<Integer, String> params) {
		HitBuilders.EventBuilder setLabel = new HitBuilders.EventBuilder()
				.setCategory(category).setAction(actionName).setLabel(label);
		if (params != null) {
			Set<Integer> keySet = params.keySet();
			for (Integer key : keySet) {
				setLabel.setCustomDimension(key, params.get(key));
			}
		}
		mTrackerGoogle.send(setLabel.build());
	}

}
