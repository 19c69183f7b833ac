package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The news picture; its alt text (the image's caption) is its content description.
 */
public class SignedImageView extends ImageView {

    public SignedImageView(Context context) {
        super(context);
    }

    public SignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgAlt(String imgAlt) {
        setContentDescription(imgAlt);
    }
}
