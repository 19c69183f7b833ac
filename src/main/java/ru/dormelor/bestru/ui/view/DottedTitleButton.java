/*
 * A Button subclass whose three constructors each call init() right after the Button constructor,
 * so setup shared by every construction path goes in one place.
 */
package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

public class DottedTitleButton extends Button {

    private Rect mRect;
    private Paint mPaint;

    public DottedTitleButton(Context context) {
        super(context);
        init();
    }

    public DottedTitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DottedTitleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the superclass constructor, so any XML attributes are already applied.
     */
    private void init() {
    }

}
