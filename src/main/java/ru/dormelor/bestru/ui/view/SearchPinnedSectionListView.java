package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search results list: a PinnedSectionListView whose section rows are the result groups.
 */
public class SearchPinnedSectionListView extends PinnedSectionListView {

    public SearchPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchPinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
