/*
 * Removal action for a whole group row. It follows the same order as ChildSwipeResultAction:
 * provider removal and manager notification when performed, a listener report after the slide
 * animation, and release of the adapter on clean-up.
 */
package anews.com.views.subscriptions.adapter;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;

public class GroupSwipeResultAction extends SwipeResultActionRemoveItem {

    private SubscriptionsAdapter mAdapter;
    private final int mGroupPosition;

    public GroupSwipeResultAction(SubscriptionsAdapter adapter, int groupPosition) {
        mAdapter = adapter;
        mGroupPosition = groupPosition;
    }

    @Override
    protected void onPerformAction() {
        super.onPerformAction();
        // The data is removed before notifyGroupItemRemoved, so the manager sees the reduced group
        // count.
        mAdapter.getProvider().removeGroupItem(mGroupPosition);
        mAdapter.getExpandableItemManager().notifyGroupItemRemoved(mGroupPosition);
    }


    @Override
    protected void onSlideAnimationEnd() {
        super.onSlideAnimationEnd();
        if (mAdapter.getSubscribeRemoveListener() != null) {
            // The listener receives the group position captured at swipe time, which is the
            // position the group had before its removal.
            mAdapter.getSubscribeRemoveListener().onGroupItemRemoved(mGroupPosition);
        }
    }

    @Override
    protected void onCleanUp() {
        super.onCleanUp();
        mAdapter = null;
    }

}
