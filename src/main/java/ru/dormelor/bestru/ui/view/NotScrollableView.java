/*
 * A RelativeLayout whose touch interception can be switched off for its children. While enabled,
 * it intercepts as RelativeLayout does. After setIntersceptEnable(false), it claims every touch
 * event itself, so its children stop receiving touches.
 */
package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class NotScrollableView extends RelativeLayout{

    private boolean intercepting = true;

    public NotScrollableView(Context context) {
        super(context);
    }

    public NotScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotScrollableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIntersceptEnable(boolean enable){
        intercepting = enable;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN keeps the whole gesture in this layout.
        return intercepting ? super.onInterceptTouchEvent(ev) : true;
    }
}
