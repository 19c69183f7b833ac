/*
 * Holder for one onboarding card. Binding an OnBoardingType fills the header, description and
 * image from that type's resources and stores the type for later clicks. Clicks become
 * AnnounceHelpVHType actions, reported to an OnAnnouncesHelpActionListener together with the
 * holder's adapter position. The close button and any popup menu item close the onboarding, while
 * a tap on the gradient opens the screen that matches the stored card type. Text sizes and
 * typefaces are set once in the constructor and are not touched on rebind.
 */
package anews.com.views.announce.adapters.horizontal;

import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnAnnouncesHelpActionListener;
import anews.com.model.announce.dto.AnnounceHelpVHType;
import anews.com.model.announce.dto.OnBoardingType;
import anews.com.utils.FontsUtils;
import anews.com.utils.StaticUIHelper;

import java.lang.ref.WeakReference;

public class AnnounceHorizontalOnboardingAppVH extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private TextView mHeaderTitle;
    private ImageView mImageView;
    private TextView mDescriptionTitle;
    private ImageView mImageMoreVert;
    private TextView mButtonClose;
    private View mGradient;
    private WeakReference<OnAnnouncesHelpActionListener> mOnAnnouncesHelpActionListener;
    /**
     * Set by setOnBoardingData and read by the gradient click to pick the action.
     */
    private OnBoardingType mOnBoardingType;

    public AnnounceHorizontalOnboardingAppVH(View itemView, OnAnnouncesHelpActionListener onAnnouncesHelpActionListener) {
        super(itemView);
        this.mOnAnnouncesHelpActionListener = new WeakReference<>(onAnnouncesHelpActionListener);
        // Onboarding cards use the one-card layout params from StaticUIHelper rather than the
        // regular announce ones.
        itemView.setLayoutParams(StaticUIHelper.getAnnounceRelativeParamsForOneCards());
        this.mHeaderTitle = (TextView) itemView.findViewById(R.id.text_view_header_title);
        this.mDescriptionTitle = (TextView) itemView.findViewById(R.id.text_view_description_title);
        this.mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        this.mImageMoreVert = (ImageView) itemView.findViewById(R.id.image_view_more_vert);
        this.mGradient = itemView.findViewById(R.id.view_gradient);
        this.mButtonClose = (TextView) itemView.findViewById(R.id.text_view_close);
        this.mButtonClose.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), 0));
        this.mHeaderTitle.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), 3));
        this.mDescriptionTitle.setTypeface(FontsUtils.getTypeFace(itemView.getContext(), 1));
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX; the
        // value from StaticUIHelper.getTextSizePx() is added to each base size.
        float buttonDimen = (float) itemView.getContext().getResources().getDimension(R.dimen.announces_text_title_size) + StaticUIHelper.getTextSizePx();
        this.mButtonClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonDimen);
        // The header uses its own onboarding dimension, while the close button and description
        // share the announce title size.
        float headerTitle = (float) itemView.getContext().getResources().getDimension(R.dimen.onboarding_text_header_title_size) + StaticUIHelper.getTextSizePx();
        this.mHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTitle);
        float descriptionTitle = (float) itemView.getContext().getResources().getDimension(R.dimen.announces_text_title_size) + StaticUIHelper.getTextSizePx();
        this.mDescriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTitle);
        if (getAdapterPosition() < 3) {
            mGradient.setOnClickListener(this);
        }
        this.mImageMoreVert.setOnClickListener(this);
        this.mButtonClose.setOnClickListener(this);
    }

    public void setOnBoardingData(OnBoardingType onBoardingType) {
        this.mHeaderTitle.setText(onBoardingType.getHeaderTitleResId());
        this.mDescriptionTitle.setText(onBoardingType.getDescriptionResId());
        this.mImageView.setImageResource(onBoardingType.getDrawableResId());
        this.mOnBoardingType = onBoardingType;
        // Only the feedback card swaps the overflow menu for a close button; other types restore
        // the overflow menu when a holder is reused.
        if (onBoardingType == OnBoardingType.FEED_BACK_CARD) {
            mImageMoreVert.setVisibility(View.GONE);
            mButtonClose.setVisibility(View.VISIBLE);
        } else {
            mImageMoreVert.setVisibility(View.VISIBLE);
            mButtonClose.setVisibility(View.GONE);
        }
    }

    /**
     * Any item of the inflated menu triggers onMenuItemClick, which closes the onboarding.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_onboarding, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_view_more_vert) {
            showPopupMenu(v);
        } else if (v.getId() == R.id.text_view_close) {
            // The close button, visible only on the feedback card, reports CLOSE_ON_BOARDING with
            // this card's adapter position.
            mOnAnnouncesHelpActionListener.get().onAnnounceHelpAction(AnnounceHelpVHType.CLOSE_ON_BOARDING, getAdapterPosition());
        } else if (v.getId() == R.id.view_gradient) {
            // Relies on mOnBoardingType stored by setOnBoardingData. For example, a tapped
            // EVENTS_CARD reports SHOW_EVENTS, while types without a case, such as FEED_BACK_CARD,
            // report nothing.
            switch (mOnBoardingType) {
                case ANNOUNCE_STYLE_SETTINGS_CARD:
                    mOnAnnouncesHelpActionListener.get().onAnnounceHelpAction(AnnounceHelpVHType.SHOW_SETTINGS_ANNOUNCE_STYLE, getAdapterPosition());
                    break;
                case EVENTS_CARD:
                    mOnAnnouncesHelpActionListener.get().onAnnounceHelpAction(AnnounceHelpVHType.SHOW_EVENTS, getAdapterPosition());
                    break;
                case CATALOG_CARD:
                    mOnAnnouncesHelpActionListener.get().onAnnounceHelpAction(AnnounceHelpVHType.SHOW_CATALOG_FOR_ON_BOARDING, getAdapterPosition());
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item closes the onboarding, whichever one was picked; returning false leaves
        // the click marked as not consumed.
        mOnAnnouncesHelpActionListener.get().onAnnounceHelpAction(AnnounceHelpVHType.CLOSE_ON_BOARDING, getAdapterPosition());
        return false;
    }
}
