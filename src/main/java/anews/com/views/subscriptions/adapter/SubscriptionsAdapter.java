/*
 * Drives the expandable, draggable and swipeable subscription list. Group rows are either a help
 * card or a category, and child rows are feed sources. All structure queries go to the
 * SubscriptionsDataProvider given to setData, while the expandable item manager given to the
 * constructor handles expansion and removal notifications. A touch on a row's drag handle starts a
 * drag, while a touch elsewhere may swipe the row or toggle its group. Swipes produce
 * GroupSwipeResultAction or ChildSwipeResultAction objects, which call back through getProvider,
 * getExpandableItemManager and getSubscribeRemoveListener.
 */
package anews.com.views.subscriptions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import anews.com.App;
import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.interfaces.OnSubsHelpClickListener;
import anews.com.interfaces.SubscribeDragListener;
import anews.com.interfaces.SubscribeListener;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.subscriptions.dto.AbsSubscriptionsGroupData;
import anews.com.model.subscriptions.dto.SubscriptionsDataProvider;
import anews.com.preferences.NotClearablePreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.ViewUtils;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.List;

public class SubscriptionsAdapter
        extends AbstractExpandableItemAdapter<AbsSubscriptionsVH, SubscriptionsSourceVH>
        implements ExpandableDraggableItemAdapter<AbsSubscriptionsVH, SubscriptionsSourceVH>,
        ExpandableSwipeableItemAdapter<AbsSubscriptionsVH, SubscriptionsSourceVH>, OnCategorySourceClickListener {

    /**
     * View type codes returned by getGroupItemViewType and read back in onCreateGroupViewHolder.
     */
    private static final int ITEM_GROUP_HELP = 0;
    private static final int ITEM_GROUP_CATALOG = 1;

    private SubscriptionsDataProvider mProvider;
    private RecyclerViewExpandableItemManager mExpandableItemManager;
    private View.OnClickListener mItemViewOnClickListener;
    private SubscribeListener mSubscribeListener;
    private SubscribeDragListener mSubscribeDragListener;
    private OnSubsHelpClickListener mHelpClickListener;
    /**
     * Refreshed on every setData call; a category from another region shows its region code after
     * its title.
     */
    private String mUserRegion;

    /**
     * onBindGroupViewHolder reads mUserRegion, so setData must run before any category row is
     * bound. If the old provider holds a last-removed group record, only that record is copied to
     * the new provider. The child record is copied only when there is no group record.
     */
    public void setData(SubscriptionsDataProvider provider) {
        mUserRegion = ProfilePreferences.getInstance().getRegion();
        SubscriptionsDataProvider lastProvider = mProvider;
        mProvider = provider;
        if (lastProvider != null) {
            if (lastProvider.getLastRemovedGroup() != null) {
                mProvider.setLastRemovedGroup(lastProvider.getLastRemovedGroup());
                mProvider.setLastRemovedGroupPosition(lastProvider.getLastRemovedGroupPosition());
            } else if (lastProvider.getLastRemovedChild() != null) {
                mProvider.setLastRemovedChild(lastProvider.getLastRemovedChild());
                mProvider.setLastRemovedChildParentGroupId(lastProvider.getLastRemovedChildParentGroupId());
                mProvider.setLastRemovedChildPosition(lastProvider.getLastRemovedChildPosition());
            }
        }
        // The whole list is rebound because the provider may differ completely from the previous
        // one.
        notifyDataSetChanged();
    }

    public void setExpandableItemManager(RecyclerViewExpandableItemManager expManager) {
        mExpandableItemManager = expManager;
    }

    /**
     * The manager must be non-null, because both listeners are registered on it right away.
     */
    public SubscriptionsAdapter(RecyclerViewExpandableItemManager expManager) {
        mExpandableItemManager = expManager;

        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        // Stable ids come from getGroupId and getChildId; advrecyclerview's drag and swipe support
        // requires stable ids.
        setHasStableIds(true);

        mExpandableItemManager.setOnGroupExpandListener(new RecyclerViewExpandableItemManager.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
                // This keeps at most one group open. For example, if group 2 is open and the user
                // expands group 5, the count becomes 2, everything collapses and group 5 is
                // expanded again.
                if (mExpandableItemManager.getExpandedGroupsCount() > 1) {
                    mExpandableItemManager.collapseAll();
                }
                mExpandableItemManager.expandGroup(groupPosition);
                // The event is tracked only for expansions the user caused.
                if (fromUser) {
                    Analytics.trackEvent(App.getInstance(), "\u0421ategory contents", "Feeds and category activity", "\u0421ategory contents", "show");
                }
            }
        });

        mExpandableItemManager.setOnGroupCollapseListener(new RecyclerViewExpandableItemManager.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
                if (fromUser) {
                    Analytics.trackEvent(App.getInstance(), "\u0421ategory contents", "Feeds and category activity", "\u0421ategory contents", "hide");
                }
            }
        });
    }

    @Override
    public int getGroupCount() {
        // Both counts are zero until setData supplies a provider.
        if (mProvider != null) {
            return mProvider.getGroupCount();
        }
        return 0;
    }

    @Override
    public int getChildCount(int groupPosition) {
        if (mProvider != null) {
            return mProvider.getChildCount(groupPosition);
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the data items rather than from positions, so an id stays with its row
        // when the row is moved.
        return mProvider.getGroupItem(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mProvider.getChildItem(groupPosition, childPosition).getChildId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // The help flag of the group item alone decides the view type.
        if (mProvider.getGroupItem(groupPosition).isHelp()) {
            return ITEM_GROUP_HELP;
        } else {
            return ITEM_GROUP_CATALOG;
        }

    }

    @Override
    public AbsSubscriptionsVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Any type other than ITEM_GROUP_HELP gets the category layout.
        if (viewType != ITEM_GROUP_HELP) {//ITEM_GROUP_CATALOG
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_subscribtions_group_item, parent, false);

            return new SubscriptionsCategoryVH(v);
        } else {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_subscribtions_item_help, parent, false);
            // The help listener is passed only when the holder is created, so setOnHelpListener
            // must be called before the help row is first laid out.
            return new SubscriptionsHelpVH(v, mHelpClickListener);
        }
    }

    @Override
    public SubscriptionsSourceVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_subscribtions_item, parent, false);

        // The adapter itself is the source click listener; onCategoryClicked forwards each click
        // to mSubscribeListener.
        return new SubscriptionsSourceVH(v, this);
    }

    @Override
    public void onBindGroupViewHolder(AbsSubscriptionsVH holder, int groupPosition, int viewType) {
        // Help rows need nothing beyond what their constructor sets up.
        if (holder instanceof SubscriptionsCategoryVH) {
            AbsSubscriptionsGroupData group = mProvider.getGroupItem(groupPosition);
            holder.itemView.setOnClickListener(mItemViewOnClickListener);

            CategoryData categoryData = group.getCategoryData();
            // For example, with user region "ru" and category region "de", the title is formatted
            // through str_category with the title and "DE".
            if (mUserRegion.equals(categoryData.getRegion())) {
                holder.mTextView.setText(group.getCategoryData().getTitle());
            } else {
                holder.mTextView.setText(holder.itemView.getContext()
                        .getString(R.string.str_category, group.getCategoryData().getTitle(),
                                categoryData.getRegion().toUpperCase()));
            }
            // Change text color and background according to expanded state:
            final int dragState = holder.getDragStateFlags();
            // The drag and swipe flags are read only for the update bit below, while the expand
            // flags also give the expanded and animation bits.
            final int expandState = holder.getExpandStateFlags();
            final int swipeState = holder.getSwipeStateFlags();

            // 0x80000000 -- state flag "is updated"
            if (((dragState & 0x80000000) != 0) ||
                    ((expandState & 0x80000000) != 0) ||
                    ((swipeState & 0x80000000) != 0)) {

                // 4 -- "is expanded", 8 -- "expanded state changed"
                final boolean expanded = (expandState & 4) != 0;
                final boolean animateIndicator = (expandState & 8) != 0;

                // Expanded groups use the accent text colour, and collapsed groups use the plain
                // text colour of the current theme.
                if (expanded) {
                    holder.mTextView.setTextColor(holder.itemView.getResources()
                            .getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.announce_text_source_light : R.color.announce_text_source_dark));
                } else {
                    holder.mTextView.setTextColor(holder.itemView.getResources()
                            .getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.text_color_dark : R.color.white));
                }
                // The background is reset here because onSetGroupItemSwipeBackground changes
                // itemView, not the container.
                holder.mContainer.setBackgroundResource(NotClearablePreferences.getInstance().isShowLightTheme() ? R.drawable.bg_group_item_normal_state_light : R.drawable.bg_group_item_normal_state_dark);

                ((SubscriptionsCategoryVH) holder).mIndicator.setExpandedState(expanded, animateIndicator);

                // reset swipe offset
                holder.setSwipeItemHorizontalSlideAmount(0);
            }
        }
    }

    @Override
    public void onBindChildViewHolder(SubscriptionsSourceVH holder, int groupPosition, int childPosition, int viewType) {
        holder.setData(mProvider.getChildItem(groupPosition, childPosition).getCategorySourceData());
        // Child rows get their theme background on every bind, not only when a state flag changes.
        holder.mContainer.setBackgroundResource(NotClearablePreferences.getInstance().isShowLightTheme() ? R.drawable.bg_group_item_normal_state_light : R.drawable.bg_group_item_normal_state_dark);

        // reset swipe offset
        holder.setSwipeItemHorizontalSlideAmount(0);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(AbsSubscriptionsVH holder, int groupPosition, int x, int y, boolean expand) {
        // A disabled or non-clickable row never expands or collapses.
        if (!holder.itemView.isEnabled() || !holder.itemView.isClickable()) {
            return false;
        }

        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // Adding 0.5f rounds the translation to the nearest pixel, so 3.6 becomes 4. Subtracting
        // the container's left edge plus its translation turns the item-relative touch point into
        // coordinates within the container.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // A touch on the drag handle never toggles the group, so the handle is left for dragging.
        return !ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public boolean onCheckGroupCanStartDrag(AbsSubscriptionsVH holder, int groupPosition, int x, int y) {
        // The help card can never be dragged.
        if (mProvider.getGroupItem(groupPosition).isHelp()) {
            return false;
        }
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // A group drag starts only when the touch lands on its drag handle.
        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public boolean onCheckChildCanStartDrag(SubscriptionsSourceVH holder, int groupPosition, int childPosition, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // Child rows follow the same handle rule in every group.
        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(AbsSubscriptionsVH holder, int groupPosition) {
        // A null range puts no limit on where a dragged group may go.
        return null;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(SubscriptionsSourceVH holder, int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        // No group may be dropped onto the help card's position.
        return !mProvider.getGroupItem(dropGroupPosition).isHelp();
    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        // A child may be dropped into any group and at any position.
        return true;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // Only the provider is reordered here; the moved row view is left to the drag manager.
        mProvider.moveGroupItem(fromGroupPosition, toGroupPosition);
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        mProvider.moveChildItem(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public void onGroupDragStarted(int groupPosition) {
        // A full rebind at drag start lets onBindGroupViewHolder react to the new drag state
        // flags.
        notifyDataSetChanged();
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
        // The drag listener is notified even when the drop failed (result false).
        notifyDataSetChanged();
        if (mSubscribeDragListener != null) {
            mSubscribeDragListener.groupMoved();
        }
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
        notifyDataSetChanged();
        if (mSubscribeDragListener != null) {
            // The listener receives only the group the child came from.
            mSubscribeDragListener.childMoved(fromGroupPosition);
        }
    }


    @Override
    public int onGetGroupItemSwipeReactionType(AbsSubscriptionsVH holder, int groupPosition, int x, int y) {
        // 0 -- can't swipe, 8194 -- can swipe left and right
        if (mProvider.getGroupItem(groupPosition).isHelp()) {
            // The help card never swipes. A touch that starts on the drag handle also never
            // swipes, so a drag always wins over a swipe.
            return 0;
        } else if (onCheckGroupCanStartDrag(holder, groupPosition, x, y)) {
            return 0;
        } else {
            // Per the comment above, 8194 lets the row be swiped in both directions.
            return 8194;
        }
    }

    @Override
    public int onGetChildItemSwipeReactionType(SubscriptionsSourceVH holder, int groupPosition, int childPosition, int x, int y) {
        // Child rows follow the same handle rule, with no help-card case.
        if (onCheckChildCanStartDrag(holder, groupPosition, childPosition, x, y)) {
            return 0;
        } else {
            return 8194;
        }
    }

    @Override
    public void onSwipeGroupItemStarted(AbsSubscriptionsVH holder, int groupPosition) {
        // Rebinding at swipe start lets the binding code pick up the new swipe state flags.
        notifyDataSetChanged();
    }

    @Override
    public void onSwipeChildItemStarted(SubscriptionsSourceVH holder, int groupPosition, int childPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void onSetGroupItemSwipeBackground(AbsSubscriptionsVH holder, int groupPosition, int type) {
        int bgResId;
        // Types 0, 1 and 3 follow the case comments; any other type sets resource 0, which clears
        // the background.
        switch (type) {
            case 0: // neutral
                bgResId = R.drawable.bg_swipe_item_neutral;
                break;
            case 1: // left
                if (mProvider.getGroupItem(groupPosition).isHelp()) {
                    bgResId = R.drawable.bg_swipe_help_item_left;
                } else {
                    bgResId = R.drawable.bg_swipe_item_left;
                }
                break;
            case 3: // right
                if (mProvider.getGroupItem(groupPosition).isHelp()) {
                    bgResId = R.drawable.bg_swipe_help_item_right;
                } else {
                    bgResId = R.drawable.bg_swipe_item_right;
                }
                break;
            default:
                bgResId = 0;
                break;
        }

        // The background goes on itemView, behind the container that the swipe slides.
        holder.itemView.setBackgroundResource(bgResId);
    }

    @Override
    public void onSetChildItemSwipeBackground(SubscriptionsSourceVH holder, int groupPosition, int childPosition, int type) {
        int bgResId;
        switch (type) {
            case 0: // neutral
                bgResId = R.drawable.bg_swipe_item_neutral;
                break;
            case 1: // left
                bgResId = R.drawable.bg_swipe_item_left;
                break;
            case 3: // right
                bgResId = R.drawable.bg_swipe_item_right;
                break;
            default:
                bgResId = 0;
                break;
        }

        holder.itemView.setBackgroundResource(bgResId);
    }

    @Override
    public SwipeResultAction onSwipeGroupItem(AbsSubscriptionsVH holder, int groupPosition, int result) {
        switch (result) {
            // swiped right or left -- remove
            case 4:
            case 2:
                // A swipe in either direction removes the group; any other result returns null and
                // no action is taken.
                return new GroupSwipeResultAction(this, groupPosition);
            default:
                return null;
        }
    }

    @Override
    public SwipeResultAction onSwipeChildItem(SubscriptionsSourceVH holder, int groupPosition, int childPosition, int result) {
        switch (result) {
            // swiped right or left -- remove
            case 4:
            case 2:
                // If the swiped child is the only one in its group, the whole group is removed
                // instead. For example, a group with one source has a list size of 1, so a
                // GroupSwipeResultAction is returned.
                if (((List) ((Pair) getProvider().getData().get(groupPosition)).second).size() == 1) {
                    return new GroupSwipeResultAction(this, groupPosition);
                }
                return new ChildSwipeResultAction(this, groupPosition, childPosition);
            default:
                return null;
        }
    }

    /**
     * Both swipe actions read this after their animation; it may be null.
     */
    public SubscribeListener getSubscribeRemoveListener() {
        return mSubscribeListener;
    }

    public void setSubscribeRemoveListener(SubscribeListener subscribeListener) {
        mSubscribeListener = subscribeListener;
    }

    public void setSubscribeDragListener(SubscribeDragListener subscribeDragListener) {
        mSubscribeDragListener = subscribeDragListener;
    }

    /**
     * The swipe actions use this to send removal notifications.
     */
    public RecyclerViewExpandableItemManager getExpandableItemManager() {
        return mExpandableItemManager;
    }

    public SubscriptionsDataProvider getProvider() {
        return mProvider;
    }

    @Override
    public void onCategoryClicked(CategorySourceData data) {
        // There is no null check here, so the remove listener must be set before any source row
        // can be clicked.
        mSubscribeListener.onCategorySourceClicked(data);
    }

    /**
     * This only affects help holders created after the call.
     */
    public void setOnHelpListener(OnSubsHelpClickListener listener) {
        mHelpClickListener = listener;
    }
}
