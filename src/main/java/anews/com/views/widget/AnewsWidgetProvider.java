/*
 * Drives a home-screen news widget whose ViewFlipper is filled from AnewsRemoteViewsService and
 * whose buttons all broadcast back to this same provider. buildAppWidget is the one place the
 * RemoteViews are assembled, and every handler rebuilds from it before applying only the
 * visibility or flipper changes it needs and posting a full update. A refresh runs as a cycle.
 * ACTION_START_UPDATE shows a progress spinner and fires AnewsUpdateWidgetReceiver,
 * ACTION_STOP_UPDATE rebuilds the views and makes the list reload, and ACTION_ADAPTER_COUNT with a
 * positive count reveals the navigation and returns to the first item. Per-widget source and size
 * live in WidgetPreferences, and the periodic refresh alarms are keyed by the same app widget id.
 */
package anews.com.views.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import anews.com.App;
import anews.com.R;
import anews.com.model.news.dto.SourceData;
import anews.com.model.news.dto.SourceType;
import anews.com.preferences.WidgetPreferences;
import anews.com.utils.AppUtils;
import anews.com.views.main.MainActivity;

public class AnewsWidgetProvider extends AppWidgetProvider {

    /**
     * These action strings route broadcasts in onReceive. START and STOP are public, so they can
     * be sent from outside this class.
     */
    public static final String ACTION_START_UPDATE = "anews.com.widget.start.update";
    public static final String ACTION_STOP_UPDATE = "anews.com.widget.stop.update";
    private static final String ACTION_NEXT_CLICK = "anews.com.next.click";
    private static final String ACTION_PREVIOUS_CLICK = "anews.com.previous.click";
    public static final String ACTION_ADAPTER_CLICK = "anews.com.adapter.click";
    public static final String ACTION_ADAPTER_COUNT = "anews.com.adapter.count";
    /**
     * Despite the ACTION_ prefix, POST_ID is used as an extra key: onReceive reads the clicked
     * post's id under it from an adapter click.
     */
    public static final String ACTION_POST_ID = "post_id";
    public static final String ACTION_SOURCE = "source";

