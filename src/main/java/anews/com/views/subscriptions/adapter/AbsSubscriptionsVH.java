/*
 * Base view holder for every row in the subscription list. The constructor looks up the container,
 * the drag handle and the title view once. It also stores the expand-state flags that the
 * expandable item manager writes and later reads back. The adapter measures drag-handle hit tests
 * relative to the container, and swipes slide the container.
 */
package anews.com.views.subscriptions.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import anews.com.R;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

public abstract class AbsSubscriptionsVH extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {

    /**
     * Raw bit flags written by the expandable item manager; the adapter tests bits of this value
     * in onBindGroupViewHolder.
     */
    private int mExpandStateFlags;
    public FrameLayout mContainer;
    public View mDragHandle;
    public TextView mTextView;

    public AbsSubscriptionsVH(View v) {
        super(v);
        mContainer = (FrameLayout) v.findViewById(R.id.container);
        mDragHandle = v.findViewById(R.id.drag_handle);
        mTextView = (TextView) v.findViewById(android.R.id.text1);
    }

    @Override
    public int getExpandStateFlags() {
        return mExpandStateFlags;
    }

    @Override
    public void setExpandStateFlags(int flags) {
        mExpandStateFlags = flags;
    }

    @Override
    public ExpandableItemState getExpandState() {
        // A new ExpandableItemState is built on each call, so callers never share or change this
        // holder's stored flags.
        ExpandableItemState state = new ExpandableItemState();
        state.setFlags(mExpandStateFlags);
        return state;
    }

    @Override
    public View getSwipeableContainerView() {
        return mContainer;
    }
}
