/*
 * Runs a live feed search over two sources and shows the results in a pinned-section list. filter
 * is the entry point: it clears or filters the NewSearchAdapter's local data at once, then queues
 * a background task that runs the Anews and RSS loaders. Each loader hands its feeds to the
 * adapter and hides the spinner. A single-thread executor shared by all instances runs the tasks,
 * and the synchronized pair filter and runCachedSearch keeps at most one waiting task, the latest.
 * Tapping an enabled row returns its feed to the calling activity, and other rows open
 * PreviewActivity.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import anews.com.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.exceptions.CategoryNotFoundException;
import ru.dormelor.bestru.loader.AnewsSearchLoader;
import ru.dormelor.bestru.search.RssSearchLoader;
import ru.dormelor.bestru.ui.PreviewActivity;
import ru.dormelor.bestru.ui.SearchActivity;
import ru.dormelor.bestru.ui.adapter.NewSearchAdapter;
import ru.dormelor.bestru.ui.view.SearchPinnedSectionListView;
import ru.dormelor.bestru.utill.Analytics;

public class CatalogSearchFragment extends Fragment {
    /**
     * One core thread and an unbounded queue, so searches run one after another off the main
     * thread. Being static, the executor is shared by every instance and outlives each fragment.
     */
    public static ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public interface CategoryClickListener {
        public void onCategoryClick(Category category, int position);
    }

    private SearchPinnedSectionListView mCategoriesListView;
    private SearchActivity.OnFeedChangedListener mChangedListener;

    private boolean isSearhAdapter;

    /**
     * The last query passed to filter. onResume runs it again so results refresh when the screen
     * returns, and while no query has been given it is null and filter takes its empty branch.
     */
    private String filteredStr;

    private AnimationDrawable loadingAnimation;
    private ProgressBar mProgressBar;
    private TextView mEmptyTv;

    private Context mContext;

    private NewSearchAdapter mSearchAdapter;

    /**
     * The newest task that arrived while another was running, replaced by each later request. It
     * is read and written only under this fragment's monitor.
     */
    private Runnable cacheSearchTask;

    public static CatalogSearchFragment newInstance(String charStr) {
        CatalogSearchFragment fragment = new CatalogSearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("char", charStr);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRssSearchHandler = new RssSearchHandler(this);
        mContext = getActivity().getApplicationContext();
        // Retained so a running search and its results survive rotation; mContext holds the
        // application context, not an activity.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearchAdapter.onDestroy(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        filter(filteredStr);
        Analytics.openPage(getActivity(), "Search");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run at this point. toggleSoftInput with SHOW_FORCED brings the
        // keyboard up so the query can be typed straight away.
        if (mCategoriesListView != null) {
            ((InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                    InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View rootView = inflater.inflate(R.layout.fragment_search_catalog,
                container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(
                android.R.id.progress);
        mEmptyTv = (TextView) rootView.findViewById(android.R.id.empty);
        // The empty text stays until filter gets a non-empty query.
        mEmptyTv.setVisibility(View.VISIBLE);

        mCategoriesListView = (SearchPinnedSectionListView) rootView.findViewById(
                R.id.fragment_feeds_catalog_lv);

        mSearchAdapter = new NewSearchAdapter(inflater.getContext());
        mCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewSearchAdapter.InnerElement item = mSearchAdapter.getItem(position);
                // For an enabled row, the activity finishes with the feed as its result only when
                // the feed's state is Enabled.TRUE. Enabled rows in any other state do nothing.
                if (item.isEnabled()) {
                    Feed feed = item.feed;
                    if (feed.getEnabled() == Feed.Enabled.TRUE) {
                        Intent intent = new Intent();
                        intent.putExtra("feed", feed);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                } else {
                    Feed feed = item.feed;
                    // Disabled rows open a preview unless their category id is -2. A row with no
                    // category still opens one, with a null category extra.
                    if (item.category == null || (item.category != null && item.category.getId().intValue() != -2)) {
                        final Activity activity = getActivity();
                        Intent intent = new Intent(activity, PreviewActivity.class);
                        intent.putExtra("category", item.category);
                        intent.putExtra("feed", feed);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
                    }
                }

            }
        });
        mCategoriesListView.setAdapter(mSearchAdapter);
        mSearchAdapter.setOnChangeListener(mChangedListener);

        // The query from newInstance starts a search before the view is returned. onResume then
        // calls filter again with the same string, and that second request waits as the cached
        // task.
        String filterStr = arguments.getString("char");
        if (filterStr != null) {
            filter(filterStr);
        }
        return rootView;
    }

    /**
     * Opens a preview only for a feed whose state is enabled. If the category lookup fails, the
     * stack trace is printed and the preview gets a null category.
     */
    private void showPreview(int position) {
        NewSearchAdapter.InnerElement item = mSearchAdapter.getItem(position);
        if (item != null && item.feed.getEnabled()
                .isEnabled()) {
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            Category category = null;
            try {
                category = Category.getCategory(mContext, item.feed.getCategoryId().intValue());
            } catch (CategoryNotFoundException e) {
                e.printStackTrace();
            }
            intent.putExtra("category", category);
            intent.putExtra("feed", item.feed);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        }
    }

    private void showEmpty() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyTv.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        mEmptyTv.setVisibility(View.GONE);
    }

    private void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Checking first means the second loader's callback does not set the visibility again.
     */
    private void hideProgress() {
        if (mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns true. The local adapter filter runs at once on the caller's thread, and the
     * network search runs later on the executor. Example: "a", "ab" and "abc" typed quickly: "a"
     * starts, "ab" is cached, "abc" replaces it, and after "a" ends only "abc" runs.
     */
    public boolean filter(final String charStr) {
        filteredStr = charStr;
        // Reset filter on empty string
        if (TextUtils.isEmpty(charStr)) {
            mSearchAdapter.clearSearch();
            showEmpty();
        } else {
            mSearchAdapter.setClear(false);
            hideEmpty();
        }
        // The spinner appears only when nothing is listed yet, so earlier results stay visible
        // without a spinner while a new query loads.
        if (!TextUtils.isEmpty(charStr) && mSearchAdapter.getCount() == 0) {
            showProgress();
        }
        mSearchAdapter.getFilter()
                .filter(charStr);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // isAdded is checked on the executor thread, so a fragment detached before its
                // turn skips the loaders. finally hands over to the cached task even if a loader
                // throws.
                try {
                    if (isAdded()) {
                        searchAnews(charStr);
                        searchRss(charStr);
                    }
                } finally {
                    runCachedSearch();
                }
            }
        };
        // While a search is running, only the latest request is kept and run afterwards
        synchronized (this) {
            if (mSearchRunning) {
                cacheSearchTask = task;
            } else {
                mSearchRunning = true;
                mExecutor.execute(task);
            }
        }
        return true;
    }

    /**
     * True from the moment a task is submitted until runCachedSearch finds nothing waiting. It is
     * guarded by the same monitor as cacheSearchTask.
     */
    private boolean mSearchRunning;

    /**
     * Runs at the end of each task on the executor thread. Submitting the cached task leaves
     * mSearchRunning true, so the running state passes straight to the next task and filter cannot
     * slip in another submission between them.
     */
    private synchronized void runCachedSearch() {
        if (cacheSearchTask != null) {
            mExecutor.execute(cacheSearchTask);
            cacheSearchTask = null;
        } else {
            mSearchRunning = false;
        }
    }

    /**
     * Unlike filter, this queues no background task and keeps filteredStr, so onResume still
     * reruns the previous query.
     */
    public void clearSearch() {
        mSearchAdapter.clearSearch();
        showEmpty();
    }

    public void setOnCatalogChangedListener(SearchActivity.OnFeedChangedListener listener) {
        mChangedListener = listener;
    }

    /**
     * Loaders report their results through this listener. feeds may be null when nothing is found.
     */
    public interface SearchListener {
        public void resultLoaded(List<Feed> feeds);
    }

    /**
     * The loader calls back with null when nothing is found; the spinner is hidden either way.
     */
    private void searchAnews(String searchStr) {
        AnewsSearchLoader anewsSearchLoader = new AnewsSearchLoader(getActivity(), searchStr);
        anewsSearchLoader.setSearchListener(new SearchListener() {
            @Override
            public void resultLoaded(List<Feed> feeds) {
                if (feeds != null) {
                    mSearchAdapter.setFoundedAnewsFeeds(feeds);
                }
                // Each loader hides the spinner when it answers, so whichever of the two finishes
                // first ends the spinner.
                hideProgress();
            }
        });
        anewsSearchLoader.runSearch();
    }

    private RssSearchHandler mRssSearchHandler;
    private static final long DELAY_RSS_SEARCH = 100;

    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment alive. A message's obj must be the query String. handleMessage runs both searches
     * on the handler's thread, which is the thread that built it in onCreate.
     */
    static class RssSearchHandler extends Handler {
        private WeakReference<CatalogSearchFragment> mFragment;

        public RssSearchHandler(CatalogSearchFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CatalogSearchFragment fragment = mFragment.get();
            if (fragment != null) {
                String searchStr = (String) msg.obj;
                fragment.searchAnews(searchStr);
                fragment.searchRss(searchStr);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Works like searchAnews but passes results to setFoundedRssFeeds. A null list leaves whatever
     * RSS results the adapter already had.
     */
    private void searchRss(String searchStr) {
        RssSearchLoader searchRssLoader = new RssSearchLoader(getActivity(), searchStr);
        searchRssLoader.setSearchListener(new SearchListener() {
            @Override
            public void resultLoaded(List<Feed> feeds) {
                if (feeds != null) {
                    mSearchAdapter.setFoundedRssFeeds(feeds);
                }
                hideProgress();
            }
        });
        searchRssLoader.runSearch();
    }
}
