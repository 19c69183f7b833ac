/*
 * Receives the view of the adapter item that was clicked.
 */
package anews.com.interfaces;

import android.view.View;

public interface OnAdapterClickListener {
    void onAdapterClickItem(View view);
}
