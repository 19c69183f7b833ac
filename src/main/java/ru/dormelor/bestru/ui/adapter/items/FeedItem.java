package ru.dormelor.bestru.ui.adapter.items;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Map;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.exceptions.CategoryNotFoundException;
import ru.dormelor.bestru.loader.LoaderBuilder;
import ru.dormelor.bestru.loader.PortionLoader;
import ru.dormelor.bestru.ui.adapter.AbsAnnouncePagerAdapter;
import ru.dormelor.bestru.ui.view.OPPViewPager;

/**
 * The pager row of one feed in the announces list: the feed, the pager and adapter showing its
 * announces, the page the user is on, and the state of the pager's last page (1 loading more,
 * 2 end of the feed, 3 load failed: refresh). New posts that arrive while the user is scrolled
 * into the feed wait behind the "new" button: until it is tapped only the old ones are shown.
 */
public class FeedItem extends ListItem implements ViewPager.OnPageChangeListener {

    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;
    public static final int STATE_ERROR = 3;

    private static FeedItem sLastTouchFeedItem;

    private final FragmentActivity mActivity;
    private final Category mCategory;
    private final Feed mFeed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OPPViewPager mPager;
    private AbsAnnouncePagerAdapter mAdapter;
    private View mNewButton;
    private volatile int mState = STATE_LOADING;
    private volatile boolean mLoading;
    private volatile boolean mShowOnlyOldAge;
    private int mCurrentPosition;

    public FeedItem(FragmentActivity activity, Category category, Feed feed) {
        mActivity = activity;
        mCategory = category;
        mFeed = feed;
    }

    /** 1 announces, 2 the region's top, 3 a social feed, 4 favorites. */
    @Override
    public int getItemType() {
        switch (mFeed.getCategoryId()) {
            case -1:
                return 2;
            case -2:
                return 3;
            case -3:
                return 4;
            default:
                return 1;
        }
    }

    public static FeedItem getLastTouchFeedItem() {
        return sLastTouchFeedItem;
    }

    public static void setLastTouchFeedItem(FeedItem feedItem) {
        sLastTouchFeedItem = feedItem;
    }

    /** Shows again what the database holds for every feed of the list (dbOnly: no web load follows). */
    public static void updateAllFeedsFromDb(Map<String, ListItem> items, boolean dbOnly) {
        for (ListItem item : items.values()) {
            if (item instanceof FeedItem) {
                FeedItem feedItem = (FeedItem) item;
                if (dbOnly) {
                    feedItem.setLoading(false);
                }
                feedItem.reloadFromDB();
            }
        }
    }

    public Category getCategory() {
        return mCategory;
    }

    public Feed getFeed() {
        return mFeed;
    }

    public boolean contains(Feed feed) {
        return mFeed.equals(feed);
    }

    public OPPViewPager getPager() {
        return mPager;
    }

    public void setPager(OPPViewPager pager) {
        mPager = pager;
    }

    public AbsAnnouncePagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(AbsAnnouncePagerAdapter adapter) {
        mAdapter = adapter;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isShowOnlyOldAge() {
        return mShowOnlyOldAge;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position, Context context) {
        mCurrentPosition = position;
        if (mPager != null) {
            mPager.setCurrentItem(position, false);
            mPager.setOnPageChangeListener(this);
        }
    }

    public boolean isNewButtonVisible() {
        return mNewButton != null && mNewButton.getVisibility() == View.VISIBLE;
    }

    /** The row's "new" button: a tap shows the new posts from the first page. */
    public void setNewButton(View newButton) {
        mNewButton = newButton;
        if (newButton == null) {
            return;
        }
        newButton.setVisibility(mShowOnlyOldAge ? View.VISIBLE : View.GONE);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPosts();
            }
        });
    }

    private void showNewPosts() {
        mShowOnlyOldAge = false;
        if (mNewButton != null) {
            mNewButton.setVisibility(View.GONE);
        }
        mCurrentPosition = 0;
        reloadFromDB();
    }

    /** Shows the feed's announces as the database holds them, at the current page. */
    public void reloadFromDB() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null && mPager != null) {
                    mAdapter.initAdapter(FeedItem.this, false);
                }
            }
        });
    }

    /** Shows the given page of the feed once it is read again from the database. */
    public void updateFeed(int position) {
        mCurrentPosition = position;
        reloadFromDB();
    }

    /** Loads the next (older) portion of the feed in the background, then shows it. */
    public void startLoad() {
        setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPostsForFeedFromWeb(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        reloadFromDB();
                    }
                });
            }
        }).start();
    }

    /**
     * Loads a portion of the feed from the web into the database (on the caller's thread): the
     * newest posts, or (newPost false) those older than the last one shown. Returns whether new
     * posts came; while the user is scrolled into the feed they wait behind the "new" button.
     */
    public boolean loadPostsForFeedFromWeb(boolean newPost) {
        try {
            PortionLoader loader = LoaderBuilder.build(mActivity, mFeed, newPost);
            if (!newPost) {
                loader.setStopTime(getLastPublicationDate());
            }
            if (!loader.load()) {
                setState(STATE_ERROR);
                return false;
            }
            if (!newPost && !loader.isUpdated()) {
                setState(STATE_END);
            } else {
                setState(STATE_LOADING);
            }
            final boolean hasNew = newPost && loader.hasNew() > 0;
            if (hasNew && mCurrentPosition > 0) {
                mShowOnlyOldAge = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNewButton != null) {
                            mNewButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            return hasNew;
        } catch (CategoryNotFoundException e) {
            e.printStackTrace();
            setState(STATE_ERROR);
            return false;
        }
    }

    private Long getLastPublicationDate() {
        PostCursor posts = PostCursor.getPostsAnnounces(mActivity, mFeed);
        try {
            return posts.moveToLast() ? posts.getPublicationDate() : Long.valueOf(0L);
        } finally {
            posts.close();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
