/*
 * A FrameLayout with no added behaviour; its two constructors allow creating it in code or
 * inflating it from XML.
 */
package anews.com.views.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of a full-news page.
 */
public class FullNewsFrameLayout extends FrameLayout {

    public FullNewsFrameLayout(Context context) {
        super(context);
    }

    public FullNewsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
