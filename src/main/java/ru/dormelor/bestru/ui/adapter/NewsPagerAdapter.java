/*
 * Drives a ViewPager of full-news pages, each a NewsFragment view, over one shared PostCursor that
 * every method repositions before reading it. Pages are built in instantiateItem through getItem
 * and initFragment. A page with no usable post becomes a loading placeholder and is remembered as
 * the preload fragment; pages past the cursor or at a preload position also ask the PostListener
 * to load more, and setPosts later fills that fragment from the new cursor. Selecting a page
 * updates mCurrentPosition, sends a post_selected event and starts a three-second timer that
 * reports the post as read unless a fragment reports it first. Pause, resume and destroy calls are
 * passed on to the fragments kept in mViewMap.
 */
package ru.dormelor.bestru.ui.adapter;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import anews.com.R;

import com.github.espiandev.showcaseview.ShowcaseView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.FullNewsActivity;
import ru.dormelor.bestru.ui.IOnNewsChanged;
import ru.dormelor.bestru.ui.fragment.NewsFragment;
import ru.dormelor.bestru.utill.Ads;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.CouchHelper;
import ru.dormelor.bestru.utill.ViewUtil;

public class NewsPagerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        NewsFragment.PostReadedCalback, NewsFragment.PostFavoriteCalback, IVkNeedCaptcha {

    private FullNewsActivity mFullNewsActivity;
    private Feed mFeed;
    private PostCursor mPostsList;
    /**
     * True while the server may still hold more posts than the cursor. It adds the extra loading
     * page in getCount and enables preloading in initFragment.
     */
    private boolean mHasNext = true;
    /**
     * Page index of the fragment waiting for data; setPosts fills that fragment from this position
     * of the new cursor.
     */
    private int mLoadingPosition = 0;

    /**
     * Guards loadNews so only one load request is outstanding at a time; only stopLoading clears
     * it.
     */
    private volatile boolean mIsLoading = false;

    // переключатель показа новостей
    public volatile boolean mWasLoad = false;
    private IOnNewsChanged mNewsChangedListener;


    private L logger;

    private List<NewsFragment> mFragments = new ArrayList<NewsFragment>();
    private Ads.AdsKeys mAdsKeys;
    // fragments by page position
    private HashMap<Integer, NewsFragment> mViewMap = new HashMap<Integer, NewsFragment>();
    /**
     * Placeholder fragment shown while posts load. destroyItem does not destroy it, so setPosts or
     * errorLoading can still update it.
     */
    private NewsFragment mCurrentPreloadFragment;

    // cahce for pagerview
    private int countVisiblePages = 3;
    private Handler analyticHandler = new Handler();
    /**
     * Fires three seconds after the last initAnalytic call. onPostReaded cancels it after
     * reporting, so each selection is reported once.
     */
    private Runnable postReadedRunable = new Runnable() {

        @Override
        public void run() {
            if (getPostList() != null) {
                postReaded();
            }

        }
    };

    private long mStopTime;

    private ShowcaseView.ConfigOptions showcaseConfig;

    private int mCurrentPosition;
    private FullNewsActivity.PostListener mPostListener;

    /**
     * Soft-referenced views of destroyed pages, capped at countVisiblePages entries; the garbage
     * collector may clear any entry at any time.
     */
    private ArrayList<SoftReference<View>> pageCache = new ArrayList<SoftReference<View>>(
            countVisiblePages);

    /**
     * The activity must be a FullNewsActivity or the cast fails. The showcase config is built only
     * when CouchHelper says the full-news hint has not been dismissed, which is the same check
     * under which showCouch uses it.
     */
    public NewsPagerAdapter(FragmentActivity cntx, Feed feed, int currentPos) {
        this.mFullNewsActivity = (FullNewsActivity) cntx;
        this.mFeed = feed;
        this.mCurrentPosition = currentPos;
        if (cntx != null) {
            if (!CouchHelper.isNeedShowFullNews(cntx)) {
                initCouch();
            }

        }

        logger = new L();
    }

    /**
     * Replaces the cursor with news and derives mHasNext by comparing sizes. A current cursor of
     * 20 and a new one of 30 leave mHasNext true, while equal sizes mean the last load brought
     * nothing new. The waiting fragment gets the post at mLoadingPosition if the new cursor
     * reaches it, otherwise the end-of-news state. mPostsList must already be set, since its count
     * is read first.
     */
    public void setPosts(PostCursor news) {
        // проверяем остались ли новости на сервере НЕ ЛОКАЛЬНЫЕ
        mHasNext = mPostsList.getCount() < news.getCount();
        // сохраняем новости
        setNews(news, mLoadingPosition);
        // и для текущего фрагмента тоже их
        if (mCurrentPreloadFragment != null) {
            if (news.getCount() > mLoadingPosition) {
                mCurrentPreloadFragment.setData(mFeed, news, mLoadingPosition);
            } else {
                mCurrentPreloadFragment.setEndOfNews(!mHasNext);
            }
            // и перезапускаем на обновление с текущей позиции, можно
            // оптимизировать
            mCurrentPreloadFragment.update();
        }
        notifyDataSetChanged();
    }

