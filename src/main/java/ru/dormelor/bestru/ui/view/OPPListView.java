/*
 * A PinnedSectionListView that stops intercepting a gesture once it has moved farther horizontally
 * than vertically, so child views keep horizontal swipes. For all other events, it defers to the
 * superclass's interception.
 */
package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OPPListView extends PinnedSectionListView {

    /**
     * Total absolute movement since the last ACTION_DOWN. Each float step is truncated when added
     * to the int, so a 0.6 pixel move adds 0.
     */
    private int mDiffX, mDiffY;
    private float mLastX, mLastY;

    private static final String TAG = OPPListView.class.toString();

    public OPPListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OPPListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = false;

        // Mostly horizontal gestures are left to the children
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts the totals from zero at the touch point.
                mDiffX = mDiffY = 0;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                mDiffX += Math.abs(curX - mLastX);
                mDiffY += Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;
                // Totals are cumulative: moves of (10,3) then (4,8) give 14 against 11, so the
                // second move still returns false.
                if (mDiffX > mDiffY) {
                    return false;
                }
                break;
        }

        res = super.onInterceptTouchEvent(ev);
        return res;

    }
}
