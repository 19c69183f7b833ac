/*
 * Callback that reports a newly current item by its position.
 */
package ru.dormelor.bestru.ui;

public interface OnCurrentItemChangeListener {

	public void onCurrentItemChange(int position);
}
