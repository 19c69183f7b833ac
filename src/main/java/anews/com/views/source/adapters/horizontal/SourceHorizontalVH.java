/*
 * Draws one post card in the horizontal strip. The constructor looks up the child views once and
 * fixes fonts, text sizes and card size. Clicks on the card or on its source area go back through
 * a weakly held listener along with the adapter position. setData chooses one of three layouts: a
 * small image above the title in the two-card small-image style, a full image with the title over
 * it, or text only with title and summary when there is no image or images are off. Read posts are
 * dimmed when post marking is on.
 */
package anews.com.views.source.adapters.horizontal;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.R;
import anews.com.interfaces.OnPostIdClickListener;
import anews.com.model.news.dto.PostData;
import anews.com.model.preferences.dto.AnnounceStyleType;
import anews.com.preferences.NotClearablePreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppUtils;
import anews.com.utils.DateUtil;
import anews.com.utils.FontsUtils;
import anews.com.utils.StaticUIHelper;
import anews.com.utils.glide.GlideUtils;
import anews.com.utils.span.SpannedStringBuilder;

import java.lang.ref.WeakReference;

public class SourceHorizontalVH extends AbsSourceHorizontalVH implements View.OnClickListener {

    /**
     * Weak, so the holder does not keep the listener alive; clicks are ignored once it is gone.
     */
    private WeakReference<OnPostIdClickListener> mOnItemClickedListener;
    private ImageView imageView;
    private View viewGradient;
    private TextView textViewAnnounceTitle;
    private TextView textViewAnnounceSource;
    private TextView textViewTime;

