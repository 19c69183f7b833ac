/*
 * Holder for a loading slot, given the same announce layout params as the cards when created;
 * binding leaves it unchanged.
 */
package anews.com.views.announce.adapters.horizontal;

import android.view.View;

import anews.com.model.news.dto.PostData;
import anews.com.utils.StaticUIHelper;

public class AnnounceProgressVH extends AbsAnnounceHorizontalVH {

    public AnnounceProgressVH(View itemView) {
        super(itemView);
        itemView.setLayoutParams(StaticUIHelper.getAnnounceRelativeParams());
    }

    @Override
    public void setData(PostData postData, String source) {

    }

}
