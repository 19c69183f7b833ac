/*
 * Shows news posts as a swipeable pager of full-post pages. The launching intent decides where the
 * posts come from: a category, a widget, a passed-in list, favorites, events, a push or a shared
 * link. Model objects load the posts, and their listeners hand finished results to updateView,
 * which builds or extends the pager adapter. Listeners are registered in onResume and removed in
 * onPause. Each page change updates mCurrentPosition and mFirstAnnounceId, fetches older news near
 * the end of the list and schedules a delayed read mark. A custom tabs service is bound to open
 * post links, and on phone layouts native ads are loaded into the adapter.
 */
package anews.com.views.news;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import anews.com.App;
import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.IABResultListener;
import anews.com.interfaces.LoadAdsCallback;
import anews.com.interfaces.OnNewsScrollChangeListener;
import anews.com.interfaces.OnPostIdClickListener;
import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.FreeSourceNewsInfo;
import anews.com.model.news.NewsInfo;
import anews.com.model.news.OldNewsInfo;
import anews.com.model.news.PostInfo;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.PostDataWrapper;
import anews.com.model.news.dto.SourceData;
import anews.com.model.news.dto.SourceType;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.receivers.ShareBroadcastReceiver;
import anews.com.services.customtabs.CSServiceConnection;
import anews.com.services.customtabs.ServiceConnectionCallback;
import anews.com.utils.AppActivity;
import anews.com.utils.AppUtils;
import anews.com.utils.CustomTabUtils;
import anews.com.utils.StaticThemeHelper;
import anews.com.views.main.MainActivity;
import anews.com.views.news.adapters.FullNewsPagerAdapter;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the pager's page listener and the callback target for fragments, the custom tabs
 * connection, ad loading and purchases, so all of these report back to this one instance.
 */
