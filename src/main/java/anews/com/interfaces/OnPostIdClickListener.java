/*
 * Receives a clicked item's position together with the view that was clicked.
 */
package anews.com.interfaces;

import android.view.View;

public interface OnPostIdClickListener {
    void onPositionClicked(int position, View view);
}
