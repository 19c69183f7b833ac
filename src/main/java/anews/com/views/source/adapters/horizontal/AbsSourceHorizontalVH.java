/*
 * Base holder for the horizontal strip, so the adapter can call setData on any cell whatever its
 * layout.
 */
package anews.com.views.source.adapters.horizontal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.model.news.dto.PostData;

public abstract class AbsSourceHorizontalVH extends RecyclerView.ViewHolder {

    public AbsSourceHorizontalVH(View itemView) {
        super(itemView);
    }

    public abstract void setData(PostData data);
}
