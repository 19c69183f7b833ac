/*
 * An ImageView subclass that only forwards each of its three constructors to ImageView, adding no
 * drawing, measuring or layout behaviour in the code shown.
 */
package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BestImageView extends ImageView {

    private boolean mBlockLayout = false;

    private boolean mIsFixedSize = false;

    public BestImageView(Context context) {
        super(context);
    }

    public BestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BestImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
