/*
 * Base pager adapter that shows one feed's announces from a shared PostCursor, with a last page
 * for loading, end-of-list or refresh. initAdapter binds the adapter to a FeedItem and calls
 * setAnnounces, which queries posts on the database executor and swaps the cursor in on the main
 * thread, rebuilding every page. Subclasses read rows through getAnnounce, size text by the user's
 * font setting, and load images with the colour or grayscale display options. The last page
 * follows mFeedItem's state, and fakeLoading holds back real loads during an animated feed switch.
 */
package ru.dormelor.bestru.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.db.DBExecutor;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.adapter.items.FeedItem;
import ru.dormelor.bestru.ui.view.OPPPagerAdapter;
import ru.dormelor.bestru.utill.ImageUtil;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.Settings;

public abstract class AbsAnnouncePagerAdapter extends OPPPagerAdapter {

    private static final String TAG = AbsAnnouncePagerAdapter.class.getSimpleName();
    public static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    protected final LayoutInflater mInflater;
    protected final DisplayImageOptions mImageLoadOptionsAnnounce;
    protected final DisplayImageOptions mImageLoadOptionsAnnounceGrey;
    /**
     * Cursor for the current feed, replaced on the main thread in setAnnounces and positioned by
     * getAnnounce, so every reader shares one row pointer.
     */
    protected volatile PostCursor mAnnouncesList;
    protected volatile FeedItem mFeedItem;
    protected static ImageLoader imageLoader;
    protected Settings mSettings;
    public Feed mFeedElement;

