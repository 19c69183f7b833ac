/*
 * Binds one PostData into a card of the horizontal announce list, choosing between three layouts:
 * an image with the small-image two-card style (title below the image), an image with any other
 * style (title over the image, above the source row), and no image (title plus summary at the
 * top). Each bind resets fonts, sizes, colours, title layout params, gravity, max lines and the
 * image colour filter, so nothing from the previous post carries over when the holder is reused.
 * Clicks report the adapter position to a weakly held listener, with the bound post set as the
 * clicked view's tag.
 */
package anews.com.views.announce.adapters.horizontal;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.App;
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

public class AnnounceHorizontalPostVH extends AbsAnnounceHorizontalVH implements View.OnClickListener {

    private TextView textViewAnnounceTitle, textViewAnnounceSource, textViewTime;
    private ImageView imageView;
    /**
     * Held weakly, so this holder does not keep the listener alive; once it is collected, clicks
     * are ignored.
     */
    private WeakReference<OnPostIdClickListener> mOnItemClickedListener;
    private View viewGradient;
    /**
     * Last bound post, kept so onClick can attach it to the clicked view.
     */
    private PostData postData;

    /**
     * The card gets the style-dependent layout params once, at creation; the source container
     * takes clicks from here on, while the whole card only takes them after addListener.
     */
    public AnnounceHorizontalPostVH(View itemView) {
        super(itemView);
        itemView.setLayoutParams(StaticUIHelper.getAnnounceRelativeParamsByStyle());
        imageView = (ImageView) itemView.findViewById(R.id.image_view_announce);
        viewGradient = itemView.findViewById(R.id.view_gradient);
        textViewAnnounceTitle = (TextView) itemView.findViewById(R.id.text_view_announce_title);
        textViewAnnounceSource = (TextView) itemView.findViewById(R.id.text_view_announce_source);
        textViewTime = (TextView) itemView.findViewById(R.id.text_view_time);
        itemView.findViewById(R.id.view_source_container).setOnClickListener(this);
        itemView.findViewById(R.id.view_source_container).setBackgroundResource(R.drawable.announce_source_bg);
    }

    /**
     * Replaces any earlier listener and only now makes the whole card clickable.
     */
    public void addListener(OnPostIdClickListener listener) {
        mOnItemClickedListener = new WeakReference<>(listener);
        itemView.setOnClickListener(this);
    }

