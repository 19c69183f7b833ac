/*
 * Shows one category's feeds in a reorderable list where the user checks feeds, and saves any
 * change when the screen pauses. newInstance packs the category and a count into the arguments,
 * and onCreate reads them back. onCreateView builds the CheckFeedsRecyclerAdapter and wires its
 * callbacks so it can switch between spinner, empty text and list, and animate a refresh icon in
 * the action bar. A Facebook UiLifecycleHelper is built in onActivityCreated from the adapter's
 * callback, then receives resume, pause, activity results and destroy. onPause calls drop, which
 * writes positions through the adapter and notifies DataManagerService only when the adapter
 * reports a change.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import com.facebook.UiLifecycleHelper;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.DataManagerService;
import ru.dormelor.bestru.ui.AnnouncesActivity;
import ru.dormelor.bestru.ui.JumpListener;
import ru.dormelor.bestru.ui.adapter.CheckFeedsRecyclerAdapter;
import ru.dormelor.bestru.ui.adapter.IOnCheckFeedListener;
import ru.dormelor.bestru.ui.view.ReorderRecyclerView;
import ru.dormelor.bestru.utill.Analytics;

public class CatalogFeedsRecyclerFragment extends Fragment implements IOnCheckFeedListener{
    private static final String TAG = CatalogFeedsRecyclerFragment.class.getSimpleName();
    private RecyclerView.LayoutManager mLayoutManager;
    private ReorderRecyclerView mRecyclerView;
    private CheckFeedsRecyclerAdapter mAdapter;

    private UiLifecycleHelper mUiHelper;

    private IOnAnnouncesChangedListener mChangedListener;
    private JumpListener mJumpListener;

    /**
     * Holds the frame animation taken from mProgress's background, so
     * startProgressAnimation(false) stops the same instance it started.
     */
    private AnimationDrawable loadingAnimation;
    private ImageView mProgress;

    /**
     * Arguments survive fragment re-creation. onCreate acts only when "categoryObject" is present,
     * so a fragment made without this factory keeps a null category and gets neither a retained
     * instance nor an options menu.
     */
    public static CatalogFeedsRecyclerFragment newInstance(Category category, int countEnabled) {
        CatalogFeedsRecyclerFragment fragment = new CatalogFeedsRecyclerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("categoryObject", category);
        arguments.putInt("count_enabled", countEnabled);
        fragment.setArguments(arguments);
        return fragment;
    }

    private int mCountEnabdle;
    private Category mCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("categoryObject")) {
            mCountEnabdle = arguments.getInt("count_enabled");
            mCategory = (Category) arguments.getSerializable("categoryObject");
            // A retained instance keeps mCategory and mUiHelper across rotation, while the view
            // and adapter are rebuilt in onCreateView each time.
            setRetainInstance(true);
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ActionBarActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The host must be an ActionBarActivity that implements both JumpListener and
        // IOnAnnouncesChangedListener. Any other host fails here with a message naming the missing
        // interface.
        try {
            mJumpListener = (JumpListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement JumpListener");
        }

        try {
            mChangedListener = (IOnAnnouncesChangedListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IOnAnnouncesChangedListener");
        }
    }

    @Override
    public void onDetach() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The up arrow enabled in onAttach is turned off before calling super, while getActivity
        // still returns the host.
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because the instance is retained, onActivityCreated runs again after rotation. The old
        // helper is destroyed first so only one helper follows the session.
        if (mUiHelper != null) {
            mUiHelper.onDestroy();
        }
        // onCreateView runs before onActivityCreated, so mAdapter here is the adapter built for
        // the current view.
        mUiHelper = new UiLifecycleHelper(getActivity(), mAdapter.mFbCallback);
        mUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_edit_feeds_recycler, container, false);

        mRecyclerView = (ReorderRecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mLayoutManager = new LinearLayoutManager(inflater.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Dragging starts only from the row's drag-handle image, whose id is given here.
        mRecyclerView.setReorderViewId(R.id.list_row_edit_category_simple_iv_drag);

        mRecyclerView.setHasFixedSize(true);

        mAdapter = new CheckFeedsRecyclerAdapter(inflater.getContext(), mCategory, this);
        mAdapter.setHasStableIds(true);
        mAdapter.setJumpListener(mJumpListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                return false;
            }
        });

        mEmptyView = (TextView) rootView.findViewById(R.id.feeds_fragment_empty_view);
        mProgress = (ImageView) rootView.findViewById(R.id.feeds_fragment_progresss);
        mProgress.setBackgroundResource(R.drawable.preloader);
        // The adapter moves between three states: showProgress(true) shows only the spinner,
        // showProgress(false) only the list, and showEmptyView only the empty text. Each call sets
        // all three views, so no earlier state is left visible.
        mAdapter.setShowProgressListener(new CheckFeedsRecyclerAdapter.ShowProgressListener() {
            @Override
            public void showProgress(boolean isShow) {
                startProgressAnimation(isShow);
                mEmptyView.setVisibility(View.GONE);
                mProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
                mRecyclerView.setVisibility(!isShow ? View.VISIBLE : View.GONE);
            }

            @Override
            public void showEmptyView() {
                mEmptyView.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void showActionBarProgress(boolean isShow) {
                // Action-bar progress is separate from the in-list spinner and only animates the
                // refresh menu item.
                if (isShow) {
                    startMainAnimation(getActivity());
                } else {
                    stopMainAnimation();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnChangeFeedListener(this);
        // onResume calls update again, so the list is reloaded each time the screen returns.
        mAdapter.update();
        return rootView;
    }

    @Override
    public void moveItem(CheckFeedsRecyclerAdapter.Item item, int oldPos, int newPos) {
        Activity activity = getActivity();
    }


    /**
     * Called from onPause. Positions are written and the service notified only when an activity is
     * attached and the adapter reports a change. A NullPointerException on the way is printed, not
     * thrown, so pausing does not crash on it.
     */
    public void drop() {
        try {
            Activity activity = getActivity();
            if (activity != null && mAdapter.isChanged()) {
                mAdapter.updateEnabledPos();
                DataManagerService.sendOperation(activity, 15, null, null);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * With true, the spinner's background is fetched and started each time. With false, the last
     * started animation is stopped, and nothing happens if none was ever started.
     */
    private void startProgressAnimation(boolean isStart) {
        if (isStart) {
            loadingAnimation = (AnimationDrawable) mProgress.getBackground();
            loadingAnimation.start();
        } else {
            if (loadingAnimation != null) {
                loadingAnimation.stop();
            }
        }
    }

    /**
     * Set in onCreateOptionsMenu, which also resets mRefreshDrawable to null, so the next start
     * attaches a fresh animation to the new menu item.
     */
    private MenuItem mRefreshItem;
    private AnimationDrawable mRefreshDrawable;

    /**
     * Does nothing until the menu exists. The drawable is created and set as the icon once per
     * menu. The posted runnable shows the item, and stop before start makes the animation restart
     * from its first frame even if it was already running.
     */
    public void startMainAnimation(Context context) {
        if (mRefreshItem != null) {
            if (mRefreshDrawable == null) {
                mRefreshDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.preloader);
                mRefreshItem.setIcon(mRefreshDrawable);
            }

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mRefreshItem.setVisible(true);
                    mRefreshDrawable.stop();
                    mRefreshDrawable.start();
                }
            });
        }
    }

    /**
     * Hides the item only while its animation runs, so a call before any start, or a second call,
     * changes nothing.
     */
    public void stopMainAnimation() {
        if (mRefreshDrawable != null && mRefreshDrawable.isRunning()) {
            mRefreshDrawable.stop();
            mRefreshItem.setVisible(false);
        }
    }

    private TextView mEmptyView;

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        inflater.inflate(R.menu.menu_update, menu);
        mRefreshItem = menu.findItem(R.id.menu_refresh_feeds);
        mRefreshDrawable = null;
        // For category ids other than -5 and -2, the refresh spinner starts as soon as the menu
        // appears. For those two ids, or with no category, the refresh item stays hidden.
        if (mCategory != null
                && !mCategory.getId().equals(String.valueOf(-5))
                && !mCategory.getId().equals(String.valueOf(-2))) {
            startMainAnimation(getActivity());
        } else {
            mRefreshItem.setVisible(false);
        }
        searchItem.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the Facebook helper and the adapter receive every result, whatever the request
        // code.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
        mAdapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the static AnnouncesActivity.isChanged only when the adapter changed, and never clears
     * it here. It then reports RESULT_OK and pops this fragment at once. Removing the fragment
     * runs its onPause, and so drop, which saves the positions.
     */
    public void editCompleted() {
        if (mAdapter.isChanged()) {
            AnnouncesActivity.isChanged = true;
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    public interface IOnAnnouncesChangedListener {
        public void announcesChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
        Analytics.openPage(getActivity(), "Check categories");
        mAdapter.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
        drop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.onDestroy(getActivity());
        mUiHelper.onDestroy();
    }

    /**
     * Replaces the listener taken from the activity in onAttach. It reaches the adapter only in
     * onCreateView, so a later call affects only the next view built.
     */
    public void setJumpListener(JumpListener jumpListener) {
        mJumpListener = jumpListener;
    }
}
