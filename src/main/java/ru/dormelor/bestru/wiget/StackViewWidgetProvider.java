package ru.dormelor.bestru.wiget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import anews.com.R;

import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.WidgetSettings;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.FullNewsActivity;

/**
 * Builds the stack widget, opens the tapped post, and manages the update alarms.
 */
public class StackViewWidgetProvider extends AppWidgetProvider {

    public static final String TAUCH_ACTION = "tauch_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no action makes this comparison throw a NullPointerException.
        if (intent.getAction().equals(TAUCH_ACTION)) {
            User user = User.getInstance(context);


            //Launch INT Activity
            Bundle extras = intent.getExtras();
            String post_id = extras.getString("post_id");
            String feed_id = extras.getString("feed_key");
            PostCursor post = PostCursor.getPost(context, post_id, feed_id);
            
            // Opens the post only for a signed-in user and a post still in the local store.
            if (user.isAuthInApp() &&  post != null) {
                Intent i = new Intent(context, FullNewsActivity.class);
                i.putExtra("extra_widget_feed", intent.getExtras());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; ++i) {
            RemoteViews rv = buildRemoteViews(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The widget id is in the data URI so each widget gets its own adapter intent.
     */
    public static RemoteViews buildRemoteViews(Context context, int widgetId) {


        // Instantiate a Remote View for the layout
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_stackwiget);

        // Prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(context, StackWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.stackView1, intent);
        // The empty view is displayed on the collection view if the collection view is empty
        remoteViews.setEmptyView(R.id.stackView1, R.id.stackWidgetEmptyView);

        // This section makes it possible for items to have individualized behavior.
        // It does this by setting up a pending intent template. Individuals items
        // of a collection cannot set up their own pending intents. Instead,
        // the collection as a whole sets up a pending intent template, and the items apply a
        // fill-intent to turn into distinct intents.
        Intent mainIntent = new Intent(context, StackViewWidgetProvider.class);
        mainIntent.setAction(StackViewWidgetProvider.TAUCH_ACTION);
        mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // This call updates the adapter intent, not mainIntent; the template uses request code 0
        // for all widgets, so FLAG_UPDATE_CURRENT leaves the last widget's id in the shared
        // extras.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.stackView1, toastPendingIntent);
        return remoteViews;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int cellWidth = getCellsForSize(minWidth);
        int cellHeight = getCellsForSize(minHeight);

        int appWidgetType=4;

        // One row means type 1; otherwise a 2 in either dimension gives 2, a 3 gives 3, else 4.
        if(cellHeight==1){
            appWidgetType=1;
        }else if(cellWidth==2 || cellHeight==2 ){
            appWidgetType=2;
        }else if(cellWidth==3 ||cellHeight==3){
            appWidgetType=3;
        }

        WidgetSettings settings = WidgetNewsSource.getInstance(context).getSettingsForWidgetId(appWidgetId);
        settings.setWidgetType(appWidgetType);
        WidgetNewsSource.getInstance(context).putSettingsForWidgetId(appWidgetId, settings);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stackView1);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
    /**
     * Cells for a size in dp, rounded down: n is the smallest value with 70n - 30 >= size, and the
     * result is n - 1, e.g. 110 → n=2, 1 cell; 180 → n=3, 2 cells.
     */
    private static int getCellsForSize(int size) {
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Intent intent= new Intent(context, UpdateWidgetReceiver.class);
        // Cancels the alarm of each deleted widget; request code and intent must match
        // initiateWidgetUpdateTimer.
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
            service.cancel(pendingIntent);
        }
        super.onDeleted(context, appWidgetIds);
    }

    public static void initiateWidgetUpdateTimer(Context context, int appWidgetId) {

        Intent intent = new Intent(context, UpdateWidgetReceiver.class);
        intent.putExtra("TIMER_ID", appWidgetId);
        WidgetSettings settings = WidgetNewsSource.getInstance(context).getSettingsForWidgetId(appWidgetId);
        long updateTime = settings.getUpdateTime();

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeats from now at the stored update interval; the RTC alarm does not wake the device.
        service.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), updateTime, pendingIntent);
    }
}
