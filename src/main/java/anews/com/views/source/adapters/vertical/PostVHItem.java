/*
 * Shows one post card inside a source's horizontal strip and reports taps on it. The adapter calls
 * bindView for each position, and bindView picks between two layouts. A post with an image gets a
 * picture, a gradient and a short title. A post without one gets a taller text block of title plus
 * summary. A click is passed back with the holder's adapter position through a weakly held
 * listener. Because holders are recycled, each branch resets every view property it touches.
 */
package anews.com.views.source.adapters.vertical;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnPositionClickListener;
import anews.com.model.news.dto.PostData;
import anews.com.preferences.NotClearablePreferences;
import anews.com.utils.AppUtils;
import anews.com.utils.DateUtil;
import anews.com.utils.glide.GlideUtils;
import anews.com.utils.glide.GlideApp;
import anews.com.utils.span.SpannedStringBuilder;

import java.lang.ref.WeakReference;

/**
 * Holds the views of one post card, looked up once in the constructor and reused for every post
 * bound to it.
 */
public class PostVHItem extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView imageView;
    private View viewGradient;
    private TextView textViewAnnounceTitle, textViewSource, textViewTime;
    private Context mCtx;
    private int postHeight;
    /**
     * Held weakly so the holder does not keep the listener alive; a click after it is collected is
     * dropped.
     */
    private WeakReference<OnPositionClickListener> mListener;

    public PostVHItem(View itemView,
                      OnPositionClickListener listener) {
        super(itemView);
        mListener = new WeakReference<>(listener);

        itemView.setOnClickListener(this);
        mCtx = itemView.getContext();

        // Pixel height passed to getTestImageUrl, so the requested image is sized to the card.
        postHeight = (int) mCtx.getResources().getDimension(R.dimen.single_post_item_height);

        textViewSource = itemView.findViewById(R.id.text_view_source);

        viewGradient = itemView.findViewById(R.id.view_gradient);

        textViewAnnounceTitle = itemView.findViewById(R.id.text_view_event_title);

        imageView = itemView.findViewById(R.id.image_view_announce);

        textViewTime = itemView.findViewById(R.id.text_view_time);

    }

    /**
     * Each branch sets the gradient, image, line limit, title text and both text colours, so a
     * recycled holder never keeps values from the previous post.
     */
    public void bindView(PostData postData) {


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!TextUtils.isEmpty(postData.getImg())) {
            // The image branch runs only when getImg is non-empty, but the URL actually loaded
            // comes from getTestImageUrl.
            GlideUtils.loadImage(itemView.getContext(), imageView, postData.getTestImageUrl(postHeight, 0));

            params.addRule(RelativeLayout.ABOVE, R.id.view_source_container);

            viewGradient.setVisibility(View.VISIBLE);

            // With a picture, the title is capped at 6 lines; an empty title shows ":(" instead of
            // a blank card.
            textViewAnnounceTitle.setMaxLines(6);
            if(!TextUtils.isEmpty(postData.getTitle()))
                textViewAnnounceTitle.setText(AppUtils.getTextFromHtml(postData.getTitle()));
            else
                textViewAnnounceTitle.setText(":(");

            // Fixed colours here because the text sits over the gradient and image whatever the
            // theme.
            textViewTime.setTextColor(itemView.getResources().getColor(R.color.white));
            textViewSource.setTextColor(itemView.getResources().getColor(R.color.announce_text_source_dark));
        } else {
            params.addRule(RelativeLayout.ABOVE);

            params.addRule(RelativeLayout.ABOVE, R.id.view_source_container);

            // Cancels a load still pending for a previous post and clears any image it left in
            // this recycled holder.
            GlideApp.with(itemView.getContext()).clear(imageView);
            // A transparent colour replaces the cleared image, so the previous post's picture
            // cannot show through.
            imageView.setImageResource(R.color.transparent);

            viewGradient.setVisibility(View.GONE);

            // Line limit fills 200dp of height; for example, if 200dp is 600px and a line is 50px
            // tall, the text gets 12 lines.
            textViewAnnounceTitle.setMaxLines(AppUtils.dpToPx(200) / textViewAnnounceTitle.getLineHeight());

            SpannedStringBuilder spannedStringBuilder = new SpannedStringBuilder(itemView.getContext());
            // The builder applies the current colour to whatever is appended next, so the title
            // and the summary get different colours.
            spannedStringBuilder.setTextColor(itemView.getContext().getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.text_color_dark : R.color.white));
            spannedStringBuilder.append(AppUtils.getTextFromHtml(postData.getTitle()));

            if(!TextUtils.isEmpty(postData.getSummary())) {
                spannedStringBuilder.setTextColor(itemView.getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.black_50_percent : R.color.white_50_percent));
                spannedStringBuilder.append("\n\n");
                // Caps the summary at 500 characters; a 120-character summary is kept whole, and a
                // 900-character one is cut to its first 500.
                spannedStringBuilder.append(postData.getSummary().substring(0,Math.min(500,postData.getSummary().length())));
            }
            textViewAnnounceTitle.setText(spannedStringBuilder.build());

            textViewSource.setTextColor(itemView.getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.announce_text_source_light : R.color.announce_text_source_dark));
            textViewTime.setTextColor(itemView.getResources().getColor(NotClearablePreferences.getInstance().isShowLightTheme() ? R.color.text_color_dark : R.color.white));
        }
        textViewAnnounceTitle.setLayoutParams(params);
        // Prefers the nested feed's title and falls back to the post's own feed title when no feed
        // object is attached.
        textViewSource.setText(postData.getFeed() != null ? postData.getFeed().getTitle() : postData.getFeedTitle());
        // The timestamp is multiplied by 1000, so it is treated as seconds; 60 becomes 60000 ms
        // before DateUtil formats it as elapsed time.
        textViewTime.setText("  •  " + DateUtil.dateBack(postData.getTimeStamp() * 1000L));


    }

    @Override
    public void onClick(View v) {
        if (mListener.get() != null) {
            // getAdapterPosition can be NO_POSITION while the item is being removed; the adapter's
            // onPositionClick filters that out.
            mListener.get().onPositionClick(getAdapterPosition());
        }
    }
}
