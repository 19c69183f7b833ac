package anews.com.views.source.adapters.horizontal;

import android.view.View;
import android.widget.TextView;

import anews.com.R;
import anews.com.model.news.dto.PostData;
import anews.com.model.source.dto.SourceVHItem;
import anews.com.utils.StaticUIHelper;

public class SourceHorizontalPlaceHolderVH extends AbsSourceHorizontalVH {

    private TextView textSource;
    private View viewSourcePlaceHolder;

    public SourceHorizontalPlaceHolderVH(View itemView) {
        super(itemView);
        itemView.setLayoutParams(StaticUIHelper.getAnnounceRelativeParams());
        textSource = itemView.findViewById(R.id.text_view_announce_source);
        viewSourcePlaceHolder = itemView.findViewById(R.id.view_source_place_holder);
    }


    public void setSourceInfo(SourceVHItem sourceData) {
        // Feed sources show their title; other sources hide the text and show a blank placeholder
        // view instead. The text is made visible again for feed sources, so a recycled holder that
        // was hidden shows the title.
        if (sourceData.getSourceData().isFeed()) {
            viewSourcePlaceHolder.setVisibility(View.GONE);
            textSource.setVisibility(View.VISIBLE);
            textSource.setText(sourceData.getSourceData().getTitle());
        } else {
            viewSourcePlaceHolder.setVisibility(View.VISIBLE);
            textSource.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Placeholders carry no post, so binding post data does nothing.
     */
    @Override
    public void setData(PostData data) {

    }
}