    public SourceHorizontalVH(View itemView, OnPostIdClickListener onItemClickedListener) {
        super(itemView);
        // The whole card and the source container both reach onClick, each passing its own view.
        itemView.setOnClickListener(this);
        mOnItemClickedListener = new WeakReference<>(onItemClickedListener);
        itemView.setLayoutParams(StaticUIHelper.getAnnounceRelativeParams());
        imageView = itemView.findViewById(R.id.image_view_announce);
        viewGradient = itemView.findViewById(R.id.view_gradient);
        textViewAnnounceTitle = itemView.findViewById(R.id.text_view_announce_title);
        textViewAnnounceSource = itemView.findViewById(R.id.text_view_announce_source);
        textViewTime = itemView.findViewById(R.id.text_view_time);
        itemView.findViewById(R.id.view_source_container).setOnClickListener(this);
        itemView.findViewById(R.id.view_source_container).setBackgroundResource(R.drawable.announce_source_bg);
        textViewAnnounceTitle.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), Typeface.NORMAL));
        textViewAnnounceSource.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), Typeface.NORMAL));
        textViewTime.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), Typeface.NORMAL));
        textViewTime.setTextColor(itemView.getResources().getColor(R.color.white));
        // Title size in pixels is StaticUIHelper.getTextSizePx() added to the base title
        // dimension; e.g. 4 px on a 40 px base gives 44 px.
        textViewAnnounceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (StaticUIHelper.getTextSizePx() + itemView.getContext().getResources().getDimension(R.dimen.announces_text_title_size)));
        textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.announces_text_source_size));
        textViewAnnounceSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.announces_text_source_size));
    }


    @Override
    public void onClick(View view) {
        if (mOnItemClickedListener.get() != null) {
            // getAdapterPosition can be NO_POSITION during removal; the adapter checks for that
            // before looking up the post.
            mOnItemClickedListener.get().onPositionClicked(getAdapterPosition(), view);
        }
    }

    public void setData(PostData data) {
        // Listener, background and source colour are reset on every bind because the holder is
        // recycled and the branches below change the source colour.
        itemView.findViewById(R.id.view_source_container).setOnClickListener(this);
        itemView.findViewById(R.id.view_source_container).setBackgroundResource(R.drawable.announce_source_bg);
        textViewAnnounceSource.setTextColor(itemView.getResources().getColor(R.color.announce_text_source_dark));
        // The image layouts need both a non-empty image URL and images enabled; otherwise the
        // text-only layout is used.
        if (!TextUtils.isEmpty(data.getImg()) && StaticUIHelper.isNeedShowImages()) {
            imageView.setVisibility(View.VISIBLE);
            if (ProfilePreferences.getInstance().getStyleAnnounce() == AnnounceStyleType.TWO_CARD_SMALL_IMAGE) {
                RelativeLayout.LayoutParams params = StaticUIHelper.getAnnounceRelativeParams();
                // The image takes half the card height less 24 dp; e.g. a 400 px card at 2x
                // density gives 200 − 48 = 152 px.
                imageView.getLayoutParams().height = params.height / 2 - AppUtils.dpToPx(24);
                viewGradient.setVisibility(View.GONE);
                // Fresh layout params drop any rule a previous bind set: the title sits below the
                // image here, above the source row in the large-image style, and at the top when
                // there is no image.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.BELOW, R.id.image_view_announce);
                textViewAnnounceTitle.setLayoutParams(params2);
                textViewAnnounceTitle.setMaxLines(StaticUIHelper.getAnnounceStyleLinesCount(textViewAnnounceTitle));
                textViewAnnounceTitle.setGravity(Gravity.TOP);
                // Read and marked posts use 50 % white on the dark theme or 50 % black on the
                // light theme; other posts use white or the dark text colour.
                textViewAnnounceTitle.setTextColor(itemView.getContext().getResources().getColor(data.isRead() && StaticUIHelper.isNeedMarkPosts() ? (!NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.white_50_percent : R.color.black_50_percent) : (!NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.white : R.color.text_color_dark)));
                textViewAnnounceSource.setTextColor(itemView.getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.announce_text_source_light : R.color.announce_text_source_dark));
            } else {
                // The large-image style puts the title over the image at the bottom, always in
                // white, since it sits on the gradient.
                textViewAnnounceTitle.setMaxLines(6);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ABOVE, R.id.view_source_container);
                textViewAnnounceTitle.setLayoutParams(params2);
                textViewAnnounceTitle.setGravity(Gravity.BOTTOM);
                textViewTime.setTextColor(itemView.getResources().getColor(R.color.white));
                textViewAnnounceTitle.setTextColor(itemView.getContext().getResources().getColor(data.isRead() && StaticUIHelper.isNeedMarkPosts() ? R.color.white_50_percent : R.color.white));
            }
            // The image URL is requested for the card width set on itemView in the constructor.
            GlideUtils.loadImage(itemView.getContext(), imageView, data.getImageUrlSquare(itemView.getLayoutParams().width));
            viewGradient.setBackgroundResource(R.drawable.announces_gradient_darker);
            textViewAnnounceTitle.setText(data.getTitle());
            // The filter is cleared in the other case because a recycled holder may still carry
            // the dimming of a read post.
            if (data.isRead() && StaticUIHelper.isNeedMarkPosts()) {
                imageView.setColorFilter(StaticUIHelper.getColorFilterForMarkPosts());
            } else {
                imageView.clearColorFilter();
            }
        } else {
            imageView.clearColorFilter();
            imageView.setVisibility(View.GONE);
            // Text-only card: the title is pinned to the top, and the gradient is made transparent
            // so it does not shade the text.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textViewAnnounceTitle.setLayoutParams(params2);
            viewGradient.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.transparent));
            textViewAnnounceTitle.setMaxLines(StaticUIHelper.getAnnounceLinesCount(textViewAnnounceTitle));
            textViewAnnounceTitle.setGravity(Gravity.TOP);
            textViewTime.setTextColor(itemView.getResources().getColor(!NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.white : R.color.text_color_dark));
            textViewAnnounceSource.setTextColor(itemView.getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.announce_text_source_light : R.color.announce_text_source_dark));
            // Spans let the title and the summary carry different colours inside one TextView.
            SpannedStringBuilder str = new SpannedStringBuilder(itemView.getContext());
            str.setTextColor(itemView.getContext().getResources().getColor(data.isRead() && StaticUIHelper.isNeedMarkPosts() ? (!NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.white_50_percent : R.color.black_50_percent) : (!NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.white : R.color.text_color_dark)));
            str.append(data.getTitle());
            // The summary follows a blank line in a 50 % colour chosen by theme only, so it looks
            // the same whether or not the post is read.
            if (!TextUtils.isEmpty(data.getSummary())) {
                str.setTextColor(itemView.getContext().getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.black_50_percent : R.color.white_50_percent));
                str.append("\n\n");
                str.append(data.getSummary());
            }
            textViewAnnounceTitle.setText(str.build());
        }
        // The title of the attached feed object wins; the flat feed title field is used only when
        // there is no feed object.
        String feedTitle = data.getFeed() != null ? data.getFeed().getTitle() : data.getFeedTitle();
        textViewAnnounceSource.setText(feedTitle);
        // The timestamp is multiplied by 1000 before DateUtil.dateBack, so the stored value is
        // treated as seconds; e.g. 60 becomes 60000.
        textViewTime.setText("  •  " + DateUtil.dateBack(data.getTimeStamp() * 1000));
    }
}
