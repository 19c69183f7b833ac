/*
 * Loading cell shown after the last post; it only takes the card size and ignores the post data
 * passed on bind.
 */
package anews.com.views.source.adapters.horizontal;

import android.view.View;

import anews.com.model.news.dto.PostData;
import anews.com.utils.StaticUIHelper;

public class SourceHorizontalProgressVH extends AbsSourceHorizontalVH {

    public SourceHorizontalProgressVH(View itemView) {
        super(itemView);
        itemView.setLayoutParams(StaticUIHelper.getAnnounceRelativeParams());
    }


    @Override
    public void setData(PostData data) {

    }
}
