/*
 * Binds one PostData into the top card of the horizontal announce list: an image sized to the card
 * height and screen width, the title, the source title and a relative time. Read posts, when
 * marking is on, are dimmed either by a colour filter on the image or, without an image, by a
 * half-transparent title. The listener comes in through the constructor and is held weakly; clicks
 * on the card or its source container pass the adapter position to it, with the bound post as the
 * clicked view's tag.
 */
package anews.com.views.announce.adapters.horizontal;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.App;
import anews.com.R;
import anews.com.interfaces.OnPostIdClickListener;
import anews.com.model.news.dto.PostData;
import anews.com.utils.DateUtil;
import anews.com.utils.StaticUIHelper;
import anews.com.utils.glide.GlideUtils;
import anews.com.utils.glide.GlideApp;

import java.lang.ref.WeakReference;

public class AnnounceHorizontalTopVH extends AbsAnnounceHorizontalVH implements View.OnClickListener {

    private TextView textViewAnnounceTitle, textViewTime, textViewAnnounceSource;
    private ImageView imageView;
    private WeakReference<OnPostIdClickListener> mOnItemClickedListener;
    private PostData postData;
    private int postId;

    public AnnounceHorizontalTopVH(View itemView, OnPostIdClickListener listener) {
        super(itemView);

        // The card and its source container share the same onClick, so both report the same post
        // and position.
        itemView .setOnClickListener(this);
        mOnItemClickedListener = new WeakReference<>(listener);
        imageView = (ImageView) itemView .findViewById(R.id.image_view_announce_top);
        textViewAnnounceTitle = (TextView) itemView .findViewById(R.id.text_view_announce_title);
        textViewAnnounceSource = (TextView) itemView .findViewById(R.id.text_view_announce_source);
        itemView .findViewById(R.id.view_source_container).setOnClickListener(this);
        textViewTime = (TextView) itemView .findViewById(R.id.text_view_time);
    }

    @Override
    public void setData(PostData postData, String hubTitle) {
        this.postData =postData;
        if (!TextUtils.isEmpty(postData.getImg()) && StaticUIHelper.isNeedShowImages()){
            // The image URL is requested for the card's layout height and the full screen width.
            GlideUtils.loadImage(itemView .getContext(), imageView, postData.getImageUrl(itemView .getLayoutParams().height, App.getInstance().getScreenWidth()));
            if (postData.isRead()&&StaticUIHelper.isNeedMarkPosts()){
                imageView.setColorFilter(StaticUIHelper.getColorFilterForMarkPosts());
            }else {
                imageView.clearColorFilter();
            }
            // With an image shown the title stays white, since any read dimming is carried by the
            // filter.
            textViewAnnounceTitle.setTextColor(itemView .getResources().getColor(R.color.white));
        }else{
            // Without an image the read-state dimming moves to the title colour. The image view
            // is emptied, a load still pending for it cancelled, and its filter cleared, so
            // nothing from the last bind remains.
            GlideApp.with(itemView.getContext()).clear(imageView);
            imageView.setImageDrawable(null);
            imageView.clearColorFilter();
            textViewAnnounceTitle.setTextColor(itemView .getContext().getResources().getColor(postData.isRead()&&StaticUIHelper.isNeedMarkPosts()?R.color.white_50_percent:R.color.white));
        }
        textViewAnnounceTitle.setText(postData.getTitle());
        textViewAnnounceSource.setText(hubTitle);
        // Seconds scaled to milliseconds, in long arithmetic because of the 1000L literal.
        textViewTime.setText("  •  " + (DateUtil.dateBack(postData.getTimeStamp()*1000L)));
    }

    @Override
    public void onClick(View v) {
        // The listener may already have been collected; the post is tagged onto the view before
        // the callback.
        if (mOnItemClickedListener.get() != null) {
            v.setTag(postData);
            mOnItemClickedListener.get().onPositionClicked(getAdapterPosition(), v );
        }
    }

}
