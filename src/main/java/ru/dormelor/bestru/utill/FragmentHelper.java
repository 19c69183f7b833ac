/*
 * Builds the offset view that the full news puts above its content on tablets and in landscape.
 */
package ru.dormelor.bestru.utill;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;

public class FragmentHelper {

    /**
     * A list header of the action bar's height in the given background colour, so the content
     * starts below the action bar that lies over it.
     */
    public static View createOffsetView(Context context, int backgroundColor) {
        TypedValue value = new TypedValue();
        int height = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        View view = new View(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundColor(backgroundColor);
        return view;
    }
}
