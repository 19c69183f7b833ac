/*
 * Shows a flat list of news announces in a view pager, two announces per page. Subclasses build
 * pages in instantiateItem, and destroyItem hands finished pages to a soft-reference cache so they
 * can be reused. The loader image, the content group, the end-of-news text and the refresh button
 * come from whichever page was bound last through initLoading. setInnerState then switches which
 * of those views is visible and, on entering the loading state, asks the listener for more data.
 * setAnnounces appends to the list and rebuilds every page.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.IAnounceElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.ui.view.OPPPagerAdapter;
import ru.dormelor.bestru.ui.view.OPPViewPager;

/**
 * Keeps the captcha flag that subclasses read when they decide whether a page is a captcha page.
 */
public abstract class AbsAnouncePagerAdapter extends OPPPagerAdapter implements IVkNeedCaptcha {

    public static final String TAG = AbsAnouncePagerAdapter.class.getSimpleName();

    /**
     * Состояние, при котором показывается надпись об окончании новостей
     */
    public static final int STATE_END_ANNOUNCES = 2;

    /**
     * Состояние, при котором показывается кнопка обновления
     */
    public static final int STATE_NO_INTERNET = 3;

    /**
     * Состояние при котором необходиом показать новости
     */
    protected static final int STATE_SHOW_ANNOUNCES = 0;

    /**
     * Состояние при котором необходиом показать лоадер
     */
    public static final int STATE_SHOW_LOADING = 1;

    /**
     * Инстанс индикатора загрузки
     */
    private ImageView loadingImg;

    /**
     * Анимация для показа лоадера
     */
    private AnimationDrawable loadingAnimation;

    /**
     * Инстанс вьюхи для показа новостей
     */
    private ViewGroup commonGroup;

    /**
     * Инстанс вью с текстом об окончании загрузки
     */
    private TextView textFinish;

    /**
     * Инстанс кнопки для обновления новостей
     */
    private Button refresh;

    /**
     * Слушатель для кнопки обновления
     */
    protected View.OnClickListener onRefreshButtonClickListener;

    /**
     * Текущее состояние
     * STATE_END_ANNOUNCES - 2
     * STATE_NO_INTERNET - 3 (не интернет, кнопка со слушателем)
     */
    private int innerState = STATE_SHOW_LOADING;

    /**
     * Called only when setInnerState enters STATE_SHOW_LOADING. It receives the category, the feed
     * and the number of announces loaded so far.
     */
    private OnStartLoadAnnouncesListener onStartLoadListener;

    /**
     * Stored only through setState, separately from innerState. AnouncePagerAdapter applies this
     * value to the final page instead of showing announces there.
     */
    private int state = STATE_SHOW_LOADING;

    /**
     * Shared image loader
     */
    protected static ImageLoader imageLoader;

    /**
     * Avatar options have no stub image, so the view stays empty (reset before loading) until the
     * bitmap arrives.
     */
    protected final DisplayImageOptions mImageLoadOptionsAvatar;
    /**
     * Shows the no_photo drawable for an empty URI and while the image loads, then fades in the
     * real bitmap.
     */
    protected final DisplayImageOptions mImageLoadOptionsAnounce;

    /**
     * Layout inflater used on fly
     */
    protected final LayoutInflater mInflater;

    /**
     * Vk captcha item flag
     */
    protected boolean mVkIsNeedCaptchaItem;

    /**
     * DataValid flag
     */
    protected boolean mDataValid;

    /**
     * RowIDColumn stub
     */
    protected int mRowIDColumn;

    /**
     * Only read by isOddDoubleItems; nothing in this class changes it from false.
     */
    protected boolean mOddItems = false;

    /**
     * Page p shows the entries at indices 2p and 2p+1, so the list order decides how announces
     * pair up.
     */
    protected final ArrayList<IAnounceElement> mAnnouncesList = new ArrayList<IAnounceElement>();

    protected ICategoryElement mCategory;

    protected FeedElement mFeedElement;

    protected SparseIntArray mItemPositions;

    //Keeps recycled pages
    private ArrayList<SoftReference<View>> pageCache;

    //Pool size.
    private int countVisiblePages;

    private Context mContext;