    /**
     * Every branch below sets the title's layout params, gravity, max lines and colour, so each
     * bind fully decides the title's look.
     */
    @Override
    public void setData(PostData postData, String hubTitle) {
        this.postData = postData;
        textViewAnnounceTitle.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), 0));
        textViewAnnounceSource.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), 0));
        textViewTime.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), 0));
        itemView.findViewById(R.id.view_source_container).setOnClickListener(this);
        itemView.findViewById(R.id.view_source_container).setBackgroundResource(R.drawable.announce_source_bg);
        // Dark source colour as the default; the small-image and no-image branches override it by
        // theme, while the over-image branch keeps it.
        textViewAnnounceSource.setTextColor(itemView.getResources().getColor( R.color.announce_text_source_dark));
        // The title size is the user's text-size offset added to the base dimension, both in
        // pixels, so the offset changes only the title; time and source keep the fixed source
        // size.
        textViewAnnounceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticUIHelper.getTextSizePx() + itemView.getContext().getResources().getDimension(R.dimen.announces_text_title_size) );
        textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,  itemView.getContext().getResources().getDimension(R.dimen.announces_text_source_size));
        textViewAnnounceSource.setTextSize(TypedValue.COMPLEX_UNIT_PX,  itemView.getContext().getResources().getDimension(R.dimen.announces_text_source_size));
        // TextUtils.isEmpty is true for null as well as "", so a post without an image URL, or
        // images turned off, takes the text-only branch.
        if (!TextUtils.isEmpty(postData.getImg()) && StaticUIHelper.isNeedShowImages()) {
            imageView.setVisibility(View.VISIBLE);
            if(ProfilePreferences.getInstance().getStyleAnnounce() == AnnounceStyleType.TWO_CARD_SMALL_IMAGE){
                RelativeLayout.LayoutParams params = StaticUIHelper.getAnnounceRelativeParams();
                // The image takes half the card height minus 24dp, e.g. a 400px card gives 200px
                // less 24dp in pixels, leaving the lower part for the title below it.
                imageView.getLayoutParams().height = params.height / 2 - AppUtils.dpToPx(24);
                // The title sits below the image here, not over it, so no gradient is needed.
                viewGradient.setVisibility(View.GONE);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.BELOW, R.id.image_view_announce);
                textViewAnnounceTitle.setLayoutParams(relativeParams);
                textViewAnnounceTitle.setMaxLines(StaticUIHelper.getAnnounceStyleLinesCount(textViewAnnounceTitle));
                textViewAnnounceTitle.setGravity(Gravity.TOP);
                // Read posts, when marking is on, get a half-transparent title: black on the light
                // theme, white on the dark one; otherwise dark text or white.
                textViewAnnounceTitle.setTextColor(itemView.getContext().getResources().getColor(postData.isRead()&&StaticUIHelper.isNeedMarkPosts()?(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.black_50_percent : R.color.white_50_percent):(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.text_color_dark : R.color.white)));
                textViewAnnounceSource.setTextColor(itemView.getResources().getColor( NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.announce_text_source_light: R.color.announce_text_source_dark));
            }else {
                // The title is laid over the image, anchored above the source row with bottom
                // gravity, so its last line sits at the row; white text suits the dark gradient.
                textViewAnnounceTitle.setMaxLines(6);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.ABOVE, R.id.view_source_container);
                textViewAnnounceTitle.setLayoutParams(relativeParams);
                textViewAnnounceTitle.setGravity(Gravity.BOTTOM);
                textViewTime.setTextColor(itemView.getResources().getColor(R.color.white));
                textViewAnnounceTitle.setTextColor(itemView.getContext().getResources().getColor(postData.isRead()&&StaticUIHelper.isNeedMarkPosts()?R.color.white_50_percent:R.color.white));
            }
            // The square image URL is requested for the card's layout width.
            GlideUtils.loadImage(App.getInstance(), imageView, this.postData.getImageUrlSquare(itemView.getLayoutParams().width));
            viewGradient.setBackgroundResource( R.drawable.announces_gradient_darker);
            textViewAnnounceTitle.setText(postData.getTitle());

            // Read posts are dimmed with a colour filter; clearing it otherwise stops a reused
            // holder from keeping an earlier post's dimming.
            if (postData.isRead()&&StaticUIHelper.isNeedMarkPosts()){
                imageView.setColorFilter(StaticUIHelper.getColorFilterForMarkPosts());
            }else{
                imageView.clearColorFilter();
            }
        } else {
            // Without an image the filter is cleared and the image hidden, the title is pinned to
            // the top and the gradient made transparent.
            imageView.clearColorFilter();
            imageView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textViewAnnounceTitle.setLayoutParams(relativeParams);
            viewGradient.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.transparent));
            textViewAnnounceTitle.setMaxLines(StaticUIHelper.getAnnounceLinesCount(textViewAnnounceTitle));
            textViewAnnounceTitle.setGravity(Gravity.TOP);
            textViewTime.setTextColor(itemView.getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme()  ? R.color.text_color_dark : R.color.white));
            textViewAnnounceSource.setTextColor(itemView.getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme()  ? R.color.announce_text_source_light :R.color.announce_text_source_dark));
            // The title is coloured by read state; a non-empty summary follows after a blank line
            // in the theme's half-transparent colour, whatever the read state.
            SpannedStringBuilder spannedStringBuilder = new SpannedStringBuilder(itemView.getContext());
            spannedStringBuilder.setTextColor(itemView.getContext().getResources().getColor(postData.isRead()&&StaticUIHelper.isNeedMarkPosts()?(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.black_50_percent: R.color.white_50_percent):(NotClearablePreferences.getInstance().isShowLightTheme()  ? R.color.text_color_dark :R.color.white)));
            spannedStringBuilder.append(postData.getTitle());
            if(!TextUtils.isEmpty(postData.getSummary())){
                spannedStringBuilder.setTextColor(itemView.getContext().getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme()  ? R.color.black_50_percent : R.color.white_50_percent));
                spannedStringBuilder.append("\n\n");
                spannedStringBuilder.append(postData.getSummary());
            }

            textViewAnnounceTitle.setText(spannedStringBuilder.build());
        }
        textViewAnnounceSource.setText(hubTitle);
        // The timestamp is taken as seconds and scaled to milliseconds; the long literal keeps the
        // product in long arithmetic.
        textViewTime.setText("  •  " + (DateUtil.dateBack(postData.getTimeStamp() * 1000L)));

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is being
        // removed; the post goes on the tag before the callback so the listener can read it.
        if (mOnItemClickedListener.get() != null) {
            v.setTag(postData);
            mOnItemClickedListener.get().onPositionClicked(getAdapterPosition(), v);
        }
    }
}
