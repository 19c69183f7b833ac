/*
 * ScrollView that decides for each gesture whether to keep the touch events. It sums the absolute
 * finger movement on each axis from ACTION_DOWN onward. Once the horizontal sum reaches
 * MIN_X_DISTANCE, it declines to intercept, so child views receive horizontal swipes. Below that
 * threshold the decision is left to ScrollView's own interception logic.
 */
package ru.dormelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InterceptScrollView extends ScrollView {

    private float mXDistance, mYDistance, mLastX, mLastY;
    /**
     * In raw pixels, because it is compared against MotionEvent coordinates with no density
     * scaling.
     */
    public static final float MIN_X_DISTANCE = 24f;
    private static final float MAX_Y_DISTANCE = 84f;
    private boolean mChildrensScrolled = false;

    private boolean mChildrensCancelled = false;

    public InterceptScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollView(context);
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView(context);
    }

    public InterceptScrollView(Context context) {
        super(context, null);
        initScrollView(context);
    }

    private void initScrollView(Context context) {
    }
    
    public void setChildrensScrolled(boolean status) {
        mChildrensScrolled = status;
    }
    public void setChildrensCancelled(boolean cancelled) {
        mChildrensCancelled = cancelled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals restart with each new gesture.
                mYDistance = mXDistance = 0f;
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = event.getX();
                final float curY = event.getY();
                // Absolute deltas are summed, so back-and-forth jitter counts too. Moves of +10,
                // -10 and +5 px give 25, which passes 24 and hands the gesture to the children.
                mXDistance += Math.abs(curX - mLastX);
                mYDistance += Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;

                // Let children handle horizontal swipes
                if (Math.abs(mXDistance) >= MIN_X_DISTANCE) {
                    return false;
                }
                break;
        }
        // Otherwise ScrollView's own rules apply, and these take over vertical drags once they
        // pass the touch slop.
        return super.onInterceptTouchEvent(event);
    }


}
