/*
 * Trailing card shown after the last post when no more posts are expected; it only sets its layout
 * params and binds nothing.
 */
package anews.com.views.announce.adapters.horizontal;

import android.view.View;

import anews.com.model.news.dto.PostData;
import anews.com.utils.StaticUIHelper;

public class AnnounceEndVH extends AbsAnnounceHorizontalVH {
    public AnnounceEndVH(View itemView) {
        super(itemView);
        itemView.setLayoutParams(StaticUIHelper.getAnnounceRelativeParams());
    }

    @Override
    public void setData(PostData data, String titleSource) {

    }
}
