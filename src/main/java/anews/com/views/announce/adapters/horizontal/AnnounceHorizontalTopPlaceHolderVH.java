/*
 * Holder for a top placeholder slot; binding ignores the post and title and leaves the inflated
 * view as it is.
 */
package anews.com.views.announce.adapters.horizontal;

import android.view.View;

import anews.com.model.news.dto.PostData;

public class AnnounceHorizontalTopPlaceHolderVH extends AbsAnnounceHorizontalVH{

    public AnnounceHorizontalTopPlaceHolderVH(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(PostData postData, String source) {

    }

}
