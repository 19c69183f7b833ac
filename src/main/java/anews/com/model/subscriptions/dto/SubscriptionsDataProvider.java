/*
 * Holds the subscription list as an ordered list of pairs, each a group (category) with its list
 * of children (sources), and serves the provider's count, item, move and remove requests by
 * changing that list in place. Removal keeps one pending undo: removing a group clears any stored
 * child, and removing a child clears any stored group, so undoLastRemoval restores the latest
 * accepted removal. Undo returns the restored item's position packed by
 * RecyclerViewExpandableItemManager, or -1 when nothing could be restored. The list given to the
 * constructor is the one changed here and returned by getData.
 */
package anews.com.model.subscriptions.dto;

import androidx.core.util.Pair;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.List;

public class SubscriptionsDataProvider extends AbsSubscriptionsDataProvider {
    // region Private properties

    // Данные
    private List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>> mData;

    // Последнее удаленное состояние
    private Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> mLastRemovedGroup;
    /**
     * A value of -1 means no group position is stored; undoGroupRemoval sets it back to -1 after
     * restoring.
     */
    private int mLastRemovedGroupPosition = -1;
    // Последний удаленный дочерний элемент
    private AbsSubscriptionsChildData mLastRemovedChild;
    /**
     * The parent is stored by group id rather than by position, so undo can still find it after
     * groups have been reordered; -1 means none.
     */
    private long mLastRemovedChildParentGroupId = -1;
    /**
     * Index of the removed child inside its parent's list; -1 means none.
     */
    private int mLastRemovedChildPosition = -1;

    // endregion

    public SubscriptionsDataProvider(List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>> data) {
        // The list is kept by reference, so moves and removals here change the caller's list. A
        // null list gives zero counts, and the item getters then throw IndexOutOfBoundsException.
        mData = data;
    }

    // ------------------------------------IMPLEMENTATION--------------------------------------- //

    // region IMPLEMENTATION

    // Получить количество групп (категорий) в списке
    @Override
    public int getGroupCount() {
        return mData != null ? mData.size() : 0;
    }

    // Получить количество дочерних элементов (источников) в списке
    @Override
    public int getChildCount(int groupPosition) {
        // A group whose child list is null, such as the help entry built with no children, counts
        // as having zero children.
        return mData != null && mData.get(groupPosition).second != null
                ? mData.get(groupPosition).second.size() : 0;
    }

    // Получить данные группы (категории) подписок
    @Override
    public AbsSubscriptionsGroupData getGroupItem(int groupPosition) {
        // Bounds are checked here so that a bad position is reported with its value in the
        // exception message.
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            return mData.get(groupPosition).first;
        } else {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
    }

    // Получить данные дочерней подписки (источника)
    @Override
    public AbsSubscriptionsChildData getChildItem(int groupPosition, int childPosition) {
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            final List<AbsSubscriptionsChildData> groupSubscriptions = mData.get(groupPosition).second;

            if (childPosition >= 0 && childPosition < groupSubscriptions.size()) {
                return groupSubscriptions.get(childPosition);
            } else {
                throw new IndexOutOfBoundsException("childPosition = " + childPosition);
            }

        } else {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
    }

    // Применение перемещения позиции родительского элемента (категории)
    @Override
    public void moveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // Equal positions return early and leave the list untouched.
        if (fromGroupPosition == toGroupPosition) {
            return;
        }

