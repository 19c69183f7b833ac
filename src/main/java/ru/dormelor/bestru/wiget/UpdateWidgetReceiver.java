/*
 * Refreshes one home-screen widget when a broadcast carrying its id arrives: it reads the feed
 * saved for that widget, asks DataManagerService to run operation 9 with a fresh reply action, and
 * waits on LocalBroadcastManager for the answer. When the reply comes, the inner receiver
 * unregisters itself, checks that the widget still exists and rebuilds its views. The appWidgetId
 * field is shared state: onReceive sets it, and both the reply handler and isWidgetAlive read it
 * later.
 */
package ru.dormelor.bestru.wiget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import anews.com.R;

import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.data.Feed;

public class UpdateWidgetReceiver extends BroadcastReceiver {

	public static final String TIMER_ID = "TIMER_ID";
	private int appWidgetId;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra falls back to widget id 0.
		appWidgetId = intent.getIntExtra(TIMER_ID, 0);
		loadCategory(context);
	}

	private void loadCategory(Context context) {
		WidgetNewsSource.getInstance(context).getSettingsForWidgetId(appWidgetId);
		// The current time in milliseconds names the reply action; the filter and the outgoing
		// intent use the same string, so the reply is routed back here.
		String broadcastName = String.valueOf(System.currentTimeMillis());
		// The receiver must be registered before the operation is sent, or a fast reply could
		// arrive with nobody listening. It is unregistered when the reply arrives.
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver,
				new IntentFilter(broadcastName));
		WidgetNewsSource instance = WidgetNewsSource.getInstance(context);
		Feed feed = instance.getFeedFromBaseByWidgetId(context, appWidgetId);
		Intent intent = new Intent(broadcastName);
		intent.putExtra("PRELOAD", true);
		// The feed is null when nothing is stored for this widget, and then the intent goes out
		// without a FEED extra.
		if (feed!=null) {
			intent.putExtra("FEED", feed);
		}
		intent.putExtra("PRELOAD", true);
		// The code 9 here must match the case in mReceiver, which only acts on replies whose
		// INTENT_OPERATION is 9.
		DataManagerService.sendOperation(context, 9, broadcastName, intent);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Replies without the extra read as -1, match no case, and leave the receiver
			// registered.
			int operationType = intent.getIntExtra(
					"INTENT_OPERATION", -1);
			switch (operationType) {
			case 9:
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				// The widget may have been removed while the operation ran, so views are only
				// pushed for an id the manager still lists.
				if (isWidgetAlive(context)) {
					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(context);
					appWidgetManager.updateAppWidget(appWidgetId,
							StackViewWidgetProvider.buildRemoteViews(context,
									appWidgetId));
					appWidgetManager.notifyAppWidgetViewDataChanged(
							appWidgetId, R.id.stackView1);
				}
				break;
			}
		}
	};

	/**
	 * Returns true only if appWidgetId is among the ids currently bound to
	 * StackViewWidgetProvider, so an empty id list gives false.
	 */
	private boolean isWidgetAlive(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName widgetCompName = new ComponentName(context,
				StackViewWidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetCompName);
		for (int id : appWidgetIds) {
			if (id == appWidgetId) {
				return true;
			}
		}
		return false;
	}

}
