/*
 * Reports the adapter position that is active while the list scrolls.
 */
package anews.com.interfaces;

public interface OnActiveScrollingPositionListener {
    void onActivePosition(int adapterPosition);
}