        // The item is removed first, so the target index is read against the shortened list:
        // moving 0 to 2 in [A,B,C] gives [B,C,A].
        final Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> item = mData.remove(fromGroupPosition);
        mData.add(toGroupPosition, item);
    }

    // Применение перемещения позиции дочернего элемента (источника)
    @Override
    public void moveChildItem(int fromGroupPosition, int fromChildPosition,
                              int toGroupPosition, int toChildPosition) {
        // Перемещение возможно только внутри одной группы
        if (fromGroupPosition == toGroupPosition  && fromChildPosition != toChildPosition) {
            // Moves across groups or to the same index are ignored without error. Moving child 2
            // to 0 in [a,b,c] gives [c,a,b].
            final Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> group = mData.get(fromGroupPosition);
            final SubscriptionSourceData item = (SubscriptionSourceData) group.second.remove(fromChildPosition);
            group.second.add(toChildPosition, item);
        }
    }

    // Удаление группы (категории)
    @Override
    public void removeGroupItem(int groupPosition) {
        // A group removal replaces any pending undo: the removed pair keeps its children and its
        // index, and the child fields are cleared.
        mLastRemovedGroup = mData.remove(groupPosition);
        mLastRemovedGroupPosition = groupPosition;
        mLastRemovedChild = null;
        mLastRemovedChildParentGroupId = -1;
        mLastRemovedChildPosition = -1;
    }

    // Удаление дочернего элемента (источника)
    @Override
    public void removeChildItem(int groupPosition, int childPosition) {
        // Нельзя удалять если это поведет к появлению группы без детей
        if (mData.get(groupPosition).second.size() == 1) {
            // A refused removal leaves the earlier undo state unchanged.
            return;
        }
        mLastRemovedChild = mData.get(groupPosition).second.remove(childPosition);
        // The parent's id is read after the child is removed and stored together with the child's
        // index.
        mLastRemovedChildParentGroupId = mData.get(groupPosition).first.getGroupId();
        mLastRemovedChildPosition = childPosition;
        // Clearing the group slot leaves this child as the only pending undo.
        mLastRemovedGroup = null;
        mLastRemovedGroupPosition = -1;
    }

    // Отмена удаления
    @Override
    public long undoLastRemoval() {
        // A pending group is checked first. Each removal clears the other slot, but the setters
        // can fill both slots.
        if (mLastRemovedGroup != null) {
            return undoGroupRemoval();
        } else if (mLastRemovedChild != null) {
            return undoChildRemoval();
        } else {
            // -1 means nothing was pending.
            return -1;
        }
    }

    private long undoGroupRemoval() {
        int insertedPosition;
        // A stored position that is out of range, such as -1 or an index past a list that has
        // shrunk, puts the group at the end: a stored 5 with 3 groups left inserts at 3.
        if (mLastRemovedGroupPosition >= 0 && mLastRemovedGroupPosition < mData.size()) {
            insertedPosition = mLastRemovedGroupPosition;
        } else {
            insertedPosition = mData.size();
        }

        mData.add(insertedPosition, mLastRemovedGroup);

        // Both fields are cleared so that the same group cannot be restored twice.
        mLastRemovedGroup = null;
        mLastRemovedGroupPosition = -1;

        // The group index is packed into the long position format used by
        // RecyclerViewExpandableItemManager.
        return RecyclerViewExpandableItemManager.getPackedPositionForGroup(insertedPosition);
    }

    /**
     * These setters and the getters below expose each undo field so the pending state can be read
     * out and put back. Each setter writes only its own field and leaves the others as they are.
     */
    public void setLastRemovedGroup(Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> lastRemovedGroup) {
        mLastRemovedGroup = lastRemovedGroup;
    }

    public void setLastRemovedChild(AbsSubscriptionsChildData lastRemovedChild) {
        mLastRemovedChild = lastRemovedChild;
    }

    private long undoChildRemoval() {
        Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> group = null;
        int groupPosition = -1;

        // Находим "группу" для удаленного "дочернего элемента"
        for (int i = 0; i < mData.size(); i++) {
            // Groups are matched by id because moveGroupItem may have changed the parent's
            // position since the removal.
            if (mData.get(i).first.getGroupId() == mLastRemovedChildParentGroupId) {
                groupPosition = i;
                group = mData.get(i);
                break;
            }
        }

        // If no group has the stored id, the method returns -1 and the child fields stay set.
        if (group == null) {
            return -1;
        }

        int insertedPosition;
        // As with groups, a stale or -1 index appends the child at the end of its group.
        if (mLastRemovedChildPosition >= 0 && mLastRemovedChildPosition < group.second.size()) {
            insertedPosition = mLastRemovedChildPosition;
        } else {
            insertedPosition = group.second.size();
        }

        group.second.add(insertedPosition, mLastRemovedChild);

        mLastRemovedChildParentGroupId = -1;
        mLastRemovedChildPosition = -1;
        mLastRemovedChild = null;

        // The packed child position is built from the group's current index and the index where
        // the child was inserted.
        return RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, insertedPosition);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>> getData() {
        return mData;
    }

    public Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> getLastRemovedGroup() {
        return mLastRemovedGroup;
    }

    public void setLastRemovedGroupPosition(int lastRemovedGroupPosition) {
        mLastRemovedGroupPosition = lastRemovedGroupPosition;
    }

    public void setLastRemovedChildParentGroupId(final long lastRemovedChildParentGroupId) {
        mLastRemovedChildParentGroupId = lastRemovedChildParentGroupId;
    }

    public void setLastRemovedChildPosition(int lastRemovedChildPosition) {
        mLastRemovedChildPosition = lastRemovedChildPosition;
    }

    public int getLastRemovedGroupPosition() {
        return mLastRemovedGroupPosition;
    }

    public long getLastRemovedChildParentGroupId() {
        return mLastRemovedChildParentGroupId;
    }

    public int getLastRemovedChildPosition() {
        return mLastRemovedChildPosition;
    }

    public AbsSubscriptionsChildData getLastRemovedChild() {
        return mLastRemovedChild;
    }

    // endregion

}
