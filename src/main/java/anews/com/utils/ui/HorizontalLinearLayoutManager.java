package anews.com.utils.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A horizontal row inside the vertical list: it prefetches its first items while the row scrolls
 * in.
 */
public class HorizontalLinearLayoutManager extends LinearLayoutManager {

    public HorizontalLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setInitialPrefetchItemCount(4);
    }
}
