/*
 * Two callbacks: one gets an item's former position, the other a pinned target position.
 */
package ru.dormelor.bestru.ui.adapter;

public interface IOnOnPinnedChangeListener{
    void onItemChange(int from);
    void onPinnedChange(int to);
}
