package ru.dormelor.bestru.ui.adapter;

/**
 * This interface is for resolving the problem
 * in CheckFeedsRecyclerAdapter - unmovable (static) items at the top
 *
 */
public interface IMovable {
    
    /**
     * @param position - item's position in adapter
     * @return true - if the item can be moved
     */
    public boolean isCanMove(int position);
    
}
