/*
 * Inflates a layout holding one image view into this frame and turns that view to 180 degrees for
 * the expanded state or 0 degrees for the collapsed one. All three constructors go through init,
 * so the view is found before setExpandedState can be called.
 */
package anews.com.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import anews.com.R;

/**
 * The arrow of an expandable group: points down when the group is collapsed and up when it is
 * expanded, turning over when asked to animate.
 */
public class ExpandableItemIndicator extends FrameLayout {

    /**
     * Length of the rotation animation in milliseconds.
     */
    private static final long ROTATE_DURATION = 200;

    private View mImageView;

    public ExpandableItemIndicator(Context context) {
        super(context);
        init(context);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, this, true);
        mImageView = findViewById(R.id.image_view);
    }

    public void setExpandedState(boolean isExpanded, boolean animate) {
        float rotation = isExpanded ? 180f : 0f;
        // Cancelling first stops an older rotation from ending on the wrong angle after a quick
        // toggle, and also keeps it from running over an instant setRotation.
        mImageView.animate().cancel();
        if (animate) {
            mImageView.animate().rotation(rotation).setDuration(ROTATE_DURATION).start();
        } else {
            mImageView.setRotation(rotation);
        }
    }
}