    /**
     * Runs setPosts again on the same cursor; because both counts are then equal, mHasNext becomes
     * false.
     */
    public void reinitPosts() {
        setPosts(mPostsList);
    }

    public void setAdsKeys(Ads.AdsKeys adsKeys) {
        this.mAdsKeys = adsKeys;

    }

    /**
     * Passes this adapter to the waiting placeholder's offline dialog; the adapter's onClick
     * retries loadNews with preloading.
     */
    public void errorLoading() {
        if (mCurrentPreloadFragment != null) {
            mCurrentPreloadFragment.showOfflineDialog(this);
            mCurrentPreloadFragment.update();
        }

    }

    public void stopLoading() {
        this.mIsLoading = false;
    }

    /**
     * Shows the swipe hint centred on the display and plays a horizontal swipe gesture twice. When
     * the button is tapped, it hides the hint and records through CouchHelper that the hint should
     * not appear again. It relies on showcaseConfig having been built by the constructor under the
     * same CouchHelper check.
     */
    public void showCouch() {
        if (mFullNewsActivity != null) {
            boolean hasShot = CouchHelper
                    .isNeedShowFullNews(mFullNewsActivity);
            if (!hasShot) {
                final ShowcaseView showcase = ShowcaseView
                        .insertShowcaseView(
                                mFullNewsActivity,
                                mFullNewsActivity
                                        .getResources()
                                        .getString(R.string.str_couch_null),
                                mFullNewsActivity
                                        .getResources()
                                        .getString(
                                                R.string.str_couch_swipe),
                                ViewUtil.getDisplayWidth(mFullNewsActivity) / 2,
                                ViewUtil.getDisplayHeight(mFullNewsActivity) / 2,
                                showcaseConfig);
                int x = 50;

                int[] delta = new int[2];

                // The gesture starts half a display width to the left and ends half a width minus
                // x to the right, with both vertical offsets left at zero.
                showcase.animateGestureTwice(
                        -ViewUtil.getDisplayWidth(mFullNewsActivity) / 2,
                        delta[1],
                        ViewUtil.getDisplayWidth(mFullNewsActivity) / 2 - x,
                        delta[1]);
                showcase.setButton(
                        R.drawable.btn_red,
                        mFullNewsActivity.getResources().getString(
                                R.string.str_btn_next));
                showcase.overrideButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showcase.hide();
                        CouchHelper
                                .neverShowFullCouch(NewsPagerAdapter.this.mFullNewsActivity);

                    }
                });
            }

        }
    }

    private void initCouch() {
        // SETTING SHOWCASE CONFIG
        showcaseConfig = new ShowcaseView.ConfigOptions();
        showcaseConfig.hideOnClickOutside = false;
        showcaseConfig.shotType = 0;
    }

    public Feed getFeed() {
        return mFeed;
    }

    /**
     * Moves the shared cursor and returns it, clamping an out-of-range position. With 4 posts and
     * mCurrentPosition 9, it lands on the last post at index 3. An empty cursor is returned after
     * moveToFirst with no row to read.
     */
    public PostCursor getCurrent() {
        if ((mCurrentPosition >= 0)
                && (mCurrentPosition < mPostsList.getCount())) {
            mPostsList.moveToPosition(mCurrentPosition);
            return mPostsList;
        } else {
            if (mPostsList.getCount() > 0) {
                mPostsList.moveToLast();
                return mPostsList;
            } else {
                mPostsList.moveToFirst();
                return mPostsList;
            }
        }
    }


    public PostCursor getLastNews() {
        mPostsList.moveToLast();
        return mPostsList;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    private void setStopTime(Long time) {
        mStopTime = time;
    }

    public Long getStopTime() {
        return mStopTime;
    }

    /**
     * With more to load and no posts, there is a single loading page. Otherwise there is one page
     * per post plus a final loading or end page, so 5 posts give 6 pages; categories -3 and -4
     * drop that final page.
     */
    @Override
    public int getCount() {
        // если есть что показать, то в поле созданных не загруженных статей -1
        // фрагмент показывающий конец списка
        int result;
        if ((mHasNext) && (mPostsList.getCount() == 0)) {
            result = 1;
        } else {
            Integer categoryId = mFeed.getCategoryId();
            if ((-3 != categoryId) && (-4 != categoryId)) {
                result = mPostsList.getCount() + 1;
            } else {
                // для ленты плохих и хороших новостей нет предзагрузки, по
                // этому фрагмент с шестерней будет не нужен
                result = mPostsList.getCount();
            }
        }

        return result;
    }

    /**
     * A null cursor keeps the previous list. The stop time is taken from the post at
     * loadingPosition only when the cursor reports that position as valid. Afterwards the listener
     * receives the current post and analytics are re-armed.
     */
    public void setNews(PostCursor news, int loadingPosition) {
        if (news != null) {
            this.mPostsList = news;
            if (news != null && news.isCorrect(loadingPosition)) {
                news.moveToPosition(loadingPosition);
                setStopTime(news.getPublicationDate());
            }
        }
        if (mNewsChangedListener != null) {
            mNewsChangedListener.setNews(getCurrent());
        }
        initAnalytic();

    }

    /**
     * Sends post_selected for the current post when the cursor reaches that position. It then
     * restarts the read timer, so the read event fires only after a page has stayed selected for
     * 3000 ms.
     */
    private void initAnalytic() {
        if (mPostsList.getCount() > mCurrentPosition) {
            if (mPostsList != null) {
                mPostsList.moveToPosition(mCurrentPosition);
                Analytics.trackEvent(
                        mFullNewsActivity,
                        "post_selected",
                        "Full news",
                        "Sroll news",
                        mPostsList.getTitle(),
                        Analytics.buildParamsForPostSelected(mFullNewsActivity,
                                mPostsList, mCurrentPosition));

            }
        }
        analyticHandler.removeCallbacks(postReadedRunable);
        analyticHandler.postDelayed(postReadedRunable, 3000);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    public NewsFragment getFragmentbyPosition(int pos) {
        return mViewMap.get(pos);
    }

    /**
     * mCurrentPosition is set first because initAnalytic, getCurrent and the listeners all read
     * it. The selected fragment's analytic and favorite callbacks are rebound, since pages skipped
     * by getItem never got them.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        initAnalytic();
        NewsFragment fragment = mViewMap.get(position);

        if (fragment != null) {
            fragment.setAnalyticCallback(this);

            fragment.setPostFavoriteCalback(this);
        }

        if (mNewsChangedListener != null) {
            mNewsChangedListener.setNews(getCurrent());
        }
        if (mPostListener != null) {
            mPostListener.scroll(mCurrentPosition);
        }

    }

    public void setPostScrollListener(FullNewsActivity.PostListener listener) {
        this.mPostListener = listener;
    }

    @Override
    public void setVkNeedCaptchaItem(boolean need) {
        mFullNewsActivity.setVkNeedCaptcha(need);
    }

    /**
     * Asks the PostListener to load more posts. Calls made while a load is in progress are ignored
     * until stopLoading clears mIsLoading.
     */
    public void loadNews(boolean preLoad) {
        if (!mIsLoading) {
            mWasLoad = true;
            mIsLoading = true;
            if (mPostListener != null) {
                mPostListener.loadingNews(preLoad);
            }
        }
    }

    /**
     * Binds a fragment to its page. preLoad is true only for the last page of a feed that may have
     * more posts and is not category -3 or -4. Such a page, or one beyond the cursor, becomes a
     * placeholder that requests a load. A post with a null title also becomes a placeholder
     * remembered for setPosts, but no load is requested for it. Example: with 10 posts, mHasNext
     * true and category 2 there are 11 pages, and position 10 becomes the loading page.
     */
    public void initFragment(NewsFragment fragment, int position) {
        PostCursor post = mPostsList;
        if (mPostsList.getCount() > position) {
            mPostsList.moveToPosition(position);
        } else {
            post = null;
        }
        int count = getCount();
        boolean lastVisiblePage = position == count - 1;

        fragment.setPostFavoriteCalback(this);

        Integer mFeedCategory = mFeed.getCategoryId();
        boolean preLoad = mHasNext
                && (lastVisiblePage && ((-3 != mFeedCategory) && (-4 != mFeedCategory)));

        if ((post != null) && (!preLoad)) {
            // заполняем фрагмент
            if (post.getTitle() == null) {
                // заполнять нечем, ставим в лоадинг и просим загрузить еще
                fragment.setData(null, null, 0);
                fragment.setEndOfNews(!mHasNext);
                this.mCurrentPreloadFragment = fragment;
                this.mLoadingPosition = position;
            } else
                fragment.setData(mFeed, post, position);
        } else {
            // заполнять нечем, ставим в лоадинг и просим загрузить еще
            fragment.setData(null, null, 0);
            fragment.setEndOfNews(!mHasNext);
            loadNews(preLoad);
            this.mCurrentPreloadFragment = fragment;
            this.mLoadingPosition = position;
        }
        // запускаем метод оновления, что бы отрисовало фрагмент
        fragment.update();

    }

    /**
     * Records the fragment by position so that page selection and lifecycle calls can reach it.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        NewsFragment fragment = getItem(position);
        collection.addView(fragment, 0);
        mViewMap.put(position, fragment);
        return fragment;
    }

    /**
     * Only pages from one before the current position onward are filled. With mCurrentPosition 5,
     * page 3 stays an unbound fragment while page 4 is bound.
     */
    public NewsFragment getItem(int position) {
        logger.start("init fragment get item");
        NewsFragment fragment = new NewsFragment(mFullNewsActivity);
        fragment.setAdsKeys(mAdsKeys);
        fragment.init(mFullNewsActivity);
        if (position >= mCurrentPosition - 1) {
            initFragment(fragment, position);
            logger.end("init fragment get item");
        }

        return fragment;
    }

    /**
     * The map entry is removed only if it still holds this object, so a newer fragment already
     * stored at the same position survives. Views whose id is the loading layout's root are kept
     * out of the page cache.
     */
    @Override
    public void destroyItem(View collection, int pos, Object obj) {
        ((ViewPager) collection).removeView((View) obj);
        View view = (View) obj;
        if (mViewMap.get(pos) == obj) {
            mViewMap.remove(pos);
        }
        if (obj != mCurrentPreloadFragment) {
            ((NewsFragment) obj).onDestroy();
        }

        if (view.getId() != R.id.root_announce_loading) {
            addToCache(view);
        }
    }

    /**
     * When the cache is full, the view replaces the newest slot whose referent was cleared. If no
     * slot was cleared, the view is not cached.
     */
    protected void addToCache(View convertView) {
        if (pageCache.size() >= countVisiblePages) {
            for (int n = pageCache.size() - 1; n >= 0; n--) {
                SoftReference<View> r = pageCache.get(n);
                if (r.get() == null) {
                    pageCache.set(n, new SoftReference<View>(convertView));
                    break;
                }
            }
        } else {
            pageCache.add(new SoftReference<View>(convertView));
        }
    }

    /**
     * Takes entries from the end, dropping cleared ones, until it finds a live view. It returns
     * null once the cache is empty.
     */
    protected View fetchFromCache() {
        for (int n = pageCache.size() - 1; n >= 0; n--) {
            SoftReference<View> r = pageCache.remove(n);
            View res = r.get();
            if (res != null)
                return res;
        }
        return null;
    }

    @Override
    public void onClick(View arg0) {
        loadNews(true);
    }

    public void setNewsChangedListener(IOnNewsChanged newsChangedListener) {
        this.mNewsChangedListener = newsChangedListener;

    }

    /**
     * Reports the read event at once and cancels the pending timer, so the same selection is not
     * reported twice.
     */
    @Override
    public void onPostReaded() {
        postReaded();
        analyticHandler.removeCallbacks(postReadedRunable);
    }

    /**
     * Reports only when the current position is valid in the cursor, which it moves there before
     * reading the title.
     */
    private void postReaded() {
        if ((getPostList() != null) && (mPostsList.isCorrect(mCurrentPosition))) {
            mPostsList.moveToPosition(mCurrentPosition);
            Analytics.trackEvent(mFullNewsActivity,
                    "post_read", "Full news",
                    "News has been read", mPostsList.getTitle(),
                    Analytics.buildParamsForPostReaded(mFullNewsActivity,
                            mPostsList, mCurrentPosition));
        }
    }

    public PostCursor getPostList() {

        return mPostsList;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == ((View) obj);
    }

    public void setCurrentPosition(int position) {
        this.mCurrentPosition = position;

    }

    /**
     * Sets mWasLoad and asks the activity to refresh all its data after a favorite change.
     */
    @Override
    public void onPostFavorite(String post_id) {
        mWasLoad = true;
        mFullNewsActivity.notifyDataSetAll();

    }

    public void onPause() {
        if (mViewMap != null) {
            for (NewsFragment item : mViewMap.values()) {
                if (item != null) {
                    item.onPause();
                }
            }
        }
    }

    public void onResume() {
        if (mViewMap != null) {
            for (NewsFragment item : mViewMap.values()) {
                if (item != null) {
                    item.onResume();
                }
            }
        }
    }

    /**
     * Cancels the pending read timer first so it cannot fire after teardown, then destroys every
     * tracked fragment.
     */
    public void onDestroy() {
        analyticHandler.removeCallbacks(postReadedRunable);
        if (mViewMap != null) {
            for (NewsFragment item : mViewMap.values()) {
                if (item != null) {
                    item.onDestroy();
                }
            }
        }
    }
}