public class FullNewsActivity extends AppActivity implements ViewPager.OnPageChangeListener, OnNewsScrollChangeListener,
        ServiceConnectionCallback, OnPostIdClickListener, LoadAdsCallback, View.OnClickListener, IABResultListener {

    public static final String TAG = "FullNewsActivity";
    public static final String ARG_POST_DATA = "post_data";
    public static final String EXTRA_CATEGORY_SOURCE_DATA = "category_source_data";
    public static final String EXTRA_PUSH = "push";
    public static final String EXTRA_ONLY_POSTS = "posts";
    public static final String EXTRA_ONLY_POSTS_VIEW = "only_posts";
    public static final String EXTRA_FAVORITES_POSTS_VIEW = "favorites_posts";
    public static final String EXTRA_EVENTS_POSTS_VIEW = "events_posts";
    public static final String EXTRA_WIDGET = "extra_widget";
    public static final String EXTRA_ANNOUNCE_ID = "announce_id";
    public static final String BUNDLE_CURRENT_POSITION = "current_position";
    public static final String BUNDLE_LOST_VIEWED_ID = "lost_viewed_id";

    public static final int SPEED_ANIMATION = 333;
    /**
     * Set at the end of onCreate and cleared by the first onPageScrolled, so the fragment on the
     * opening page is told it was selected exactly once, even if no page selection event reaches
     * it.
     */
    private boolean isCreating = false;
    private ViewPager mViewPager;
    private ArrayList<PostData> mPosts;
    private SourceData mSourceData;
    private NewsInfo mNewsInfo;
    private PostInfo mPostInfo;
    private OldNewsInfo mOldNewsInfo;
    /**
     * Handles single-post loads for push and shared-link sources. Once loading finishes, it passes
     * the posts to mFreeSourceNewsInfo to be turned into pager items, the same path FREE_SOURCE
     * lists take. While loading is still running, it only updates the progress state.
     */
    private ModelBase.Listener mPostListener = new ModelBase.Listener<ArrayList<PostData>, Void>() {

        @Override
        public void onStateChanged(ModelData<ArrayList<PostData>, Void> modelData) {
            if (!mPostInfo.isUpdating() && modelData != null) {

                mFreeSourceNewsInfo.convertPostsToAdapterItem(modelData.getData());

            } else {
                showLoadingProgress();
            }
        }

        @Override
        public void onError(ModelError error) {
            hideLoadingProgress();
        }
    };
    /**
     * When older posts finish loading, asks mNewsInfo again for the id list of the same source, so
     * mNewsListener receives the longer list and updateView appends it.
     */
    private ModelBase.Listener mOldNewsListener = new ModelBase.Listener<PostData, Void>() {

        @Override
        public void onStateChanged(ModelData<PostData, Void> modelData) {
            if (!mOldNewsInfo.isUpdating()) {
                mNewsInfo.getNewsIdsBySourceId(mSourceData);
            } else {
                showLoadingProgress();
            }
        }

        @Override
        public void onError(ModelError error) {
            hideLoadingProgress();
        }
    };
    /**
     * Renders only finished, non-empty results. An empty result still reveals the pager if an
     * adapter already exists, so pages already shown stay visible.
     */
    private ModelBase.Listener mNewsListener = new ModelBase.Listener<PostDataWrapper, Void>() {

        @Override
        public void onStateChanged(ModelData<PostDataWrapper, Void> modelData) {
            if (!mNewsInfo.isUpdating() && modelData != null) {
                if (modelData.getData() != null && modelData.getData().getPagerItems().size() > 0) {
                    updateView(modelData.getData());
                }
                hideLoadingProgress();
            } else {
                showLoadingProgress();
            }
        }

        @Override
        public void onError(ModelError error) {
            hideLoadingProgress();
        }
    };
    private int mCurrentPosition;
    private Toolbar mToolbar;
    private FullNewsPagerAdapter mFullNewsPagerAdapter;
    private float mMaxScrollHeight;
    private Integer mCurrentAppBarColor;
    private String mPackageNameToBind;
    private CustomTabsClient mClient;
    private CustomTabsSession mCustomTabsSession;
    private CSServiceConnection mConnection;
    /**
     * Created during construction, so it posts to the main thread. postRead runs 3000 ms after a
     * page is shown, and pending runs are removed first, so only a page that stays on screen for
     * three seconds gets counted.
     */
    private Handler mAnalyticHandler = new Handler();
    private Runnable mPostReadRunnable = new Runnable() {
        @Override
        public void run() {
            postRead();
        }
    };
    /**
     * Starts as the id of the post to open first and is later kept equal to the id of the post
     * being viewed. Saved state, the reload after blocking a feed, and completeReading all rely on
     * it to find the right post again.
     */
    private Integer mFirstAnnounceId;
    private FullNewsFrameLayout mView;
    private View mViewAdFree;
    private NativeAdLoader mYandexAdsLoader;
    private NativeAdRequestConfiguration mYandexAdsConfig;

    private FreeSourceNewsInfo mFreeSourceNewsInfo;
    /**
     * Handles results for free-source, favorites, events and single-post loads in the same way
     * mNewsListener does: it renders only a finished, non-empty result.
     */
    private ModelBase.Listener mFreeSourceListener =
            new ModelBase.Listener<PostDataWrapper, Void>() {
                @Override
                public void onStateChanged(ModelData<PostDataWrapper, Void> modelData) {
                    if (!mFreeSourceNewsInfo.isUpdating() && modelData != null) {
                        if (modelData.getData() != null
                                && modelData.getData().getPagerItems().size() > 0) {
                            updateView(modelData.getData());
                        }
                        hideLoadingProgress();
                    } else {
                        showLoadingProgress();
                    }
                }

                @Override
                public void onError(ModelError error) {
                    hideLoadingProgress();
                }
            };

    private View mViewBottomContainer;


    public OldNewsInfo getOldNewsInfo() {
        return mOldNewsInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the views would
        // inflate with the manifest theme.
        setTheme(StaticThemeHelper.getFullNewsTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_news_new);

        mCurrentAppBarColor = getResources().getColor(R.color.menu_background);


        mViewBottomContainer = findViewById(R.id.bottom_bar);

        // The model objects come from the shared app model, so the activity only listens to them
        // and never creates its own data.
        if (mNewsInfo == null) {
            mNewsInfo = getModel().getTopNewsInfo();
        }

        if (mOldNewsInfo == null) {
            mOldNewsInfo = getModel().getOldNewsInfo();
        }

        if (mPostInfo == null) {
            mPostInfo = getModel().getPostInfo();
        }

        if (mFreeSourceNewsInfo == null) {
            mFreeSourceNewsInfo = getModel().getFreeSourceNewsInfo();
        }

        Uri uri = getIntent().getData();
        String shareId = null;
        if (uri != null) {
            // On a URI whose path contains /p/123 or /anything/post/123, group 2 captures the
            // digits "123", which become the announce id of a SHARE_LINK source.
            Pattern pattern = Pattern.compile("/(p|.+?\\/post)\\/(\\d+)");
            Matcher match = pattern.matcher(uri.toString());
            if (match.find()) {
                shareId = match.group(2);
            }
        }

        // The first extra key that matches decides the source. shareId is used only when none of
        // these keys is present.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(EXTRA_CATEGORY_SOURCE_DATA)) {
                // Bundle.getInt returns 0 when EXTRA_ANNOUNCE_ID is missing, so mFirstAnnounceId
                // is never null on these branches.
                mFirstAnnounceId = getIntent().getExtras().getInt(EXTRA_ANNOUNCE_ID);
                CategorySourceData categorySourceData = (CategorySourceData) getIntent().getExtras()
                        .getSerializable(EXTRA_CATEGORY_SOURCE_DATA);
                // A category that is not top, feed or stream leaves mSourceData null, and the
                // screen then closes just below.
                if (categorySourceData.isTop()) {
                    mSourceData = new SourceData(SourceType.TOP);
                } else if (categorySourceData.isFeed()) {
                    mSourceData = new SourceData(SourceType.FEED, categorySourceData.getSourceId());
                } else if (categorySourceData.isStream()) {
                    mSourceData = new SourceData(SourceType.STREAM, categorySourceData.getSourceId());
                }
            } else if (getIntent().getExtras().containsKey(EXTRA_WIDGET)) {
                mSourceData = (SourceData) getIntent().getExtras().getSerializable(EXTRA_WIDGET);
                mFirstAnnounceId = getIntent().getExtras().getInt(EXTRA_ANNOUNCE_ID);
            } else if (getIntent().getExtras().containsKey(EXTRA_ONLY_POSTS_VIEW)) {
                mFirstAnnounceId = getIntent().getExtras().getInt(EXTRA_ANNOUNCE_ID);
                mPosts = (ArrayList<PostData>) getIntent().getExtras().getSerializable(EXTRA_ONLY_POSTS);
                mSourceData = new SourceData(SourceType.FREE_SOURCE);
            } else if (getIntent().getExtras().containsKey(EXTRA_FAVORITES_POSTS_VIEW)) {
                mFirstAnnounceId = getIntent().getExtras().getInt(EXTRA_ANNOUNCE_ID);
                mSourceData = new SourceData(SourceType.FAVORITES);
            } else if (getIntent().getExtras().containsKey(EXTRA_EVENTS_POSTS_VIEW)) {
                mFirstAnnounceId = getIntent().getExtras().getInt(EXTRA_ANNOUNCE_ID);
                mSourceData = new SourceData(SourceType.EVENTS);
            } else if (getIntent().getExtras().containsKey(EXTRA_PUSH)) {
                mFirstAnnounceId = getIntent().getExtras().getInt(EXTRA_ANNOUNCE_ID);
                mSourceData = new SourceData(SourceType.PUSH);
            } else if (!TextUtils.isEmpty(shareId)) {
                // shareId holds only digits, because it comes from the \d+ group of the regex.
                mFirstAnnounceId = Integer.parseInt(shareId);
                mSourceData = new SourceData(SourceType.SHARE_LINK);
            }
        }

        // Every later step, including loadPosts and the menu, needs a source, so without one the
        // activity gives up before building any views.
        if (mSourceData == null) {
            closeScreen();
            return;
        }

        // After recreation, the saved id of the last viewed post replaces the id from the intent,
        // so the same post opens again.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(BUNDLE_CURRENT_POSITION, 0);
            mFirstAnnounceId = savedInstanceState.getInt(BUNDLE_LOST_VIEWED_ID);
        }


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mViewPager = findViewById(R.id.view_pager);
        // Keeps three pages on each side of the current one alive, so swiping nearby does not
        // recreate fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
        // The pager stays hidden until hideLoadingProgress finds that an adapter exists.
        mViewPager.setVisibility(View.GONE);

        isCreating = true;


        mToolbar.setBackgroundColor
                (AppUtils.getColorWithAlpha(mCurrentAppBarColor, 1f));

        // On tablets the ad config stays null. loadYandexAds then tries to initialise it when an
        // ad is first requested.
        if (!AppUtils.isTabletLayout(this)) {
            initYandexAds();
        }

    }

    public View getBottomContainer() {
        return mViewBottomContainer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns RESULT_CANCELED and opens MainActivity, so finishing does not leave the user without
     * a screen.
     */
    private void closeScreen() {
        setResult(Activity.RESULT_CANCELED);
        startActivity(new Intent(FullNewsActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_CURRENT_POSITION, mCurrentPosition);
        outState.putInt(BUNDLE_LOST_VIEWED_ID, mFirstAnnounceId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_full_news, menu);
        // The blacklist item uses its string resource id as its menu id, and onOptionsItemSelected
        // matches that id. It is added only for the TOP source.
        if (mSourceData != null && mSourceData.isTop()) {

            menu.add(Menu.NONE, R.string.str_add_feed_to_black_list, Menu.NONE,
                    R.string.str_add_feed_to_black_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        // The null check must come first, because getSelectedFragment calls into the adapter.
        // Every item is hidden unless the current page is a FullNewsPagerFragment.
        boolean isVisible = mFullNewsPagerAdapter != null && getSelectedFragment(mCurrentPosition) instanceof FullNewsPagerFragment;

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(isVisible);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.string.str_add_feed_to_black_list: {
                addFeedToBlackList();
                break;
            }
        }
        return false;
    }

    /**
     * After the user confirms, blocks the feed of the current post and stores
     * getNextAnnounceIdAfterBlock as the post to open. It then passes an empty list to the adapter
     * and calls loadPosts, so the reload can land on that post.
     */
    public void addFeedToBlackList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.str_add_block))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PostData postData = mFullNewsPagerAdapter.getPostDataByPosition(mCurrentPosition);
                        // Posts read back from the database carry only the feed's id and title.
                        FeedData feed = FeedData.createEmptyFeed(postData.getFeedId());
                        feed.setTitle(postData.getFeedTitle());
                        getApp().getModel().getBlackListInfo().addBlackList(feed);
                        mFirstAnnounceId = mFullNewsPagerAdapter.getNextAnnounceIdAfterBlock(mCurrentPosition, feed.getId());
                        mFullNewsPagerAdapter.addData(new ArrayList<>());
                        loadPosts();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onResume() {
        // Listeners are registered before loadPosts runs, so results from the load started here
        // are not missed.
        registerModelListener(mPostInfo, mPostListener);
        registerModelListener(mNewsInfo, mNewsListener);
        registerModelListener(mOldNewsInfo, mOldNewsListener);
        registerModelListener(mFreeSourceNewsInfo, mFreeSourceListener);
        super.onResume();
        // Unbinding clears mClient, so the bind call that follows makes a fresh connection instead
        // of returning early.
        unbindCustomTabsService();
        bindCustomTabsService();
        // Posts load only when nothing is shown yet. Coming back from a custom tab or a dialog
        // therefore keeps the current pages and position.
        if (mFullNewsPagerAdapter == null || mFullNewsPagerAdapter.getCount() == 0) {
            loadPosts();
        }
        Analytics.openPage("Post");
    }

    /**
     * Push and shared-link sources load one post by id. FREE_SOURCE reuses the list from the
     * intent, and favorites and events load from FreeSourceNewsInfo. Every other source, such as
     * top, feed, stream or a widget source, requests its id list from mNewsInfo.
     */
    private void loadPosts() {
        if (mSourceData.isPush() || mSourceData.isShareLink()) {
            mPostInfo.getNewsFromPush(mFirstAnnounceId);
        } else if (mSourceData.isFreeSource()) {
            mFreeSourceNewsInfo.convertPostsToAdapterItem(mPosts);
        } else if (mSourceData.isFavorites()) {
            mFreeSourceNewsInfo.loadBookmarks();
        } else if (mSourceData.isEvents()) {
            mFreeSourceNewsInfo.loadEvents();
        } else {
            mNewsInfo.getNewsIdsBySourceId(mSourceData);
        }
    }

    /**
     * Removes the listeners registered in onResume, so results that arrive while paused do not
     * touch the views.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mNewsInfo.removeListener(mNewsListener, false);
        mOldNewsInfo.removeListener(mOldNewsListener, false);
        mPostInfo.removeListener(mPostListener, false);
        mFreeSourceNewsInfo.removeListener(mFreeSourceListener, false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindCustomTabsService();
    }

    /**
     * Hides the pager only before any adapter exists. Later reloads never hide pages that are
     * already shown.
     */
    private void showLoadingProgress() {
        if (mFullNewsPagerAdapter == null) {
            mViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the pager only once an adapter has been created by updateView.
     */
    private void hideLoadingProgress() {
        if (mFullNewsPagerAdapter != null) {
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first delivery creates the adapter, moves to the position of mFirstAnnounceId counted
     * with ad pages included, and schedules the read mark. Later deliveries append items, restore
     * mCurrentPosition and notify the current fragment.
     */
    private void updateView(PostDataWrapper data) {
        if (mFullNewsPagerAdapter == null || mFullNewsPagerAdapter.getCountData() == 0) {
            mFullNewsPagerAdapter = new FullNewsPagerAdapter(getSupportFragmentManager(), this, mSourceData.isOnlyCache());
            mViewPager.setAdapter(mFullNewsPagerAdapter);
            mFullNewsPagerAdapter.addData(data.getPagerItems());
            if (mFirstAnnounceId != null) {
                mCurrentPosition = mFullNewsPagerAdapter.getRealPositionWithAdByAnnounceId(mFirstAnnounceId);
            }
            mViewPager.setCurrentItem(mCurrentPosition, false);
            mAnalyticHandler.removeCallbacks(mPostReadRunnable);
            mAnalyticHandler.postDelayed(mPostReadRunnable, 3000);

        } else {
            mFullNewsPagerAdapter.addData(data.getPagerItems());
            mViewPager.setCurrentItem(mCurrentPosition, false);
            updateViewByPosition();
        }
    }

    @Override
    public void onBackPressed() {
        completeReading();
        super.onBackPressed();
    }

    /**
     * Reports the viewed post's position with ad pages left out, so it matches the caller's own
     * list. The position is 0 when no adapter exists. onBackPressed calls this before finishing.
     */
    public void completeReading() {
        int currentPosition = 0;
        if (mFullNewsPagerAdapter != null) {
            currentPosition = mFullNewsPagerAdapter.getPositionWithoutAd(mFirstAnnounceId);
        }
        Intent data = new Intent();
        data.putExtra("position", currentPosition);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void isOverScroll(boolean isOverScroll) {

    }

    @Override
    public void onScrolledY(int scrollY, boolean isScrollingUp) {

    }

    /**
     * Fires once the pager has laid out its first page, which makes it a reliable moment to notify
     * that page's fragment one time.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (isCreating) {
            isCreating = false;
            updateViewByPosition();
        }


    }

    @Override
    public void onPageSelected(int position) {
        // A page of width 0 is skipped. Selecting position 4 with width 0 makes 5 the current
        // position.
        if (mFullNewsPagerAdapter.getPageWidth(position) == 0) {
            position++;
        }

        mCurrentPosition = position;

        updateViewByPosition();


        // Fetches older posts once the reader is within the last four pages. With 20 pages,
        // position 17 triggers it, because 20 - 4 = 16 < 17. This never happens for free sources
        // or while an older-news load is already running.
        if (!mFullNewsPagerAdapter.isFreeSource()
                && (mFullNewsPagerAdapter.getCount() - 4) < mCurrentPosition
                && !mOldNewsInfo.isUpdating()) {
            getOldNews();
        }

        PostData postData = mFullNewsPagerAdapter.getPostDataByPosition(mCurrentPosition);
        if (postData != null) {
            // Keeping this id equal to the viewed post makes saved state, reloads and
            // completeReading follow the reader. Rescheduling the read mark means that swiping
            // away within 3 s cancels it for the previous page.
            mFirstAnnounceId = postData.getId();

            mAnalyticHandler.removeCallbacks(mPostReadRunnable);
            mAnalyticHandler.postDelayed(mPostReadRunnable, 3000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Uses mCurrentPosition at the moment the runnable fires, so only the page still on screen is
     * tracked and marked as read in the database.
     */
    private void postRead() {

        if (mFullNewsPagerAdapter != null) {
            PostData postData = mFullNewsPagerAdapter.getPostDataByPosition(mCurrentPosition);
            if (postData != null) {
                Analytics.trackEvent(this, "Read post", "POST", "Read post",
                        postData.getLinkForTack(), Analytics.buildParamsForPostSelected(this, postData));
                DBHelperFactory.getHelper().getPostDataDao()
                        .setIsRead(postData.getId());
            }
        }
    }

    public void getOldNews() {
        mOldNewsInfo.getOldNews(mSourceData);
    }

    /**
     * Tells the fragment at the current position that it became the selected page. Any other
     * fragment type is ignored.
     */
    private void updateViewByPosition() {
        Fragment fragment = getSelectedFragment(mCurrentPosition);
        if (fragment != null && fragment instanceof AbsFullNewsFragment) {
            AbsFullNewsFragment fullNewsFragment = ((AbsFullNewsFragment) fragment);
            fullNewsFragment.onPageSelected();
        }
    }

    /**
     * getSession may return null when no custom tabs service is connected, and the tab then opens
     * without a session. If no activity can handle the link, the launch fails silently.
     */
    public void showPostInCustomTabs(PostData postData) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());

        prepareSharedButton(builder, postData);

        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right);

        CustomTabsIntent customTabsIntent = builder.build();
        CustomTabUtils.addKeepAliveExtra(this, customTabsIntent.intent);
        try {
            customTabsIntent.launchUrl(this, Uri.parse(postData.getLink()));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void showRedirectedUrlInCustomTabs(Uri uri) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());

        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right);

        CustomTabsIntent customTabsIntent = builder.build();

        CustomTabUtils.addKeepAliveExtra(this, customTabsIntent.intent);
        try {
            customTabsIntent.launchUrl(this, uri);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Extras do not count toward PendingIntent identity, so with request code 0 every post shares
     * one broadcast PendingIntent. App.getFlag decides how the extras of an existing one are
     * treated.
     */
    private void prepareSharedButton(CustomTabsIntent.Builder builder, PostData postData) {
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_white);
        Intent intent = new Intent(this, ShareBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString("link", postData.getLink());
        bundle.putString("post_id", String.valueOf(postData.getId()));
        intent.putExtras(bundle);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, App.getFlag());
        builder.setActionButton(icon, getString(R.string.share_title), pIntent);
    }

    /**
     * Does nothing while already connected. The browser package is looked up once, and if no
     * package supports custom tabs nothing is bound. A failed bind clears mConnection, so
     * unbindCustomTabsService will not call unbindService.
     */
    private void bindCustomTabsService() {

        if (mClient != null) {
            return;
        }

        if (TextUtils.isEmpty(mPackageNameToBind)) {
            mPackageNameToBind = CustomTabUtils.getPackageNameToUse(this);
            if (mPackageNameToBind == null) {
                return;
            }
        }
        mConnection = new CSServiceConnection(this);
        if (!CustomTabsClient.bindCustomTabsService(this, mPackageNameToBind, mConnection)) {
            mConnection = null;
        }
    }

    /**
     * Clears the client and session, so the next bind and getSession start fresh.
     */
    private void unbindCustomTabsService() {
        if (mConnection == null) {
            return;
        }
        unbindService(mConnection);
        mClient = null;
        mCustomTabsSession = null;
    }

    /**
     * Creates one session per connected client, lazily, and returns null while disconnected.
     */
    private CustomTabsSession getSession() {
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        mClient = client;
    }

    @Override
    public void onServiceDisconnected() {
        mClient = null;
    }

    /**
     * Scrolls smoothly only for jumps of two pages or fewer. From 3, a click on 5 animates, while
     * a click on 6 jumps straight there.
     */
    @Override
    public void onPositionClicked(int position, View view) {
        boolean smoothScrolling = Math.abs(mCurrentPosition - position) <= 2;
        mViewPager.setCurrentItem(position, smoothScrolling);
    }

    /**
     * Needs a non-null adapter. instantiateItem returns the adapter's fragment for that position.
     */
    private Fragment getSelectedFragment(int position) {
        return (Fragment) mFullNewsPagerAdapter.instantiateItem(mViewPager, position);
    }

    /**
     * A null news ads key leaves both the loader and the config null.
     */
    private void initYandexAds() {
        String key = getModel().getAdsInfo().getNewsAdsKey();
        if (key != null) {
            mYandexAdsConfig = new NativeAdRequestConfiguration.Builder(key).build();
            mYandexAdsLoader = new NativeAdLoader(this);
            mYandexAdsLoader.setNativeAdLoadListener(
                    new NativeAdLoadListener() {
                        @Override
                        public void onAdLoaded(NativeAd nativeAd) {
                            // An ad that arrives before the adapter exists is dropped.
                            if (mFullNewsPagerAdapter != null) {
                                mFullNewsPagerAdapter.setAd(nativeAd);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(AdRequestError adRequestError) {
                        }
                    });
        }
    }

    /**
     * Retries initialisation when the config is missing, which happens on tablets or after a null
     * key.
     */
    private void loadYandexAds() {
        if (mYandexAdsConfig == null) {
            initYandexAds();
        }
        if (mYandexAdsLoader != null) {
            mYandexAdsLoader.loadAd(mYandexAdsConfig);
        }
    }

    @Override
    public void loadYAAd() {
        loadYandexAds();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case (R.id.image_view_retry): {
                break;
            }
        }
    }

    /**
     * After a successful purchase, loadPosts runs again so the pages are rebuilt from the model.
     */
    @Override
    public void onSuccessPurchases() {
        loadPosts();
    }

    @Override
    public void onErrorPurchases(int responseCode) {
    }
}
