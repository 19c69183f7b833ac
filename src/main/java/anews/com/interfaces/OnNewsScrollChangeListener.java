/*
 * Reports the overscroll state, and the vertical scroll offset with its direction.
 */
package anews.com.interfaces;

public interface OnNewsScrollChangeListener {
    void isOverScroll(boolean isOverScroll);

    void onScrolledY(int scrollY, boolean isScrollingUp);
}
