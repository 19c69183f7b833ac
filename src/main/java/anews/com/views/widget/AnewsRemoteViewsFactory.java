/*
 * Supplies the rows of a collection app widget from the local database. For the widget ID in the
 * launching intent, it reads the stored size and source, opens a cursor on each data change, and
 * reports the row count to AnewsWidgetProvider by broadcast. Each row reads the post at its cursor
 * position and loads its image synchronously with Glide. The image is then cropped with rounded
 * corners, and the title, age and feed text are set along with a fill-in click intent. The cursor
 * belongs to this class and is closed before each reload and in onDestroy.
 */
package anews.com.views.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import anews.com.App;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.SourceType;
import anews.com.preferences.WidgetPreferences;
import anews.com.utils.AppUtils;
import anews.com.utils.DateUtil;
import anews.com.utils.span.SpannedStringBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.util.concurrent.ExecutionException;

public class AnewsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context mContext;
    /**
     * INVALID_APPWIDGET_ID when the intent has none; it is the key for every preference lookup and
     * the request code of the count broadcast.
     */
    private int mAppWidgetId;
    /**
     * Null until onDataSetChanged, and null again if the source lookup fails or matches no type.
     */
    private Cursor mCursor;
    /**
     * Stored widget size, re-read on every data change; a value of 0 or less in either dimension
     * skips the image.
     */
    private int mWidgetWidth;
    private int mWidgetHeight;

    public AnewsRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        updateWidgetSize();
    }

    private void updateWidgetSize() {
        mWidgetHeight = WidgetPreferences.getInstance().getWidgetHeight(mAppWidgetId);
        mWidgetWidth = WidgetPreferences.getInstance().getWidgetWidth(mAppWidgetId);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // The previous cursor is closed before a new one is picked; if no branch below matches,
        // mCursor stays null.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        updateWidgetSize();
        SourceType sourceType;
        int sourceId;

        try {
            // If reading the source type throws ArrayIndexOutOfBoundsException, the widget ID is
            // deleted and the method returns with mCursor null and no count broadcast.
            sourceType = WidgetPreferences.getInstance().getWidgetSourceType(mAppWidgetId);
        } catch (ArrayIndexOutOfBoundsException e) {
            AppWidgetHost host = new AppWidgetHost(mContext, 0);
            host.deleteAppWidgetId(mAppWidgetId);
            return;
        }

        sourceId = WidgetPreferences.getInstance().getWidgetSourceId(mAppWidgetId);
        // TOP ignores sourceId and always passes 0.
        if (sourceType == SourceType.TOP) {
            mCursor = DBHelperFactory.getHelper().
                    getTopPostsIdsDao().getCursorForWidget(0);
        } else if (sourceType == SourceType.FEED) {
            mCursor = DBHelperFactory.getHelper().getFeedPostsIds().getCursorForWidget(sourceId);
        } else if (sourceType == SourceType.STREAM) {
            mCursor = DBHelperFactory.getHelper().getStreamPostsIds().getCursorForWidget(sourceId);
        }
        // Tells AnewsWidgetProvider how many rows the cursor holds, or 0 with no cursor. The
        // widget ID is the request code, so each widget gets its own PendingIntent.
        Intent intent = new Intent(mContext, AnewsWidgetProvider.class);
        intent.setAction("anews.com.adapter.count");
        intent.putExtra("anews.com.adapter.count", mCursor != null ? mCursor.getCount() : 0);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, intent, App.getFlag());
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public int getCount() {
        if (mCursor == null) {
            return 0;
        }

        //Report at least ten rows
        if (mCursor.getCount() > 10) {
            return mCursor.getCount();
        }
        // For example, a 3-row cursor reports 10, and positions 3 to 9 get null from getViewAt
        // because moveToPosition fails.
        return 10;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Returns null for an invalid position, a missing cursor, or a position past the last row.
        if (position == AdapterView.INVALID_POSITION || mCursor == null || !mCursor.moveToPosition(position)) {
            return null;
        }

        PostData post = PostData.createPostFromAnnouncesCursor(mCursor);

        RemoteViews itemView = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_flipper_list_item);

        Bitmap bitmap = null;
        // An image is fetched only when getImg is non-empty, but the URL loaded is
        // getImageUrlOriginal. get() blocks this thread until Glide finishes, and a failure leaves
        // bitmap null.
        if (!TextUtils.isEmpty(post.getImg())) {
            FutureTarget<Bitmap> futureTarget = Glide.with(mContext)
                    .asBitmap()
                    .load(post.getImageUrlOriginal())
                    .submit();

            try {
                bitmap = futureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Missing or failed images fall back to the placeholder drawable.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_widget_place_holder);
        }

        // If any size is zero, the image view keeps whatever the layout defines. The corner radius
        // 4 and the stored width and height are each passed through AppUtils.dpToPxT.
        if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0 && mWidgetWidth > 0 && mWidgetHeight > 0) {
            itemView.setImageViewBitmap(R.id.image_view,
                    getRoundedCornerBitmap(bitmap, (int)AppUtils.dpToPxT(4), (int)AppUtils.dpToPxT(mWidgetWidth), (int)AppUtils.dpToPxT(mWidgetHeight)));
        }

        itemView.setTextViewText(R.id.text_view_title, post.getTitle());

        SpannedStringBuilder stringBuilder = new SpannedStringBuilder(mContext);
        stringBuilder.setTextColor(mContext.getResources().getColor(R.color.white));
        // The stored timestamp is multiplied by 1000 before DateUtil.dateBack formats it.
        stringBuilder.append(DateUtil.dateBack(post.getTimeStamp() * 1000L));
        stringBuilder.append("  \u2022  ");
        stringBuilder.setTextColor(mContext.getResources().getColor(R.color.announce_text_source_dark));
        stringBuilder.append(post.getFeedTitle());

        itemView.setTextViewText(R.id.text_view_source, stringBuilder.build());

        loadItemOnClickExtras(itemView, post);
        AppUtils.logE("Position", "p: " + position);
        return itemView;
    }

    private void loadItemOnClickExtras(RemoteViews view, PostData data) {
        Intent fillInIntent = new Intent();
        // Only the image view carries this fill-in intent; its action, widget ID and post ID are
        // merged into the collection's pending intent template on tap.
        fillInIntent.setAction("anews.com.adapter.click");
        fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        fillInIntent.putExtra("post_id", data.getId());

        view.setOnClickFillInIntent(R.id.image_view, fillInIntent);
    }

    /**
     * Center-crops the bitmap to width by height with ThumbnailUtils, then returns a new ARGB_8888
     * bitmap whose corners, of radius pixels, are transparent. For example, a 1200x800 image with
     * width 300, height 150 and pixels 8 gives a 300x150 bitmap with 8-pixel rounded corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, int width, int height) {
        Bitmap output = ThumbnailUtils.extractThumbnail(bitmap,  width, height);

        // The parameter is reused to hold the blank output that the canvas draws into.
        bitmap = Bitmap.createBitmap(
                output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only this color's full alpha matters, because the rounded rect serves as an opaque mask.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps thumbnail pixels only where the rounded rect was drawn, so the corners stay
        // clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rect, rect, paint);

        return bitmap;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
