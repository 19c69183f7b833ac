/*
 * Reports drag moves in the subscription list: a group moved, or a child moved to a position.
 */
package anews.com.interfaces;

public interface SubscribeDragListener {
    void groupMoved();

    void childMoved(int position);
}
