/*
 * Callback that receives a check-feeds item and the positions it moves from and to.
 */
package ru.dormelor.bestru.ui.adapter;

public  interface IOnCheckFeedListener {
    void moveItem(CheckFeedsRecyclerAdapter.Item item, int from, int to);
}
