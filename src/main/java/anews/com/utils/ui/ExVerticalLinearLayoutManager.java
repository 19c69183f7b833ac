package anews.com.utils.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list of the announce rows: lays out one extra screen ahead, so the horizontal rows
 * below are ready before they scroll in.
 */
public class ExVerticalLinearLayoutManager extends LinearLayoutManager {

    public ExVerticalLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return getHeight();
    }
}
