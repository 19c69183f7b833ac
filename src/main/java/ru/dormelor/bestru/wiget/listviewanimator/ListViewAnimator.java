/*
 * Animates list rows when the adapter loses or gains an item, so the change is not an instant
 * jump. Before the change, the top of every visible row is recorded under the owner's id for that
 * row. The owner's callback then changes the adapter. On the next pre-draw, each row that moved is
 * offset back to its old top and slid to its new one. A removed row fades out first. An added row
 * fades in, and can also grow from 1 px to a given height. The add button is disabled for the
 * whole sequence and re-enabled DURATION ms after the new layout is drawn.
 */
package ru.dormelor.bestru.wiget.listviewanimator;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Animates rows of a list as items leave or join it: a removed row fades out, an added row fades
 * in (growing to its height), and the other rows slide from their old places to their new ones.
 * The list's owner changes the adapter in the callbacks and gives each row a stable id.
 */
public class ListViewAnimator {

    /**
     * Milliseconds. The fade, slide and grow animations all use this value, and so does the delay
     * before the end callbacks run.
     */
    private static final long DURATION = 300;

    /** What the list's owner does at each step of an animation. */
    public interface ListViewAnimatorCallbacks {
        void undoCallback();

        /**
         * Called with false when an animation starts, and with true once the slides have had
         * DURATION ms to finish.
         */
        void addButtonSetEnabledCallback(boolean enabled);

        void deleteAdapterItemCallback(int position);

        void addAdapterItemCallback(int position, Object item);

        /**
         * Must return the same id for an item before and after the adapter change, because old and
         * new tops are matched by this id.
         */
        long getItemIdForAnimation(int position);

        /** Called with the caller's end action once an animation is over. */
        void done(Runnable endAction);

        /** A row was swiped away. */
        void onDismiss(View view, int position, Runnable endAction);
    }

    private final ListView mListView;
    private final ListViewAnimatorCallbacks mCallbacks;

    public ListViewAnimator(ListView listView, ListViewAnimatorCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
    }

    public void animateRemoval(final View view, final int position, final Runnable endAction) {
        mCallbacks.addButtonSetEnabledCallback(false);
        // A null view, such as a row that is not on screen, skips the fade and goes straight to
        // the removal and slide.
        if (view == null) {
            removeAndSlide(position, endAction);
            return;
        }
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Alpha is reset to 1 because the list may reuse this view for another row once
                // the item is gone.
                view.setAlpha(1f);
                removeAndSlide(position, endAction);
            }
        });
    }

    public void animateAddition(Object item) {
        // The list's count is the position just past the last item, so the new item is appended at
        // the end.
        animateAddition(item, mListView.getCount(), 0);
    }

    public void animateAddition(Object item, int position) {
        animateAddition(item, position, 0);
    }

    public void animateAddition(Object item, final int position, final int elementHeight) {
        mCallbacks.addButtonSetEnabledCallback(false);
        // The snapshot must be taken before the adapter changes, because the pre-draw pass
        // compares it with the layout that follows the change.
        Map<Long, Integer> oldTops = visibleTops();
        mCallbacks.addAdapterItemCallback(position, item);
        slideToNewPlaces(oldTops, position, elementHeight, null);
    }

    private void removeAndSlide(int position, Runnable endAction) {
        Map<Long, Integer> oldTops = visibleTops();
        mCallbacks.deleteAdapterItemCallback(position);
        // Passing -1 matches no position, so no row is treated as newly added; the remaining rows
        // only slide.
        slideToNewPlaces(oldTops, -1, 0, endAction);
    }

    /** Tops of the visible rows, by the owner's row id. */
    private Map<Long, Integer> visibleTops() {
        Map<Long, Integer> tops = new HashMap<Long, Integer>();
        int first = mListView.getFirstVisiblePosition();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            int position = first + i;
            // The child at index i shows position first + i. Positions at or past the count hold
            // no item and are skipped.
            if (position < mListView.getCount()) {
                tops.put(mCallbacks.getItemIdForAnimation(position), mListView.getChildAt(i).getTop());
            }
        }
        return tops;
    }

    private void slideToNewPlaces(final Map<Long, Integer> oldTops, final int addedPosition,
                                  final int addedHeight, final Runnable endAction) {
        final ViewTreeObserver observer = mListView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so it runs only once, on the first draw after
                // the adapter change has been laid out.
                observer.removeOnPreDrawListener(this);
                int first = mListView.getFirstVisiblePosition();
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    final View child = mListView.getChildAt(i);
                    int position = first + i;
                    // The new row has no old top to slide from, so it fades in, and grows when a
                    // height is given, instead of sliding.
                    if (position == addedPosition) {
                        appear(child, addedHeight);
                        continue;
                    }
                    if (position >= mListView.getCount()) {
                        continue;
                    }
                    Integer oldTop = oldTops.get(mCallbacks.getItemIdForAnimation(position));
                    // A row whose id was not visible before has no old top and appears in place.
                    // For example, a row with old top 200 and new top 120 is shifted down by 80
                    // and then animated to a translation of 0, so it appears to move up 80 px.
                    if (oldTop != null && oldTop != child.getTop()) {
                        child.setTranslationY(oldTop - child.getTop());
                        child.animate().translationY(0f).setDuration(DURATION);
                    }
                }
                // done is called only when an end action was given, so additions, which pass null,
                // only get the add button re-enabled.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.addButtonSetEnabledCallback(true);
                        if (endAction != null) {
                            mCallbacks.done(endAction);
                        }
                    }
                }, DURATION);
                // Returning true lets this frame draw, with the start offsets already applied.
                return true;
            }
        });
    }

    private void appear(final View child, int height) {
        child.setAlpha(0f);
        child.animate().alpha(1f).setDuration(DURATION);
        if (height > 0) {
            // Each update writes the animated value into the row's layout params. With a height of
            // 90, the row grows from 1 px to 90 px over 300 ms while it fades in.
            ValueAnimator grow = ValueAnimator.ofInt(1, height);
            grow.setDuration(DURATION);
            grow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.height = (Integer) animation.getAnimatedValue();
                    child.setLayoutParams(params);
                }
            });
            grow.start();
        }
    }
}
