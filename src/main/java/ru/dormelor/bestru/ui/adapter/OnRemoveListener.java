/*
 * A callback receiving the integer position of a removed item.
 */
package ru.dormelor.bestru.ui.adapter;

public interface OnRemoveListener {
   public void onRemove(int position);
}
