/*
 * Supplies the rows of a stack widget for one widget id, using a post cursor and feed loaded from
 * WidgetNewsSource. Each row is a RemoteViews with the title, feed or source title, relative
 * publication time, optional image and a click fill-in intent. onDataSetChanged reloads on a
 * worker thread and waits for it, skipping the reload if the last one was less than ten seconds
 * ago. getCount and getViewAt read the cursor left in news, and onDestroy closes it.
 */
package ru.dormelor.bestru.wiget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import anews.com.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.WidgetSettings;
import ru.dormelor.bestru.utill.DateUtil;

class  StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * In milliseconds, since it is compared with System.currentTimeMillis().
     */
    private static final long UPDATE_TIME_LIMIT=10000;
    private WidgetNewsSource downloader;


    private PostCursor news;
    private Feed feed;
    private Context context;
    private int mAppWidgetId;

    private int mAppWidgetType;
    /**
     * Starts at 0, so the first onDataSetChanged always loads.
     */
    long lastGetting;


    public StackRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        downloader = WidgetNewsSource.getInstance(context);
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Overwritten by the stored widget settings on every onDataSetChanged.
        mAppWidgetType = intent.getExtras().getInt(StackWidgetService.EXTRA_APPWIDGET_TYPE);

    }

    // only first time
    @Override
    public void onCreate() {
        // Loads the data before the first getCount or getViewAt call.
        onDataSetChanged();
    }

    // called on last deletion
    @Override
    public void onDestroy() {
        if(news!=null){
            news.close();
        }
    }



    @Override
    public int getCount() {
        // Zero until a cursor has been loaded.
        return news != null ? news.getCount() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_wigetitem);
        // Positions beyond the cursor get an empty row from the bare layout.
        if(position<getCount() && news.getCount()>0){
            news.moveToPosition(position);

            // An empty title leaves the layout's own text in place.
            if(!news.getTitle().isEmpty()){
                rv.setTextViewText(R.id.widget_item_title, news.getTitle());
            }

            //Setup icon
            rv.setImageViewBitmap(R.id.widget_item_imageview, BitmapFactory.decodeResource(context.getResources(), R.drawable.actionbar_icon));

            //Feed Title
            if (feed != null) {
                rv.setTextViewText(R.id.widget_feed_title, feed.getTitle());
            } else {
                rv.setTextViewText(R.id.widget_feed_title, news.getSourceTitle());
            }

            //UpdateTime
            DateUtil date=new DateUtil(context);
            // Publication dates are in seconds; dateBack takes milliseconds.
            String dateBack = date.dateBack(news.getPublicationDate() * 1000L);
            rv.setTextViewText(R.id.widget_update_time,dateBack);

            rv.setViewVisibility(R.id.widget_progress, View.GONE);
            rv.setViewVisibility(R.id.widget_update_time, View.VISIBLE);
            // These defaults apply to widget types other than 1 to 3.
            int lines=7;
            float textSize=18;

            // Rows without an image get 3 points more. For example, type 2 gives 5 lines at 15, or
            // at 18 when imageUrl is empty.
            switch (mAppWidgetType){
                case 1:
                    lines=2;
                    textSize=12;
                    break;
                case 2:
                    lines=5;
                    textSize=15;
                    break;
                case 3:
                    lines=7;
                    textSize=16;
                    break;
            }
            String imageUrl = news.getImageUrl();
            if(imageUrl!=null && !imageUrl.equals("")){
                // The image loads synchronously, so this row is returned only after the fetch
                // completes.
                rv.setImageViewBitmap(R.id.image_view1, ImageLoader.getInstance().loadImageSync("http://img.news-app.example/media/"+imageUrl));
            }else{
                textSize+=3;
            }
            rv.setFloat(R.id.widget_item_title, "setTextSize", textSize);
            rv.setInt(R.id.widget_item_title, "setMaxLines", lines);
            //Next, we set a fill-intent which will be used to fill-in the pending intent template
            //which is set on the collection view in StackViewWidgetProvider.
            Bundle extras = new Bundle();
            extras.putString("feed_key", news.getfeedId());
            extras.putInt("category_key", news.getCategoryId());
            extras.putString("post_id", news.getId());

            Intent fillInIntent = new Intent();
            // The position as the action gives each row's fill-in intent a different action.
            fillInIntent.setAction( position+"");
            fillInIntent.putExtras(extras);
            // Only the image view is clickable. The fill-in merges these extras into the template
            // intent set by the provider.
            rv.setOnClickFillInIntent(R.id.image_view1, fillInIntent);
        }

        return rv;
    }




    @Override
    public RemoteViews getLoadingView() {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_wigetitem);
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, and hasStableIds reports them as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // Reloads posts and feed for the widget, at most once per UPDATE_TIME_LIMIT
    @Override
    public void onDataSetChanged() {
        // The join below makes the reload synchronous. The worker's writes to news, feed and
        // lastGetting are visible to the caller once it returns.
        final Context ctx=context;
        WidgetSettings settingsForWidget = WidgetNewsSource.getInstance(ctx).getSettingsForWidgetId(mAppWidgetId);
        mAppWidgetType=settingsForWidget.getWidgetType();

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The previous cursor is closed once it has been replaced.
                if(ctx!=null && lastGetting< System.currentTimeMillis()-UPDATE_TIME_LIMIT) {
                    PostCursor oldNews = news;
                    news = downloader.getPostsFromBaseByWidgetId(ctx, mAppWidgetId);
                    // The identity check keeps the cursor from being closed when the source
                    // returns the same instance again.
                    if(oldNews!=null && oldNews!=news){
                        oldNews.close();
                    }
                    feed = downloader.getFeedFromBaseByWidgetId(ctx, mAppWidgetId);
                    lastGetting=System.currentTimeMillis();
                }
            }
        };
        thread.start();
        try {
            // An interrupt is swallowed, and the old cursor and feed stay in use.
            thread.join();
        } catch (InterruptedException e) {

        }

    }
}
