package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import ru.dormelor.view.InterceptScrollView;

/**
 * The post scroll view of VkontakteCaptchaFragment: an InterceptScrollView (leaves horizontal
 * swipes to its children).
 */
public class ExtendedScrollView extends InterceptScrollView {

    public ExtendedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
