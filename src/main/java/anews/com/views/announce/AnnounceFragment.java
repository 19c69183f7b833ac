/*
 * Shows the main news feed as a vertical list of announce rows, each row a group of posts, and
 * keeps it in step with three model loaders: one fills the whole list from cache or network, one
 * appends older posts to a row on pagination, and one adds newer posts to a row. Their listeners
 * are registered in onResume and removed in onPause, so model updates only reach the views while
 * the fragment is resumed. A row that comes on screen more than a minute after its last update
 * gets a delayed refresh task, which is cancelled if the row leaves the screen first. The fragment
 * also opens full posts and remembers which row and inner position to scroll back to. It inserts
 * loaded native ads, handles help rows such as rating, onboarding and push-permission prompts, and
 * fades the host toolbar as the list scrolls.
 */
package anews.com.views.announce;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import anews.com.App;
import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.AnnouncePaginationListener;
import anews.com.interfaces.AnnouncePostListener;
import anews.com.interfaces.LoadAdsCallback;
import anews.com.interfaces.OnActiveScrollingPositionListener;
import anews.com.interfaces.OnAdapterClickListener;
import anews.com.interfaces.OnAnnouncesHelpActionListener;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.interfaces.OnViewScreenListener;
import anews.com.model.announce.FullLoadAnnouncesInfo;
import anews.com.model.announce.NewAnnouncesInfo;
import anews.com.model.announce.OldAnnouncesInfo;
import anews.com.model.announce.dto.AnnounceDataType;
import anews.com.model.announce.dto.AnnounceDataWrapper;
import anews.com.model.announce.dto.AnnounceHelpVHType;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.announce.dto.NewsAnnounceRunnable;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.NotClearablePreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppStateFragment;
import anews.com.utils.AppUtils;
import anews.com.utils.ui.CircularProgressView;
import anews.com.utils.ui.ExVerticalLinearLayoutManager;
import anews.com.views.announce.adapters.vertical.AnnounceVerticalAdapter;
import anews.com.views.main.MainActivity;
import anews.com.views.news.FullNewsActivity;
import anews.com.views.settings.SettingsActivity;
import anews.com.views.source.SingleSourcePostsActivity;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AnnounceFragment extends AppStateFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AnnouncePostListener,
        AnnouncePaginationListener,
        OnViewScreenListener<AnnounceVHItem>,
        OnAnnouncesHelpActionListener, OnCategorySourceClickListener, LoadAdsCallback, OnAdapterClickListener {
    public static final String TAG = AnnounceFragment.class.getSimpleName();

    /**
     * Key under which saveState stores the open row's adapter position; onCreateView reads it
     * back.
     */
    public static final String BUNDLE_ANNOUNCE_VERTICAL_POSITION = "announce_open_position";

    /**
     * Four days in milliseconds: 1000 * 60 * 60 * 24 * 4 = 345,600,000.
     */
    public static final long FOUR_DAY = 1000L * 60 * 60 * 24 * 4;
    /**
     * Thirty days in milliseconds, 2,592,000,000; rateAppRemindLater adds it to the current time
     * to push the rate prompt a month ahead.
     */
    public static final long MONTH = 1000L * 60 * 60 * 24 * 30;


    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerVertical;
    private MaterialProgressBar mHorizontalProgressBar;
    /**
     * The three loaders are fetched from the shared model when the fragment object is constructed,
     * so they outlive any single view.
     */
    private OldAnnouncesInfo mOldAnnouncesInfo = getModel().getOldAnnouncesInfo();
    private NewAnnouncesInfo mNewAnnouncesInfo = getModel().getNewAnnouncesInfo();
    private FullLoadAnnouncesInfo mLoadAnnouncesCacheInfo = getModel().getFullLoadAnnouncesInfo();
    private AnnounceVerticalAdapter mAnnounceAdapter;
    private CircularProgressView mProgressView;

    /**
     * Set by checkTopView from the profile preference; when false, scrolling never changes the
     * toolbar alpha.
     */
    private boolean isNeedUpdateAlpha;
    /**
     * Height of the top area in pixels, read in onCreateView; it caps the scroll value passed to
     * the toolbar once the first row is off screen.
     */
    private int mTopHeight;
    private int mTotalScrolledY;

    public static AnnounceFragment newInstance() {
        Bundle args = new Bundle();
        AnnounceFragment fragment = new AnnounceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pending refresh tasks keyed by adapter position, in insertion order; onItemAttached adds
     * entries, onItemDetached cancels and removes them, and onResume re-posts them.
     */
    private LinkedHashMap<Integer, NewsAnnounceRunnable> mActiveLoadItems = new LinkedHashMap<>();

    /**
     * Becomes true in onPause and false in onCreateView, so stale rows are re-posted for refresh
     * only when returning to an existing view, not after the view is rebuilt.
     */
    private boolean isNeedUpdate = false;
    /**
     * Adapter position of the row the user last opened or scrolled inside; -1 (NO_POSITION) until
     * one is known.
     */
    private int mAnnounceOpenAdapterPosition = RecyclerView.NO_POSITION;
    /**
     * Inner position within the opened row, taken from the full-post screen's result;
     * scrollAnnounces does nothing while it is below zero.
     */
    private int mScrollPosition = RecyclerView.NO_POSITION;

    public RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The work is posted so it runs after the current scroll callback returns, when the
            // layout manager reports the new first visible item.
            mRecyclerVertical.post(new Runnable() {
                @Override
                public void run() {
                    if (isNeedUpdateAlpha && getActivity() != null && (getActivity() instanceof MainActivity)) {

                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerVertical.getLayoutManager();
                        // While the first row is visible the real offset is used, otherwise the
                        // value is pinned at mTopHeight; with mTopHeight 200 px and an offset of
                        // 80 px the toolbar gets 80, and after the first row scrolls away it stays
                        // at 200.
                        if (linearLayoutManager != null && linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                            mTotalScrolledY = mRecyclerVertical.computeVerticalScrollOffset();
                        } else {
                            mTotalScrolledY = mTopHeight;
                        }

                        ((MainActivity) getActivity()).updateAlphaToolBarAndShadow(mTotalScrolledY);
                    }
                }
            });
        }

    };

    private ModelBase.Listener mOldAnnounceListener = new ModelBase.Listener<AnnounceDataWrapper, Void>() {
        @Override
        public void onStateChanged(ModelData<AnnounceDataWrapper, Void> data) {
            // Any update in progress shows the thin bar; in the ON_NEXT state the wrapped payload
            // is an AnnounceVHItem whose older posts the adapter merges into its row. Here the bar
            // is hidden only on error, and onPause also hides it.
            if (mOldAnnouncesInfo.isUpdating()) {
                mHorizontalProgressBar.setVisibility(View.VISIBLE);
            } else if (mOldAnnouncesInfo.isNext()) {
                if (data != null && data.getData().getDataType() == AnnounceDataType.ON_NEXT) {
                    mAnnounceAdapter.addOldAnnounces((AnnounceVHItem) data.getData().getData());
                }
            }
        }

        @Override
        public void onError(ModelError e) {
            mHorizontalProgressBar.setVisibility(View.GONE);
        }
    };

    private ModelBase.Listener mNewAnnounceListener = new ModelBase.Listener<AnnounceDataWrapper, Void>() {
        @Override
        public void onStateChanged(ModelData<AnnounceDataWrapper, Void> data) {
            if (mNewAnnouncesInfo.isUpdating()) {
                mHorizontalProgressBar.setVisibility(View.VISIBLE);
            } else if (mNewAnnouncesInfo.isNext()) {
                // Only ON_NEXT payloads are cast to AnnounceVHItem; other data types in the same
                // state are ignored.
                if (data != null && data.getData().getDataType() == AnnounceDataType.ON_NEXT) {
                    mAnnounceAdapter.addNewAnnounces((AnnounceVHItem) data.getData().getData());
                }
            } else if (mNewAnnouncesInfo.isCompleted()) {
                mHorizontalProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(ModelError e) {
            mHorizontalProgressBar.setVisibility(View.GONE);
        }
    };

    private ModelBase.Listener mLoadAnnounceCacheListener = new ModelBase.Listener<List<AnnounceVHItem>, Void>() {
        @Override
        public void onStateChanged(ModelData<List<AnnounceVHItem>, Void> data) {
            // The swipe spinner is shown only when the list is visible; on the first load the list
            // is hidden and the circular progress view stands in for it.
            if (mLoadAnnouncesCacheInfo.isUpdating()) {
                if (mSwipeRefreshLayout.getVisibility() == View.VISIBLE) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            } else {
                // Any state other than updating is treated as finished: the change flag is cleared
                // first so the next onResume keeps this data instead of reloading, then the
                // adapter contents are replaced and the saved row position is restored.
                GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(false);
                mAnnounceAdapter.addAllAnnounces(data.getData());
                scrollAnnounces();

                // A hidden list means this was a full reload from onResume or clearAd, so it is
                // revealed; otherwise this was a pull-to-refresh and only its spinner is stopped.
                if (mSwipeRefreshLayout.getVisibility() == View.GONE) {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                mProgressView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(ModelError e) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * The adapter reports the row the user is scrolling inside, so saveState and scrollAnnounces
     * use that row even if no post in it was opened.
     */
    private OnActiveScrollingPositionListener mOnActiveScrollingPosition = new OnActiveScrollingPositionListener() {
        @Override
        public void onActivePosition(int adapterPosition) {
            mAnnounceOpenAdapterPosition = adapterPosition;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, which is why onCreateView keeps an existing
        // adapter and its data instead of building a new one.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_announce, container, false);

        mHorizontalProgressBar = rootView.findViewById(R.id.progress_bar_horizontal);
        mHorizontalProgressBar.setVisibility(View.GONE);

        mRecyclerVertical = rootView.findViewById(R.id.recycler_view_announce_cluster);
        mRecyclerVertical.addOnScrollListener(mRecyclerScrollListener);
        mRecyclerVertical.setHasFixedSize(true);
        // Horizontal scrolling is turned off at the outer list so sideways swipes go to the
        // horizontal post lists inside the rows.
        LinearLayoutManager verticalLayoutManager = new ExVerticalLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mRecyclerVertical.setLayoutManager(verticalLayoutManager);

        // The adapter is created once per fragment instance; the fragment passes itself for the
        // six listener roles it implements (post, pagination, help action, category, ads, click).
        if (mAnnounceAdapter == null) {
            mAnnounceAdapter = new AnnounceVerticalAdapter(this, this, this, this, this, this);
            mAnnounceAdapter.setOnViewScreenListener(this);
            mAnnounceAdapter.setOnActiveScrollingPosition(mOnActiveScrollingPosition);
        }

        mRecyclerVertical.setAdapter(mAnnounceAdapter);
        // Keeps up to 20 off-screen row views bound so rows scrolled back into view are not
        // rebound.
        mRecyclerVertical.setItemViewCacheSize(20);
        mRecyclerVertical.setDrawingCacheEnabled(true);
        mRecyclerVertical.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black);
        // Moves the refresh spinner 66 dp down so it appears below the toolbar rather than under
        // it.
        mSwipeRefreshLayout.setProgressViewOffset(true, 0, AppUtils.dpToPx(66));

        mProgressView = rootView.findViewById(R.id.progress_view);

        isNeedUpdate = false;

        // Restores the open row position stored by saveState, if one was stored.
        if (getSavedInstanceState() != null) {
            if (getSavedInstanceState().containsKey(BUNDLE_ANNOUNCE_VERTICAL_POSITION)) {
                mAnnounceOpenAdapterPosition = getSavedInstanceState().getInt(BUNDLE_ANNOUNCE_VERTICAL_POSITION);
            }
        }

        mTopHeight = (int) getResources().getDimension(R.dimen.announce_top_height);

        // Ads are set up and a first ad requested each time the view is created; loaded ads go
        // straight into the adapter.
        initYandexAds();
        loadYAAd();

        return rootView;
    }

    @Override
    public void onResume() {
        // Listeners are registered before super.onResume so state changes that arrive during
        // resume already reach this fragment.
        registerModelListener(mOldAnnouncesInfo, mOldAnnounceListener);
        registerModelListener(mNewAnnouncesInfo, mNewAnnounceListener);
        registerModelListener(mLoadAnnouncesCacheInfo, mLoadAnnounceCacheListener);

        super.onResume();
        setActionBarTitle(R.string.app_name);
        checkTopView();

        // Existing items are reused only if the adapter has items and no preference marks them as
        // changed; otherwise everything is reloaded from cache.
        if (mAnnounceAdapter != null && mAnnounceAdapter.getItemCount() != 0 && !GlobalPreferences.getInstance().isAnnouncesItemsChanges()) {
            if (isNeedUpdate && mActiveLoadItems != null && mActiveLoadItems.size() > 0) {
                for (Map.Entry<Integer, NewsAnnounceRunnable> item : mActiveLoadItems.entrySet()) {
                    // Only tasks for rows updated more than 60,000 ms (one minute) ago are
                    // re-posted, each after 300 ms, and the row the user has open is skipped so
                    // its posts do not shift under them.
                    if (System.currentTimeMillis() - (item.getValue().getItem().getLastTimeUpdate()) > 60000L) {
                        if (item.getValue().getItem().getAdapterPosition() != mAnnounceOpenAdapterPosition) {
                            item.setValue(item.getValue());
                            mHandler.postDelayed(item.getValue(), 300L);
                        }
                    }
                }
            }

            // Restores the spinner if a full reload was still running when the fragment was
            // paused, since onPause stopped it.
            if (mLoadAnnouncesCacheInfo.isUpdating() && mSwipeRefreshLayout.getVisibility() == View.VISIBLE) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        } else {
            // Full reload: old refresh tasks are forgotten, the list is hidden behind the progress
            // view, and the cache listener reveals it when the data arrives.
            mActiveLoadItems = new LinkedHashMap<>();
            mProgressView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mLoadAnnouncesCacheInfo.getAllAnnouncesFromCache();
        }

        // A one-shot flag set elsewhere asks for the rows to be redrawn; it is cleared after the
        // adapter update so it fires once.
        if (GlobalPreferences.getInstance().isNeedUpdate()) {
            mAnnounceAdapter.update();
            GlobalPreferences.getInstance().setUpdate(false);
        }

        Analytics.openPage("News");
    }

    @Override
    public void onPause() {
        super.onPause();
        mOldAnnouncesInfo.removeListener(mOldAnnounceListener, false);
        mNewAnnouncesInfo.removeListener(mNewAnnounceListener, false);
        mLoadAnnouncesCacheInfo.removeListener(mLoadAnnounceCacheListener, false);

        // Spinners are stopped because the listeners that would hide them are no longer
        // registered.
        mSwipeRefreshLayout.setRefreshing(false);
        mHorizontalProgressBar.setVisibility(View.GONE);
        // Marks that the next onResume returns to this same view and should refresh stale visible
        // rows.
        isNeedUpdate = true;
        mLoadAnnouncesCacheInfo.unsubscribeNetworkLoader();
    }

    @Override
    public void saveState() {
        // Nothing is saved until a row has been opened or scrolled, so a stored value is always a
        // valid position of zero or more.
        if (mAnnounceOpenAdapterPosition >= 0) {
            Bundle saveBundle = new Bundle();
            saveBundle.putInt(BUNDLE_ANNOUNCE_VERTICAL_POSITION, mAnnounceOpenAdapterPosition);

            setSaveState(saveBundle);
        }
    }

    public void scrollAnnounces() {
        // Needs both a row position inside the adapter and an inner position from the full-post
        // screen; the adapter then scrolls that row's horizontal list to the inner position.
        if (mAnnounceAdapter.getItemCount() > mAnnounceOpenAdapterPosition && mScrollPosition >= 0) {
            AnnounceVHItem announceVHItem = mAnnounceAdapter.getItem(mAnnounceOpenAdapterPosition);

            mAnnounceAdapter.scrollToAnnouncesPosition(announceVHItem, mScrollPosition);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for all new announces; the cache listener fills the adapter and
        // stops the spinner when done.
        mLoadAnnouncesCacheInfo.getAllNewAnnounces();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mAnnounceAdapter != null) {
            // Rebinds every row so each one lays out again for the new configuration.
            mAnnounceAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void postClicked(AnnounceVHItem announceVHItem, PostData postData) {
        Analytics.trackEvent(getActivity(), "Click", "News preview", "Click", postData.getLinkForTack(),
                Analytics.buildParamsForPostSelected(getContext(), postData));

        // The clicked row is remembered so that on return the matching row can be scrolled to the
        // post the user ended on.
        mAnnounceOpenAdapterPosition = announceVHItem.getAdapterPosition();

        Intent intent = new Intent(getActivity(), FullNewsActivity.class);
        intent.putExtra("category_source_data", announceVHItem.getCategorySourceData());
        intent.putExtra("announce_id", postData.getId());

        // Request code 10 is the one onActivityResult checks; starting through the activity on
        // behalf of this fragment routes the result back here.
        getActivity().startActivityFromFragment(this, intent, 10);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    // The full-post screen returns the inner position it ended on under
                    // "position"; if the list is still empty the cache listener calls
                    // scrollAnnounces once the items arrive.
                    mScrollPosition = data.getExtras().getInt("position");
                    if (mAnnounceAdapter != null && mAnnounceAdapter.getItemCount() > 0) {
                        scrollAnnounces();
                    }
                    break;
            }
        }
    }

    @Override
    public void paginationItem(AnnounceVHItem announceVHItem) {
        // A row that reached the end of its posts asks for older ones; the result arrives through
        // the older-announce listener as an ON_NEXT item.
        mOldAnnouncesInfo.getOldPosts(announceVHItem);
    }

    @Override
    public void onItemAttached(AnnounceVHItem announceVHItem) {
        if (announceVHItem != null) {
            // A row updated more than one minute ago gets a refresh task 300 ms later; the delay
            // lets onItemDetached cancel it for rows that only flash past during a fast scroll.
            if (System.currentTimeMillis() - (announceVHItem.getLastTimeUpdate()) > 60000L) {
                NewsAnnounceRunnable announceRunnable = new NewsAnnounceRunnable(announceVHItem, mNewAnnouncesInfo);
                mActiveLoadItems.put(announceVHItem.getAdapterPosition(), announceRunnable);
                mHandler.postDelayed(announceRunnable, 300L);
            }
        }
    }

    @Override
    public void onItemDetached(AnnounceVHItem announceVHItem) {
        // Cancels the pending refresh for the row leaving the screen, if it has not run yet, and
        // drops it from the map so onResume does not re-post it.
        if (mActiveLoadItems.containsKey(announceVHItem.getAdapterPosition())) {
            mHandler.removeCallbacks(mActiveLoadItems.get(announceVHItem.getAdapterPosition()));
            mActiveLoadItems.remove(announceVHItem.getAdapterPosition());
        }
    }

    @Override
    public void onAnnounceHelpAction(AnnounceHelpVHType type, int adapterPosition) {
        // The three navigation cases cast the host to MainActivity, so these actions expect to run
        // inside that activity.
        switch (type) {
            case SHOW_CATALOG:
                ((MainActivity) getActivity()).showCatalog();
                break;
            case OPEN_GOOGLE_PLAY:
                rateApp(adapterPosition);
                break;
            case RATE_REMIND_LATER:
                rateAppRemindLater(adapterPosition);
                break;
            case CLOSE_ON_BOARDING:
                closeOnBoarding(adapterPosition);
                break;
            case SHOW_SETTINGS_ANNOUNCE_STYLE:
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                // The extra tells SettingsActivity to show only the announce style options.
                intent.putExtra("show_only_style", "show_only_style");
                startActivity(intent);
                break;
            case SHOW_EVENTS:
                ((MainActivity) getActivity()).showEventsFragment();
                break;
            case SHOW_CATALOG_FOR_ON_BOARDING:
                ((MainActivity) getActivity()).showCatalogFragment();
                break;
            case SHOW_PUSH_PERMISSION:
                requestPushPermission();
                break;
            case CLOSE_PUSH_PERMISSION:
                // Dismissing the push prompt is stored in preferences that are not cleared with
                // other settings, so the prompt stays hidden.
                NotClearablePreferences.getInstance().hideAnnouncePostPermission();
                break;
        }
    }

    @Override
    public void onCategoryClicked(CategorySourceData categorySourceData) {
        // A null source is ignored; otherwise the tap is logged and the single-source post list
        // opens for it.
        if (categorySourceData != null) {
            Analytics.trackEvent(getContext(), "Feed view", "News preview", "Feed view", categorySourceData.getTitle());

            Intent intent = new Intent(getActivity(), SingleSourcePostsActivity.class);
            intent.putExtra("category_source_data", categorySourceData);

            getActivity().startActivity(intent);
        }
    }

    public void scrollToTop() {
        // Smooth scroll back to the first row, which also drives the toolbar alpha through the
        // scroll listener.
        mRecyclerVertical.smoothScrollToPosition(0);

    }

    private NativeAdRequestConfiguration mYandexAdsConfig;
    private NativeAdLoader mYandexAdsLoader;

    private void initYandexAds() {
        // Without a main ads key nothing is set up, and both the config and the loader stay null.
        String adsKey = getModel().getAdsInfo().getMainAdsKey();
        if (adsKey != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("AdsKey", adsKey);
            // Reports the key in use as an analytics event before building the request config from
            // it.
            AppMetrica.reportEvent("AdsKey", params);

            mYandexAdsConfig = new NativeAdRequestConfiguration.Builder(adsKey).build();
            mYandexAdsLoader = new NativeAdLoader(getContext());
            mYandexAdsLoader.setNativeAdLoadListener(new NativeAdLoadListener() {
                @Override
                public void onAdLoaded(@NonNull NativeAd nativeAd) {
                    // Each loaded ad is handed to the adapter, which places it among the rows; the
                    // null check covers a callback that arrives before the adapter exists.
                    if (mAnnounceAdapter != null) {
                        mAnnounceAdapter.addAd(nativeAd);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {

                }
            });
        }
    }

    private void loadYandexAds() {
        // Setup is tried again here in case the ads key was not available when the view was
        // created.
        if (mYandexAdsConfig == null) {
            initYandexAds();
        }
        // no loader exists while there is no ads key
        if (mYandexAdsLoader != null) {
            mYandexAdsLoader.loadAd(mYandexAdsConfig);
        }
    }

    @Override
    public void loadYAAd() {
        loadYandexAds();
    }

    public void clearAd() {
        // Same full reload as the cache branch of onResume: refresh tasks are dropped and the list
        // is hidden until the cache listener reveals it with fresh items.
        mActiveLoadItems = new LinkedHashMap<>();
        mProgressView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mLoadAnnouncesCacheInfo.getAllAnnouncesFromCache();
    }

    @Override
    public void onAdapterClickItem(View view) {

    }

    public void rateApp(int position) {

        // Tries the store app's market scheme first; if no app handles it, the same details page
        // is opened over https in a browser.
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }

        // Stores -2 as the rate-prompt time, unlike remind-later, which stores a future timestamp.
        NotClearablePreferences.getInstance().setAppRateShowTime(-2L);

        // Removes the prompt row at its adapter position, then redraws the list so later positions
        // stay consistent.
        mAnnounceAdapter.removeItemList(position);
        mAnnounceAdapter.update();

        Analytics.trackEvent(getContext(), "Settings", "News preview", "Rate app", "google play",
                Analytics.buildEmptyParams(getActivity()));
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getActivity().getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    public void rateAppRemindLater(int position) {
        // Hides the rate prompt until one month from now, then removes its row and logs the
        // choice.
        NotClearablePreferences.getInstance().setAppRateShowTime((System.currentTimeMillis() + MONTH));

        mAnnounceAdapter.removeItemList(position);
        mAnnounceAdapter.update();

        Analytics.trackEvent(getContext(), "Settings", "News preview", "Rate app", "later",
                Analytics.buildEmptyParams(getActivity()));
    }

    public void closeOnBoarding(int position) {
        // Marks onboarding as done in preferences that survive a settings clear, then removes its
        // row.
        NotClearablePreferences.getInstance().setNotNeedShowOnboarding();

        mAnnounceAdapter.removeItemList(position);
    }

    /**
     * Registered as a field initializer so it exists before the fragment is created, as the result
     * API requires; on grant it starts push setup and removes the prompt row, and on denial the
     * row stays.
     */
    private final ActivityResultLauncher<String> pushNotificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    App.getInstance().initOneSignal();

                    mAnnounceAdapter.removePushItem();
                }
            }
    );

    private void requestPushPermission() {
        pushNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Created on the thread that builds the fragment, the main thread, so the delayed refresh
     * tasks run on the UI thread and can be cancelled through it.
     */
    private Handler mHandler = new Handler();

    private void checkTopView() {
        // When the top area is shown the list starts at the screen top and the toolbar fades in
        // with scrolling; otherwise 56 dp of top padding keeps the first row below a toolbar whose
        // alpha effect is turned off.
        isNeedUpdateAlpha = ProfilePreferences.getInstance().isNeedShowTop();

        if (isNeedUpdateAlpha) {
            mRecyclerVertical.setPadding(0, AppUtils.dpToPx(0), 0, AppUtils.dpToPx(2));
        } else {
            mRecyclerVertical.setPadding(0, AppUtils.dpToPx(56), 0, AppUtils.dpToPx(2));
            if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                ((MainActivity) getActivity()).disableAlphaToolbar(true);
            }
        }
    }
}
