/*
 * Reports items of type T attaching to and detaching from the screen.
 */
package anews.com.interfaces;

public interface OnViewScreenListener<T> {
    void onItemAttached(T item);

    void onItemDetached(T item);
}
