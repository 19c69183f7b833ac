/*
 * A single-method callback interface whose implementers receive onRefreshComplete() with no
 * arguments.
 */
package ru.dormelor.bestru.ui.view;

public interface IRefreshCompleteListener {
    void onRefreshComplete();
}
