/*
 * Refreshes one widget's posts from the server. On a broadcast carrying a widget ID, it picks a
 * REST call from that widget's stored source type and ID and enqueues it. Any returned posts are
 * stored through the post DAO, and then a stop-update action is broadcast to AnewsWidgetProvider.
 * That broadcast follows success, an empty or unsuccessful response, and network failure alike, so
 * the provider hears back whenever a call was made.
 */
package anews.com.views.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import anews.com.App;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.SourceType;
import anews.com.preferences.ProfilePreferences;
import anews.com.preferences.WidgetPreferences;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnewsUpdateWidgetReceiver extends BroadcastReceiver {
    public AnewsUpdateWidgetReceiver() {
    }

    /*
    Get posts from server and insert them into the DB,
    when the request finishes - notify the widget provider
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        final int appId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        // A missing ID reads as 0, so only positive IDs are refreshed.
        if (appId > 0) {
            final int sourceId = WidgetPreferences.getInstance().getWidgetSourceId(appId);
            final SourceType sourceType;
            try {
                 // An unreadable source type deletes the widget ID and ends here without any call
                 // or broadcast.
                 sourceType = WidgetPreferences.getInstance().getWidgetSourceType(appId);
            } catch (ArrayIndexOutOfBoundsException e) {
                AppWidgetHost host = new AppWidgetHost(context, 0);
                host.deleteAppWidgetId(appId);
                return;
            }

            Call<ArrayList<PostData>> call = null;
            if (sourceType == SourceType.TOP) {
                // TOP ignores sourceId and uses the profile region, or the default region string
                // resource when that is empty.
                String region = ProfilePreferences.getInstance().getRegion();
                if (TextUtils.isEmpty(region)) {
                    region = App.getInstance().getResources().getString(R.string.user_region);
                }
                call = App.getInstance().getRestApi().getNewTopByRegion(region);
            } else if (sourceType == SourceType.FEED) {
                call = App.getInstance().getRestApi().getPostsByFeedId(sourceId);
            } else if (sourceType == SourceType.STREAM) {
                call = App.getInstance().getRestApi().getPostsByStreamId(sourceId);
            }

            // With no matching source type, no call is made and no stop-update broadcast is sent.
            if (call != null) {
                call.enqueue(new Callback<ArrayList<PostData>>() {
                    @Override
                    public void onResponse(Call<ArrayList<PostData>> call, Response<ArrayList<PostData>> response) {
                        // Posts are stored only when the response is successful and the body is
                        // non-null and non-empty.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().size() > 0) {
                                if (sourceType == SourceType.FEED) {
                                    DBHelperFactory.getHelper().getPostDataDao().
                                            addNewPostsFromFeed(response.body());
                                } else if (sourceType == SourceType.STREAM) {
                                    DBHelperFactory.getHelper().getPostDataDao().
                                            addNewPostsFromStream(response.body(), sourceId);
                                } else {
                                    DBHelperFactory.getHelper().getPostDataDao().
                                            addNewPostsFromTop(response.body());
                                }
                            }
                        }

                        // This runs in the Retrofit callback, after onReceive has already
                        // returned.
                        sendBroadCastMessage(context, appId);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<PostData>> call, Throwable t) {
                        sendBroadCastMessage(context, appId);
                    }
                });
            }
        }
    }

    private void sendBroadCastMessage(Context context, int appId) {
        Intent intent = new Intent(context, AnewsWidgetProvider.class);
        intent.setAction("anews.com.widget.stop.update");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);

        // The app widget ID is the request code, so each widget's stop-update intent is kept
        // apart.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appId, intent, App.getFlag());

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
