/*
 * Hosts a ViewPager of full news posts and forwards data, position and lifecycle events to a
 * NewsPagerAdapter that setData builds. onCreateView must run before setData, because the pager is
 * looked up there. Most getters return 0, null or false until setData has created the adapter.
 * showProgress switches between a progress bar and the pager.
 */
package ru.dormelor.bestru.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import anews.com.R;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.FullNewsActivity;
import ru.dormelor.bestru.ui.adapter.NewsPagerAdapter;
import ru.dormelor.bestru.utill.Ads;

public class FullNewsFragment extends Fragment {
    /**
     * Keeps one page on each side of the current one alive in the pager.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;
    private NewsPagerAdapter mNewsAdapter;
    private ViewPager mPager;
    private FullNewsActivity.PostListener postScrollListener;
    private View rootView;
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reader_pager, container, false);
        progress = (ProgressBar) rootView.findViewById(R.id.full_news_progress);
        initViewPager();
        return rootView;
    }


    public void initViewPager() {
        mPager = (ViewPager) rootView.findViewById(R.id.fragment_reader_pager_vp);
        mPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
    }

    public void showProgress(boolean isProgress) {
        // Each call shows exactly one of the progress bar and the pager.
        progress.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        mPager.setVisibility(isProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds a new adapter each time, so the listener from setOnPostScrollListener is handed over
     * only here, and setting it later does not reach an existing adapter; an IllegalStateException
     * from any step is logged and the remaining steps are skipped.
     */
    public void setData(PostCursor loadPosts, Feed mFeed, int pos, Ads.AdsKeys keys) {
        try {
            mNewsAdapter = new NewsPagerAdapter(getActivity(), mFeed, pos);
            mNewsAdapter.setAdsKeys(keys);
            mNewsAdapter.setNews(loadPosts, pos);
            mPager.setAdapter(mNewsAdapter);
            mPager.setCurrentItem(pos);
            // The adapter itself tracks page changes.
            mPager.setOnPageChangeListener(mNewsAdapter);
            mNewsAdapter.notifyDataSetChanged();
            mNewsAdapter.setPostScrollListener(postScrollListener);
            mNewsAdapter.showCouch();
        }catch (IllegalStateException e){
            L.e(e);
        }
    }

    public void notifyDataSetChanged() {
        // Unlike the getters, this needs setData to have run first, and so does
        // getFragmentbyPosition.
        mNewsAdapter.reinitPosts();
    }


    public void setOnPostScrollListener(FullNewsActivity.PostListener postScrollListener) {
        this.postScrollListener = postScrollListener;
    }


    public void setCurrentItem(int position, boolean smooth) {
        // The adapter's position is updated before the pager moves.
        mNewsAdapter.setCurrentPosition(position);
        mPager.setCurrentItem(position, smooth);
    }


    public long getStopTime() {
        // Returns 0 when no adapter exists yet.
        return mNewsAdapter == null ? 0 : mNewsAdapter.getStopTime();
    }


    public Feed getFeed() {
        return mNewsAdapter == null ? null : mNewsAdapter.getFeed();
    }


    public PostCursor getPostList() {
        return mNewsAdapter == null ? null : mNewsAdapter.getPostList();
    }


    public void setPosts(PostCursor posts) {
        // Ignored until setData has run, or once the fragment is detached.
        if (mNewsAdapter != null && getActivity() != null) {
            mNewsAdapter.setPosts(posts);
        }
    }


    public PostCursor getCurrent() {
        return mNewsAdapter == null ? null : mNewsAdapter.getCurrent();
    }


    public int getCurrentPosition() {
        return mNewsAdapter == null ? 0 : mNewsAdapter.getCurrentPosition();
    }

    public NewsFragment getFragmentbyPosition(int position) {
        return mNewsAdapter.getFragmentbyPosition(position);
    }


    public void errorLoading() {
        if (mNewsAdapter != null) {
            mNewsAdapter.errorLoading();
        }
    }


    public void stopLoading() {
        if (mNewsAdapter != null) {
            mNewsAdapter.stopLoading();
        }
    }


    public boolean wasLoad() {
        return mNewsAdapter != null ? mNewsAdapter.mWasLoad : false;
    }

    @Override
    public void onPause() {
        // Adapter pause and destroy run before the framework's own handling, and resume runs after
        // it.
        if (mNewsAdapter != null) {
            mNewsAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNewsAdapter != null) {
            mNewsAdapter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mNewsAdapter != null) {
            mNewsAdapter.onDestroy();
        }
        super.onDestroy();
    }
}
