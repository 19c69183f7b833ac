/*
 * Placeholder card for a horizontal announce that has no posts. setData ignores its input, and
 * setSourceInfo swaps the placeholder block for the source title text.
 */
package anews.com.views.announce.adapters.horizontal;

import android.view.View;
import android.widget.TextView;

import anews.com.R;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;
import anews.com.utils.StaticUIHelper;

public class AnnounceHorizontalPlaceHolderVH extends AbsAnnounceHorizontalVH {

    private View viewSourcePlaceHolder;
    private TextView textSource;

    public AnnounceHorizontalPlaceHolderVH(View itemView) {
        super(itemView);
        itemView.setLayoutParams(StaticUIHelper.getAnnounceRelativeParams());
        this.textSource = (TextView)itemView.findViewById(R.id.text_view_announce_source);
        viewSourcePlaceHolder = itemView.findViewById(R.id.view_source_place_holder);
    }

    @Override
    public void setData(PostData data, String titleSource) {
    }

    public void setSourceInfo(CategorySourceData categorySourceData) {
        // Visibility is set on both views on each call, so a reused holder always ends with the
        // title shown and the placeholder hidden.
        viewSourcePlaceHolder.setVisibility(View.GONE);
        textSource.setVisibility(View.VISIBLE);
        textSource.setText(categorySourceData.getTitle());
    }
}
