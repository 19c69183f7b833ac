package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ru.dormelor.bestru.ui.adapter.IOnOnPinnedChangeListener;

/**
 * ListView whose section rows (the adapter's pinned view types) stay drawn at the top while
 * their section scrolls under them. The listener hears which section is pinned and which row is
 * the first visible one.
 */
public class PinnedSectionListView extends ListView {

    /** Adapter of a PinnedSectionListView: tells which view types are section rows. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private IOnOnPinnedChangeListener mOnPinnedChangeListener;
    private OnScrollListener mDelegateScrollListener;
    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mFirstVisible = -1;
    private int mPinnedOffset;

    private final OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinned(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(mScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mDelegateScrollListener = listener;
    }

    public IOnOnPinnedChangeListener getOnPinnedChangeListener() {
        return mOnPinnedChangeListener;
    }

    public void setOnPinnedChangeListener(IOnOnPinnedChangeListener listener) {
        mOnPinnedChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mPinnedView = null;
        mPinnedPosition = -1;
        mFirstVisible = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionListAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return position >= 0 && position < adapter.getCount()
                && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int firstVisibleItem, int visibleItemCount) {
        PinnedSectionListAdapter adapter = pinnedAdapter();
        if (adapter == null || visibleItemCount == 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        int first = firstVisibleItem - getHeaderViewsCount();
        if (first != mFirstVisible && first >= 0) {
            mFirstVisible = first;
            if (mOnPinnedChangeListener != null) {
                mOnPinnedChangeListener.onItemChange(first);
            }
        }
        int section = first;
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        if (section != mPinnedPosition) {
            mPinnedPosition = section;
            mPinnedView = adapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mPinnedView.measure(widthSpec, heightSpec);
            mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
            if (mOnPinnedChangeListener != null) {
                mOnPinnedChangeListener.onPinnedChange(section);
            }
        }
        // the next section row pushes the pinned one up
        mPinnedOffset = 0;
        int next = first + 1;
        if (isPinned(adapter, next) && getChildCount() > 1) {
            View nextView = getChildAt(next - getFirstVisiblePosition() + getHeaderViewsCount());
            if (nextView != null && nextView.getTop() < mPinnedView.getHeight()) {
                mPinnedOffset = nextView.getTop() - mPinnedView.getHeight();
            }
        }
        // the section row itself at the very top needs no copy
        View firstView = getChildAt(0);
        if (section == first && firstView != null && firstView.getTop() >= getPaddingTop()) {
            mPinnedOffset = Integer.MIN_VALUE;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView != null && mPinnedOffset != Integer.MIN_VALUE) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