    protected Activity mContext;
    private Handler mHandler;
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    protected boolean imageMustBeShowed = true;
    /**
     * True from the start of an animated feed switch until its cursor arrives; while set, the last
     * page shows the loader without starting a real load.
     */
    protected volatile AtomicBoolean fakeLoading = new AtomicBoolean(false);
    public AbsAnnouncePagerAdapter(FragmentActivity context, Category cat, Feed feed, int coutVisiblePages) {
        super(coutVisiblePages);
        this.mContext = context;
        this.mFeedElement = feed;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every constructor reassigns the static field, but getInstance returns the library
        // singleton, so all adapters share one loader.
        imageLoader = ImageLoader.getInstance();
        mSettings = new Settings(context);
        final int speedAnim = context.getResources().getInteger(R.integer.animation_image_loader);
        // Announce images are cached on disk and in memory, decoded as RGB_565 and downsampled by
        // powers of two to save memory. no_photo is shown while loading and for an empty URI.
        mImageLoadOptionsAnnounce =
                new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheOnDisc(true)
                        .cacheInMemory(true)
                        .showImageForEmptyUri(R.drawable.no_photo)
                        .showStubImage(R.drawable.no_photo)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .displayer(new FadeInBitmapDisplayer(speedAnim))
                        .displayer(new SimpleBitmapDisplayer())
                        .build();
        // The same settings with an extra grayscale pass on each loaded bitmap.
        mImageLoadOptionsAnnounceGrey =
                new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheOnDisc(true)
                        .cacheInMemory(true)
                        .showImageForEmptyUri(R.drawable.no_photo)
                        .showStubImage(R.drawable.no_photo)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .displayer(new FadeInBitmapDisplayer(speedAnim))
                        .displayer(new SimpleBitmapDisplayer())
                        .postProcessor(new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                Bitmap b = bitmap;
                                // If the grayscale copy runs out of memory, the colour bitmap is
                                // shown instead of the load failing.
                                try {
                                    b = ImageUtil.toGrayscale(bitmap);
                                } catch (OutOfMemoryError ooome) {
                                    // keep the original bitmap
                                }
                                return b;
                            }
                        })
                        .build();
        mHandler = new Handler();
    }

    protected int getFontSize() {
        int scaleTitleSizeDefault = (int) mContext.getResources().getDimension(R.dimen.announce_elem_text_title_size);
        return calcSize(scaleTitleSizeDefault);
    }

    protected int getDescriptionFontSize() {
        int scaleTitleSizeDefault = (int) mContext.getResources().getDimension(R.dimen.announce_elem_text_description_size);
        return calcSize(scaleTitleSizeDefault);
    }

    /**
     * Adjusts a pixel size by 2sp, converted to pixels for the current display: font setting 2
     * keeps the size, 3 adds the offset, any other value subtracts it. Example: a 40px default
     * with 2sp = 6px gives 40 for setting 2, 46 for 3 and 34 for 1.
     */
    private int calcSize(int scaleTitleSizeDefault) {
        Settings mSettings = new Settings(mContext);
        int scaleTextSizeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, mContext.getResources().getDisplayMetrics());
        int newsFontSizeType = mSettings.getFontSize();
        switch (newsFontSizeType) {
            case 2:
                break;
            case 3:
                scaleTitleSizeDefault += scaleTextSizeOffset;
                break;
            default:
                scaleTitleSizeDefault -= scaleTextSizeOffset;
                break;
        }
        return scaleTitleSizeDefault;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    public boolean isOddDoubleItems() {
        return false;
    }

    public void setFeedElement(Feed feedElement) {
        this.mFeedElement = feedElement;
    }

    public Feed getFeed() {
        return mFeedElement;
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {

        return view == (View) o;
    }

    /**
     * Returns the shared cursor moved to index. It returns null when no cursor is loaded or the
     * index lies outside 0..count-1. The cursor object is shared, so a caller must read its row
     * before the next call moves it.
     */
    public PostCursor getAnnounce(int index) {
        PostCursor announceEl = mAnnouncesList;
        if (announceEl != null && (index >= 0) && (index < announceEl.getCount())) {
            announceEl.moveToPosition(index);
        } else {
            announceEl = null;
        }
        return announceEl;
    }

    /**
     * show=true swaps the animated preloader for the date views; show=false hides them and
     * restarts the preloader. dateBackImage may be null, but imgLoading and dateBackTv may not.
     */
    protected void showDateBack(boolean show, ImageView imgLoading, TextView dateBackTv, ImageView dateBackImage) {
        if (show) {
            // setBackground exists only from Jelly Bean on, so older releases use the deprecated
            // setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imgLoading.setBackgroundDrawable(null);
            } else {
                imgLoading.setBackground(null);
            }
            imgLoading.setVisibility(View.GONE);
            if(dateBackImage!=null) {
                dateBackImage.setVisibility(View.VISIBLE);
            }
            dateBackTv.setVisibility(View.VISIBLE);
        } else {
            imgLoading.setVisibility(View.VISIBLE);
            dateBackTv.setVisibility(View.GONE);
            if(dateBackImage!=null) {
                dateBackImage.setVisibility(View.GONE);
            }
            imgLoading.setBackgroundResource(R.drawable.preloader_feed);
            AnimationDrawable categoryAnim = (AnimationDrawable) imgLoading.getBackground();
            categoryAnim.start();
        }
    }


    /**
     * Draws the last page for a loading state. State 1 shows the animated loader and may start a
     * load, 2 shows the end-of-list text, and 3 shows a refresh button that re-enters state 1. Any
     * other value, or a null among the first three views, leaves the page untouched.
     */
    protected void initLastPage(int loadingState, final ImageView loadingImg, final TextView textFinish, final ImageView refresh, final RelativeLayout imgLoadingBg) {
        if(loadingImg != null && textFinish != null && refresh != null){

            switch (loadingState) {
                case 1:
                    loadingImg.setBackgroundResource(R.drawable.preloader);
                    final AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImg.getBackground();
                    // The restart is posted to the view so it runs once the view is laid out; an
                    // AnimationDrawable started earlier may not animate.
                    loadingImg.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingAnimation.stop();
                            loadingAnimation.start();
                        }
                    });
                    textFinish.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                    imgLoadingBg.setVisibility(View.VISIBLE);

                    // A load starts only when no animated switch is pending and mFeedItem is not
                    // already loading, so rebinding this page during a request does not start a
                    // second one.
                    if(!fakeLoading.get() && !mFeedItem.isLoading()) {
                        if(getFeed().getId().equals("FEED_TOP")) {
                            String logMSG = "loadPostsForFeedFromWeb top";
                            L.d(logMSG);
                        }

                        Feed feed = mFeedItem.getFeed();
                        // A feed whose category id is -5 never loads more; the page is redrawn in
                        // state 2 instead.
                        if(feed != null && feed.getCategoryId().intValue() == -5) {
                            initLastPage(2, loadingImg, textFinish, refresh, imgLoadingBg);
                        } else {
                            mFeedItem.startLoad();
                        }
                    }
                    break;
                case 2:
                    textFinish.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                    imgLoadingBg.setVisibility(View.GONE);
                    break;
                case 3:
                    textFinish.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                    imgLoadingBg.setVisibility(View.GONE);
                    // Tapping refresh goes back to state 1, which can start a new load.
                    refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initLastPage(1, loadingImg, textFinish, refresh, imgLoadingBg);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Finds the last-page views in convertView and draws them for mFeedItem's current state.
     */
    protected void initLoadingPage ( View convertView){
        ImageView loadingImg = (ImageView) convertView.findViewById(R.id.imgLoading);
        TextView textFinish = (TextView) convertView.findViewById(R.id.textEndAnnounces);
        ImageView refresh = (ImageView) convertView.findViewById(R.id.btnRefresh);
        RelativeLayout imgLoadingBg = (RelativeLayout) convertView.findViewById(R.id.imgLoadingBg);
        int state = mFeedItem.getState();
        initLastPage(state, loadingImg, textFinish, refresh, imgLoadingBg);
    }

    /**
     * Detaches the page listener and, if needAnim is set, shows the fake-loading state at once. It
     * then queries on the DB executor: favorites for the favorites feed, age-filtered posts when
     * mFeedItem shows only old items, otherwise the feed's announces.
     */
    public void setAnnounces(final Feed feed, final View pager, boolean needAnim) {
        mFeedItem.getPager().setOnPageChangeListener(null);
        if(needAnim) {
            fakeLoading.set(true);
            notifyDataSetChanged();
        }
        DBExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The feed is compared before the query and again on the main thread, so a result
                // for a feed the user has already left is never installed.
                if(mFeedItem.getFeed().equals(feed)) {
                    final PostCursor cursor;
                    if (feed.getId().equals("favorites_feed")) {
                        cursor = PostCursor.getFavoritesPosts(mContext);
                    } else {
                        if (mFeedItem.isShowOnlyOldAge()) {
                            cursor = PostCursor.getWithAgePosts(mContext, feed, 0);
                        } else {
                            cursor = PostCursor.getPostsAnnounces(mContext, feed);
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFeedItem.getFeed().equals(feed)) {
                                fakeLoading.set(false);
                                // The old cursor is closed on the main thread right before the new
                                // one takes its place, so no page reads a closed cursor while the
                                // query runs.
                                closeCursor();
                                mAnnouncesList = cursor;
                                notifyDataSetChanged();
                                // The listener is reattached after the rebuild, and the saved
                                // position is restored without a scroll animation.
                                mFeedItem.getPager().setOnPageChangeListener(mFeedItem);
                                mFeedItem.getPager().setCurrentItem(mFeedItem.getCurrentPosition(), false);
                            } else if (cursor != null && cursor.getWrappedCursor() != null) {
                                cursor.close();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Debug helper: logs the title and new flag of FEED_TOP posts, first those marked new, then
     * the rest, each in ascending position.
     */
    public static void logTop(Context context) {
        QueryBuilder query = new QueryBuilder();
        Cursor c = context.getContentResolver().query(DBProvider.CONTENT_URI_POST, new String[]{"title", "support_table_is_new", "position"}, "feedId" + "='FEED_TOP' AND support_table_is_new ='1'", null, "position" + " ASC ");
        PostCursor cursor = new PostCursor(c);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            Log.d("123", "isNew " + cursor.isNew());
            Log.d("123", "isNew " + cursor.getTitle());
            cursor.moveToNext();
        }
        cursor.close();
        query = new QueryBuilder();
        c = context.getContentResolver().query(DBProvider.CONTENT_URI_POST, new String[]{"title", "support_table_is_new", "position"}, "feedId" + "='FEED_TOP' AND support_table_is_new ='0'", null, "position" + " ASC ");
        cursor = new PostCursor(c);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            Log.d("123", "isNew " + cursor.isNew());
            Log.d("123", "isNew " + cursor.getTitle());
            cursor.moveToNext();
        }
        cursor.close();
    }


    /**
     * Null entries are skipped, so optional views can be passed without checks.
     */
    protected void setOnClickToViews(final View.OnClickListener listener, View... views){
        for(View v : views) {
            if(v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public boolean isShowedImage() {
        return imageMustBeShowed;
    }

    public void setShowedImage(boolean hasImage) {
        this.imageMustBeShowed = hasImage;
    }

    /**
     * On the first call mFeedItem is taken over directly. If the incoming item does not contain
     * the current feed, it replaces mFeedItem and the load runs with the fake-loading animation.
     * Otherwise the incoming item's feed is reloaded without animation.
     */
    public void initAdapter(FeedItem feedItem, boolean needAnim) {
        boolean equalFeedItem = false;
        if(mFeedItem == null) {
            mFeedItem =feedItem;
            setFeedElement(feedItem.getFeed());
        }
        if(!feedItem.contains(mFeedItem.getFeed())) {
            equalFeedItem = true;
            setFeedElement(feedItem.getFeed());
            mFeedItem =feedItem;
        }
        setAnnounces(feedItem.getFeed(), feedItem.getPager(), equalFeedItem);
    }

    /**
     * Closes only when a wrapped cursor exists; the field still points at the closed cursor until
     * setAnnounces assigns a new one.
     */
    public void closeCursor() {
        PostCursor announceEl = mAnnouncesList;
        if(announceEl != null && announceEl.getWrappedCursor() != null) {
            announceEl.close();
        }
    }
}