    /**
     * The page cache never holds more than countVisiblePages entries; addToCache enforces that
     * limit.
     */
    public AbsAnouncePagerAdapter(Context context, ICategoryElement cat, FeedElement feed, int countVisiblePages) {
        super(countVisiblePages);
        this.countVisiblePages = countVisiblePages;
        // The argument only sets the initial capacity. The size limit is checked in addToCache.
        pageCache = new ArrayList<SoftReference<View>>(countVisiblePages); //prepare links cache

        mContext = context;
        mCategory = cat;
        mFeedElement = feed;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Create global ImageLoader
        imageLoader = ImageLoader.getInstance();

        // Integer resource used as the fade-in duration for both option sets.
        int speedAnim = context.getResources().getInteger(R.integer.animation_image_loader);
        mImageLoadOptionsAvatar = new DisplayImageOptions.Builder().resetViewBeforeLoading()
                .cacheOnDisc()
                .cacheInMemory()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new FadeInBitmapDisplayer(speedAnim))
                .build();

        mImageLoadOptionsAnounce = new DisplayImageOptions.Builder().resetViewBeforeLoading()
                .cacheOnDisc()
                .cacheInMemory()
                .showImageForEmptyUri(R.drawable.no_photo)
                .showStubImage(R.drawable.no_photo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new FadeInBitmapDisplayer(speedAnim))
                .build();

    }

    /**
     * Stores the page the pager reports as current; getCurrentItem returns null until the first
     * call.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        this.currentItem = (View)object;
    }

    private View currentItem;

    public View getCurrentItem() {
        return currentItem;
    }

    /**
     * {@inheritDoc}.
     *
     * @see ru.dormelor.bestru.ui.adapter.IVkNeedCaptcha#setVkNeedCaptchaItem(boolean)
     */
    @Override
    public void setVkNeedCaptchaItem(boolean isNeed) {
        mVkIsNeedCaptchaItem = isNeed;
    }

    /**
     * Because every page counts as removed, notifyDataSetChanged sends all pages through
     * destroyItem into the cache and then back through instantiateItem.
     */
    @Override
    public int getItemPosition(Object object) {
        // -2: the item is treated as no longer present, so every page gets re-created
        return -2;
    }

    /**
     * Getter
     *
     * @return odd items flag
     */
    public boolean isOddDoubleItems() {
        return mOddItems;
    }

    /**
     * Setter
     *
     * @param cat
     */
    public void setCategory(ICategoryElement cat) {
        mCategory = cat;
    }

    /**
     * Setter
     *
     * @param feed
     */
    public void setFeedElement(FeedElement feed) {
        mFeedElement = feed;
    }

    /**
     * Getter
     *
     * @return current category
     */
    public ICategoryElement getCategory() {
        return mCategory;
    }

    /**
     * Getter
     *
     * @return current feed
     */
    public FeedElement getFeed() {
        return mFeedElement;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object, so the match is by identity.
        return view == ((View)object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to read and does nothing.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startUpdate(View view) {
        //do nothing.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroyItem(View container, int position, Object view) {
        ((OPPViewPager) container).removeView((View) view);
        // The removed page is kept for reuse by fetchFromCache the next time a page is
        // instantiated.
        addToCache((View) view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishUpdate(View container) {
    }



    /**
     * Appends while the cache is below countVisiblePages. Once full, it scans from the end for a
     * reference the GC has cleared and reuses that slot. Example: limit 3, slot 1 cleared, so res
     * goes into slot 1. If no slot is cleared, res is not cached at all.
     */
    protected void addToCache(View res) {
        if (pageCache.size() >= countVisiblePages) {
            for (int i = pageCache.size() - 1; i >= 0; i--) {
                SoftReference<View> sr = pageCache.get(i);
                if (sr.get() == null) {
                    pageCache.set(i, new SoftReference<View>(res));
                    break;
                }
            }
        } else {
            pageCache.add(new SoftReference<View>(res));
        }
    }

    /**
     * Walks from the end and removes every entry it inspects. Cleared references are discarded
     * along the way, and the first live view is returned. Returns null if the cache is empty or
     * everything in it has been collected.
     */
    protected View fetchFromCache() {
        View res = null;
        SoftReference<View> sr;
        for (int i = pageCache.size() - 1; i >= 0; i--) {
            // Removing the live entry as well ensures the same view is never handed out twice.
            sr = pageCache.remove(i);
            res = sr.get();
            if (res != null) {
                break;
            }
        }
        return res;
    }


    /**
     * Sets the listener notified when loading of announces starts
     *
     * @param listener
     */
    public void setLoadingListener(OnStartLoadAnnouncesListener listener) {
        this.onStartLoadListener = listener;
    }

    /**
     * Gets @{IAnounceElement} by position
     *
     * @param position
     * @return element or null if position is out of range
     */
    protected IAnounceElement getAnounce(int position) {
        // Out-of-range positions, including negative ones, give null instead of throwing.
        return (position >= 0 && position < mAnnouncesList.size()) ? mAnnouncesList.get(position) : null;
    }

    /**
     * Does nothing until initLoading has bound the page views. Resetting the background gives a
     * fresh AnimationDrawable to start.
     */
    public void startAnimation(){
        if(null != commonGroup){
            commonGroup.setVisibility(View.GONE);
            loadingImg.setVisibility(View.VISIBLE);
            loadingImg.setBackgroundResource(R.drawable.preloader);

            loadingAnimation = (AnimationDrawable) loadingImg.getBackground();
            loadingAnimation.start();
        }
    }

    /**
     * Uses the views bound by initLoading, so it must not be called before that.
     */
    public void stopAnimation(){
        loadingAnimation.stop();
        loadingImg.setVisibility(View.GONE);
    }

    /**
     * Every bound page calls this, so the fields always point at the most recently instantiated
     * page. Later setInnerState calls affect only that page.
     */
    public void initLoading(ViewGroup commonRelative, final ImageView loadingImg,
                            final TextView textFinish, final Button refresh) {

        this.commonGroup = commonRelative;
        this.loadingImg = loadingImg;
        this.textFinish = textFinish;
        this.refresh = refresh;

        // The listener is read at bind time. A listener set afterwards reaches only pages bound
        // later.
        this.refresh.setOnClickListener(onRefreshButtonClickListener);

        loadingImg.setBackgroundResource(R.drawable.preloader);

        loadingAnimation = (AnimationDrawable) loadingImg.getBackground();

        // Start is posted to the view's message queue so it runs after the current pass. Stopping
        // first makes start begin again, because start does nothing while the animation is already
        // running.
        loadingImg.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.stop();
                loadingAnimation.start();
            }
        });
    }

    /**
     * Switches visibility of the page views according to the state
     *
     * @param state
     */
    public void setInnerState(int state) {
        // innerState is recorded even when no page views are bound yet; the visibility switch then
        // waits for the views.
        this.innerState = state;
        // All four views must have been bound through initLoading. Any other state value is stored
        // but changes no visibility.
        if(null != loadingImg && null != commonGroup && null != textFinish && null != refresh){
            switch (state){
                case STATE_SHOW_ANNOUNCES:
                    commonGroup.setVisibility(View.VISIBLE);
                    loadingImg.setVisibility(View.GONE);
                    textFinish.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                break;
                case STATE_SHOW_LOADING:
                    commonGroup.setVisibility(View.GONE);
                    textFinish.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                    loadingImg.setVisibility(View.VISIBLE);
                    // The count passed is the full list size, e.g. 20 after ten two-announce
                    // pages.
                    if(null != onStartLoadListener)
                        onStartLoadListener.onStartLoad(mCategory, mFeedElement, mAnnouncesList.size());
                break;
                case STATE_END_ANNOUNCES:
                    commonGroup.setVisibility(View.GONE);
                    textFinish.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                    loadingImg.setVisibility(View.GONE);
                break;
                case STATE_NO_INTERNET:
                    commonGroup.setVisibility(View.GONE);
                    textFinish.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                    loadingImg.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Setter
     *
     * @param listener
     */
    public void setOnRefreshButtonClickListener(View.OnClickListener listener){
        this.onRefreshButtonClickListener = listener;
    }

    public int getInnerState(){
        return innerState;
    }

    public int getState(){
        return state;
    }

    public void setState(int state){
        this.state = state;
    }

    @Override
    public int getCount() {
        // Integer division drops a trailing odd announce. For example, 7 announces give 3 pages,
        // and index 6 gets no page of its own.
        return mAnnouncesList.size() / 2;
    }

    public List<IAnounceElement> getItems(){
        return mAnnouncesList;
    }

    /**
     * Appends announces and notifies about data change
     *
     * @param anounces
     */
    public void setAnnounces(final List<IAnounceElement> anounces) {
        // Appends rather than replaces; a null list still triggers the rebuild.
        if (anounces != null)
            mAnnouncesList.addAll(anounces);

        // Together with getItemPosition, this re-creates every page from the updated list.
        this.notifyDataSetChanged();
    }

    /**
     * Subclasses reset their data here; the base class does not notify the pager.
     */
    public abstract void clear();

    protected void setOnClickToViews(View.OnClickListener listener, View... views) {
        // Null entries are skipped, so views missing from a layout are tolerated.
        for (View v : views) if (v != null) v.setOnClickListener(listener);
    }
}
