/*
 * Removal action that the adapter returns when a child row is swiped away. When performed, it
 * deletes the child from the provider and notifies the expandable item manager. After the slide
 * animation it reports the removal to the adapter's remove listener, and on clean-up it drops its
 * adapter reference. The positions are the ones captured when the swipe finished.
 */
package anews.com.views.subscriptions.adapter;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;

public class ChildSwipeResultAction extends SwipeResultActionRemoveItem {

    private SubscriptionsAdapter mAdapter;
    private final int mGroupPosition;
    private final int mChildPosition;

    public ChildSwipeResultAction(SubscriptionsAdapter adapter, int groupPosition,
                               int childPosition) {
        mAdapter = adapter;
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
    }

    @Override
    protected void onPerformAction() {
        super.onPerformAction();
        // The provider is changed before the manager is notified, so the manager sees the new
        // child count when it processes the removal.
        mAdapter.getProvider().removeChildItem(mGroupPosition, mChildPosition);
        mAdapter.getExpandableItemManager().notifyChildItemRemoved(mGroupPosition, mChildPosition);
    }

    @Override
    protected void onSlideAnimationEnd() {
        super.onSlideAnimationEnd();
        // The listener is optional and is only called once the slide animation is over.
        if (mAdapter.getSubscribeRemoveListener() != null) {
            mAdapter.getSubscribeRemoveListener().onChildItemRemoved(mGroupPosition, mChildPosition);
        }
    }

    @Override
    protected void onCleanUp() {
        super.onCleanUp();
        // Clean-up runs after the other callbacks, so the adapter reference is released here.
        mAdapter = null;
    }

}
