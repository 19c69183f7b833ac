/*
 * Animates list rows in and out for an adapter shown in an AbsListView. Removal slides a row right
 * by its own width, collapses its layout height to 1 pixel, then puts back the row's alpha,
 * translation and height before running the caller's callback. Adding does the reverse: the view
 * is measured at the list's width, moved far to the right, grown from 1 pixel to its measured
 * height, then slid back in from the right. Each running animator is kept in a map keyed by its
 * view; the entry is replaced as one phase starts the next and removed when a phase ends.
 */
package ru.dormelor.bestru.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AnimatedAddRemoveAdapter extends BaseAdapter {

    /**
     * Milliseconds for each phase. Removal and adding each run two 150 ms phases, so a row takes
     * about 300 ms to leave or arrive.
     */
    private static final int ANIMATION_DURATION = 150;

    private AbsListView listView;

    /**
     * Holds the animator of the phase now running for each view; a second put for the same view
     * replaces the earlier phase's entry.
     */
    private Map<View, Animator> mActiveAnimators = new ConcurrentHashMap<>();



    /**
     * Must be called before swipeViewAtPosition or addView, since both read the stored list and
     * fail with a NullPointerException while it is null.
     */
    public void setAbsListView(AbsListView listV) {
        this.listView = listV;
        listView.setRecyclerListener(new RecycleViewListener());
    }

    public interface  DeleteItemCallback{
        void deleteItem(int position);
    }

    private class RecycleViewListener implements AbsListView.RecyclerListener {
        @Override
        public void onMovedToScrapHeap(View view) {
        }
    }

    private void restoreViewPosition(View view) {
        ViewHelper.setAlpha(view, 1f);
        ViewHelper.setTranslationX(view, 0);
    }

    /**
     * The scan is posted to the list's message queue, so it runs after work already queued there.
     * Only rows now on screen are matched, through getPositionForView; if no visible row has the
     * given adapter position, nothing animates and animationEnd is not run.
     */
    public void swipeViewAtPosition(final int position, final Runnable animationEnd) {
       final AbsListView listV = listView;
        listV.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listV.getChildCount(); i++) {
                    View childAt = listView.getChildAt(i);
                    int positionForView = listView.getPositionForView(childAt);
                    if (positionForView == position) {
                        removeView(childAt, positionForView, animationEnd);
                    }
                }

            }
        });

    }

    /**
     * Slides the "x" property from 0 to the view's width, then collapses its height. Example: a
     * row 720 px wide and 96 px tall moves x from 0 to 720 over 150 ms, then its height goes from
     * 96 to 1 over another 150 ms.
     */
    private void removeView(final View view, int dismissPosition, final Runnable animationEnd) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "x", 0,view.getWidth());
        anim.setDuration(ANIMATION_DURATION);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After sliding out, collapse the row height
                ValueAnimator lastAnimator = ValueAnimator.ofInt(view.getHeight(), 1).setDuration(ANIMATION_DURATION);
                // The end listener captures the row's layout height now, before the collapse
                // writes any new height, so it can put that height back.
                lastAnimator.addListener(new RemoveViewAnimatorListenerAdapter(view, animationEnd));
                lastAnimator.addUpdateListener(new RemoveViewAnimatorUpdateListener(view));
                lastAnimator.start();
                // Replaces the slide animator's map entry with the collapse animator for the same
                // view.
                mActiveAnimators.put(view, lastAnimator);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mActiveAnimators.remove(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
        mActiveAnimators.put(view, anim);
    }


    /**
     * The width spec is exact and the height unspecified, so getMeasuredHeight gives the full
     * height the content needs at the list's width.
     */
    protected void addView(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        // Move the view off-screen before expanding its height
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "x", 10000f);
        // A zero duration makes the jump to x = 10000 take effect at once, keeping the row out of
        // sight while it grows.
        anim.setDuration(0);
        anim.start();
        // Expands from 1 pixel rather than 0, matching the 1-pixel end of the remove animation.
        // The target is the height measured just above at the list's width, so wrapped text
        // is counted in full.
        ValueAnimator animator1 = ValueAnimator.ofInt(1, view.getMeasuredHeight()).setDuration(ANIMATION_DURATION);
        animator1.addListener(new AddViewAnimatorListenerAdapter(view));
        animator1.addUpdateListener(new AddViewAnimatorUpdateListener(view));
        animator1.start();
        final ViewGroup.LayoutParams layParam = view.getLayoutParams();
        // Collapses the row to 1 pixel so the height animation grows it from there; the end
        // listener built above has already kept the earlier layout height.
        layParam.height = 1;
        view.setLayoutParams(layParam);
        mActiveAnimators.put(view, animator1);
    }

    /**
     * Keeps the LayoutParams object fetched once and writes each animated height into it; calling
     * setLayoutParams again asks the list to lay the row out at that height.
     */
    private class RemoveViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View mDismissView;
        private final ViewGroup.LayoutParams mLayoutParams;

        public RemoveViewAnimatorUpdateListener(View dismissView) {
            mDismissView = dismissView;
            mLayoutParams = dismissView.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // ValueAnimator.ofInt yields boxed Integer values, hence the cast.
            mLayoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            mDismissView.setLayoutParams(mLayoutParams);
        }
    }

    private class RemoveViewAnimatorListenerAdapter extends AnimatorListenerAdapter {
        private final View mDismissView;
        private Runnable callback;
        private final int mOriginalHeight;

        public RemoveViewAnimatorListenerAdapter(View dismissView, Runnable callback) {
            mDismissView = dismissView;
            this.callback = callback;
            // Captured when the listener is built, before the collapse starts, so it holds the
            // row's layout height to restore once the row is hidden.
            mOriginalHeight = dismissView.getLayoutParams().height;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mActiveAnimators.remove(mDismissView);
            restoreViewPosition(mDismissView);
            restoreViewDimension(mDismissView);
            if (callback != null) {
                callback.run();
            }
        }

        private void restoreViewDimension(View view) {
            ViewGroup.LayoutParams lp;
            lp = view.getLayoutParams();
            lp.height = mOriginalHeight;
            view.setLayoutParams(lp);
        }
    }


    private class AddViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View mAddingView;
        private final ViewGroup.LayoutParams mLayoutParams;

        public AddViewAnimatorUpdateListener(View dismissView) {
            mAddingView = dismissView;
            mLayoutParams = dismissView.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (valueAnimator != null) {
                mLayoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                mAddingView.setLayoutParams(mLayoutParams);
            }
        }
    }

    private class AddViewAnimatorListenerAdapter extends AnimatorListenerAdapter {
        private final View mAddingView;
        private final int mOriginalHeight;

        public AddViewAnimatorListenerAdapter(View dismissView) {
            mAddingView = dismissView;
            // Captured before the layout height is forced to 1, so it holds the row's layout
            // height to restore when this animation ends.
            mOriginalHeight = dismissView.getLayoutParams().height;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Once the height animation finishes, the row is put back to full height and position
            // before the slide-in starts.
            mActiveAnimators.remove(mAddingView);
            restoreViewPosition(mAddingView);
            restoreViewDimension(mAddingView);
            // Slide the expanded view in from the right
            ObjectAnimator anim = ObjectAnimator.ofFloat(mAddingView, "x", mAddingView.getMeasuredWidth(), 0f);
            anim.setDuration(ANIMATION_DURATION);
            anim.start();
        }

        private void restoreViewDimension(View view) {
            ViewGroup.LayoutParams lp;
            lp = view.getLayoutParams();
            lp.height = mOriginalHeight;
            view.setLayoutParams(lp);
        }
    }




}