    /**
     * Builds a fresh layout wired for one widget id. The flipper's items come from
     * AnewsRemoteViewsService, and the item template, the previous and next arrows and the update
     * button each broadcast back to this provider with the same id. It sets no visibility, so
     * views start as the layout declares them.
     */
    public static RemoteViews buildAppWidget(Context context, int appWidgetId) {

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        Intent adapter = new Intent(context, AnewsRemoteViewsService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent.filterEquals ignores extras, so encoding the whole intent, widget id included,
        // into the data URI keeps each widget's adapter intent distinct. Without it, several
        // widgets could be served by one shared remote views factory.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        remoteView.setRemoteAdapter(R.id.view_flipper, adapter);
        remoteView.setEmptyView(R.id.view_flipper, R.id.empty_view);

        // Collection items cannot carry their own pending intents. Each item's fill-in intent is
        // merged into this template, so a tap arrives as ACTION_ADAPTER_CLICK with that item's
        // extras added.
        remoteView.setPendingIntentTemplate(R.id.view_flipper, getNavigationIntent(context, ACTION_ADAPTER_CLICK, appWidgetId));
        remoteView.setOnClickPendingIntent(R.id.text_view_previous,
                getNavigationIntent(context, ACTION_PREVIOUS_CLICK, appWidgetId));
        remoteView.setOnClickPendingIntent(R.id.text_view_next,
                getNavigationIntent(context, ACTION_NEXT_CLICK, appWidgetId));

        remoteView.setOnClickPendingIntent(R.id.image_view_update,
                getNavigationIntent(context, ACTION_START_UPDATE, appWidgetId));

        return remoteView;
    }

    protected static PendingIntent getNavigationIntent(Context context, String action, int appWidgetId) {
        final Intent intent = new Intent(context, AnewsWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the widget id, so the same action for two widgets yields two
        // separate pending intents instead of one being reused with the other widget's extras.
        // The list's template stays mutable, or Android 12+ drops the rows' fill-in extras.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, ACTION_ADAPTER_CLICK.equals(action)
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : App.getFlag());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // For every id the system asks to refresh, the views are rebuilt and the current size is
        // stored before the update is posted.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = buildAppWidget(context, appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            saveWidgetSize(appWidgetId, options);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Settings and the refresh alarm are cleared for each deleted widget.
        Intent updateIntent = new Intent(context, AnewsUpdateWidgetReceiver.class);
        // Must match the intent scheduled in configAlarmManager so the alarm is actually cancelled
        updateIntent.setAction(ACTION_START_UPDATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            WidgetPreferences.getInstance().removeSettingsById(appWidgetId);
            // Extras play no part in matching pending intents, so the missing widget-id extra does
            // not stop this from matching the alarm's intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, App.getFlag());
            alarmManager.cancel(pendingIntent);
        }

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // The last widget has been deleted
    }

    @Override
    public void onEnabled(Context context) {
        // The first widget has been added
    }

    /**
     * Handles navigation, update, item click and boot broadcasts for the widget
     *
     * @param context Context from which this was called
     * @param intent  Starter Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each widget action below reads getExtras() directly and expects it to be present; a
        // missing widget id extra reads as 0.
        if (ACTION_PREVIOUS_CLICK.equals(intent.getAction())) {
            onNavigate(context, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID),
                    R.id.text_view_previous);
        } else if (ACTION_NEXT_CLICK.equals(intent.getAction())) {
            onNavigate(context, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID),
                    R.id.text_view_next);
        } else if (ACTION_START_UPDATE.equals(intent.getAction())) {
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews = buildAppWidget(context, appWidgetId);
            // Swaps the refresh button for the spinner. This state stays until a later full
            // rebuild, such as ACTION_STOP_UPDATE, replaces the views.
            remoteViews.setViewVisibility(R.id.image_view_update, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_progress_update, View.VISIBLE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            Intent updateIntent = new Intent(context, AnewsUpdateWidgetReceiver.class);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // This intent has no action, unlike the alarm intent in configAlarmManager, so it is a
            // different pending intent even though it shares the widget id as request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, App.getFlag());
            try {
                // send() broadcasts at once. If the pending intent was cancelled, the failure is
                // only printed and the spinner stays shown.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

        } else if (ACTION_STOP_UPDATE.equals(intent.getAction())) {
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // A full update from a fresh build drops the spinner state set at start. Notifying the
            // flipper then makes the service query its items again.
            RemoteViews remoteViews = buildAppWidget(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.view_flipper);
        } else if (ACTION_ADAPTER_COUNT.equals(intent.getAction())) {
            final int count = intent.getIntExtra(ACTION_ADAPTER_COUNT, 0);
            // A count of 0, or a missing count extra, leaves the widget untouched.
            if (count > 0) {
                final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews remoteViews = buildAppWidget(context, appWidgetId);
                remoteViews.setViewVisibility(R.id.image_view_start_gradient, View.GONE);
                remoteViews.setViewVisibility(R.id.text_view_next, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.text_view_previous, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_progress_update, View.GONE);
                remoteViews.setViewVisibility(R.id.image_view_update, View.VISIBLE);
                // Returns the flipper to its first item, so navigation starts again from the top
                // of the newly loaded list.
                remoteViews.setDisplayedChild(R.id.view_flipper, 0);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        } else if (ACTION_ADAPTER_CLICK.equals(intent.getAction())) {
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The post id comes from the clicked item's fill-in intent merged into the template;
            // it reads as 0 if absent.
            final int postId = intent.getExtras().getInt(AnewsWidgetProvider.ACTION_POST_ID);
            int sourceId = WidgetPreferences.getInstance().getWidgetSourceId(appWidgetId);
            SourceType sourceType = null;
            try {
                // If the stored source type cannot be read, the widget id is released through a
                // host with id 0, and nothing is opened.
                sourceType = WidgetPreferences.getInstance().getWidgetSourceType(appWidgetId);
            } catch (final ArrayIndexOutOfBoundsException e) {
                final AppWidgetHost host = new AppWidgetHost(context, 0);
                int id = appWidgetId;
                host.deleteAppWidgetId(id);
                return;
            }
            SourceData sourceData = new SourceData(sourceType, sourceId);
            // These flags bring an existing MainActivity to the front instead of stacking a new
            // one. NEW_TASK is needed because the activity is started from a receiver context.
            Intent i = new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("extra_widget", sourceData);
            i.putExtra("announce_id", postId);
            context.startActivity(i);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Alarms do not survive a reboot, so the refresh alarm of every existing widget is
            // scheduled again.
            onUpdateAlarmManager(context);
        } else {
            // All other broadcasts, including the system's update, delete and options broadcasts,
            // go to the base class, which dispatches them to onUpdate, onDeleted and the other
            // callbacks.
            super.onReceive(context, intent);
        }
    }

    private void onUpdateAlarmManager(Context context) {
        int[] widgetsIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, AnewsWidgetProvider.class));
        for (int id :
                widgetsIds) {
            configAlarmManager(context, id);
        }
    }

    /**
     * Schedules a broadcast to AnewsUpdateWidgetReceiver that repeats every fifteen minutes,
     * starting now. ELAPSED_REALTIME does not wake the device, so an alarm that falls due during
     * sleep waits until the device wakes. Calling this again for the same id replaces the earlier
     * alarm, because the pending intent matches.
     */
    public static void configAlarmManager(Context context, int appWidgetId) {
        AppUtils.logE("onUpdateAlarmManager", "restored id: " + appWidgetId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AnewsUpdateWidgetReceiver.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setAction(ACTION_START_UPDATE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, App.getFlag());

        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
    }

    /**
     * Switches the shown item of the widget's ViewFlipper
     *
     * @param context  context
     * @param viewResId id of the clicked navigation view
     */
    protected void onNavigate(Context context, Integer appWidgetId, Integer viewResId) {
        // The full widget is rebuilt first, then only the previous and next ids move the flipper;
        // any other id posts the rebuilt views without moving it.
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = buildAppWidget(context, appWidgetId);
        if (viewResId == R.id.text_view_previous) {
            remoteViews.showPrevious(R.id.view_flipper);
        } else if (viewResId == R.id.text_view_next) {
            remoteViews.showNext(R.id.view_flipper);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The new size is stored first, then the views are rebuilt and the list is told to reload.
        saveWidgetSize(appWidgetId, newOptions);
        appWidgetManager.updateAppWidget(appWidgetId, AnewsWidgetProvider.buildAppWidget(context, appWidgetId));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.view_flipper);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Stores one width and one height per widget in WidgetPreferences. Portrait keeps the minimum
     * width and maximum height, while landscape keeps the maximum width and minimum height.
     */
    public static void saveWidgetSize(int appWidgetId, Bundle newOptions) {
        boolean isPortrait = App.getInstance().getResources().getBoolean(R.bool.is_portrait);
        AppWidgetProviderInfo widgetInfo = AppWidgetManager.getInstance(App.getInstance()).getAppWidgetInfo(appWidgetId);
        // Returns without saving when the id has no provider info.
        if (widgetInfo == null) return;
        int minWidth, maxWidth, minHeight, maxHeight;
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        } else {
            // When there are no options, the provider's declared minimums are used for both min
            // and max.
            minWidth = widgetInfo.minWidth;
            maxWidth = widgetInfo.minWidth;
            minHeight = widgetInfo.minHeight;
            maxHeight = widgetInfo.minHeight;
        }
        // Portrait uses min width and max height, landscape uses max width and min height
        if (!isPortrait) {
            // Take options 250 to 320 wide and 180 to 260 tall. Portrait saves 250 by 260, while
            // landscape saves 320 by 180.
            minWidth = maxWidth;
            maxHeight = minHeight;
        }
        WidgetPreferences.getInstance().saveWidgetSize(appWidgetId, minWidth, maxHeight);
    }
}
