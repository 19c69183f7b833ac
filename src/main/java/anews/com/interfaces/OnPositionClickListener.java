/*
 * Receives the position of the item that the user clicked.
 */
package anews.com.interfaces;

public interface OnPositionClickListener {
    void onPositionClick(int position);
}
