/*
 * Receives the navigation adapter item that the user clicked.
 */
package anews.com.interfaces;

import anews.com.views.main.NavAdapterItem;

public interface OnNavAdapterClickListener {
    void onNavAdapterClickItem(NavAdapterItem item);
}
