/*
 * Stand-in for ActionBar-PullToRefresh 0.9's PullToRefreshLayout (not served): a FrameLayout whose
 * children, when scrolled to their top, can be pulled down; a pull past the set share of the
 * layout's height starts a refresh, shown by a progress bar at the top until setRefreshComplete().
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Pull-to-refresh built as a plain FrameLayout, with no action-bar header and no pull progress
 * while dragging. A refresh is shown only by an indeterminate bar that setup adds on top of the
 * children. Only the visible child under the first touch can be pulled, and only while
 * canScrollVertically(-1) is false for it. The refresh starts in the middle of the move, as soon
 * as the pull reaches the set share of the height, not when the finger lifts.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private ProgressBar mProgress;
    private float mScrollDistance;
    private OnRefreshListener mListener;
    private View mPulledView;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private boolean mIsRefreshing;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called by ActionBarPullToRefresh.SetupWizard.setup. */
    public void setup(float scrollDistance, OnRefreshListener listener) {
        mScrollDistance = scrollDistance;
        mListener = listener;
        if (mProgress == null) {
            mProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(GONE);
            addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setRefreshComplete() {
        mIsRefreshing = false;
        if (mProgress != null) {
            mProgress.setVisibility(GONE);
        }
    }

    private View childAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mProgress && child.getVisibility() == VISIBLE && x >= child.getLeft()
                    && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mListener == null || mIsRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                mPulledView = childAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // a pull starts only when the child is at its top and the finger moves down
                if (!mIsBeingDragged && mPulledView != null && event.getY() - mInitialY > mTouchSlop
                        && !mPulledView.canScrollVertically(-1)) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - mInitialY >= getHeight() * mScrollDistance) {
                    mIsBeingDragged = false;
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    private void startRefresh() {
        mIsRefreshing = true;
        mProgress.setVisibility(VISIBLE);
        mProgress.bringToFront();
        mListener.onRefreshStarted(mPulledView);
    }
}
