/*
 * A listener pair called when loading starts and when it finishes.
 */
package ru.dormelor.bestru.ui.adapter;

public interface IOnChangeStateLoadingListener {
   public void onStartLoad();
   public void onFinishLoad();
}
