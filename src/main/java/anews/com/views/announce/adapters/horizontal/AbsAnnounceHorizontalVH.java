/*
 * Base holder for horizontal announce cards; the adapter binds a post, along with the source title
 * to show with it, through setData.
 */
package anews.com.views.announce.adapters.horizontal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.model.news.dto.PostData;

public abstract class AbsAnnounceHorizontalVH extends RecyclerView.ViewHolder {
    public AbsAnnounceHorizontalVH(View itemView) {
        super(itemView);
    }

    public abstract void setData(PostData data, String titleSource);
}
