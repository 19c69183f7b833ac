/*
 * Pages social feed announces, with each page taking 1/mColumnCount of the pager width so that
 * several announces show side by side. getCount caps the list at ten announces plus a final
 * loading page, or shows mColumnCount+1 pages while fakeLoading is set or state is 1 with no
 * announces. instantiateItem inflates or reuses a page layout, and initSocialPage binds the title,
 * source, avatar, picture and age. Tapping a page flips it and opens FullNewsActivity for that
 * announce.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.ui.FullNewsActivity;
import ru.dormelor.bestru.ui.view.BestImageView;
import ru.dormelor.bestru.ui.view.RoundedImageView;
import ru.dormelor.bestru.utill.AnimationManager;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.DateUtil;

/**
 * Pager adapter for social feed announces.
 */
public class SocialPagerAdapter extends AbsAnnouncePagerAdapter {
	public static final String TAG = SocialPagerAdapter.class.getSimpleName();

	private final DisplayImageOptions mImageLoadOptionsAvatar;

	private int mColumnCount;

	private DateUtil dateutil;

	/**
	 * This {@link PagerAdapter} manages social announces.
	 * 
	 * @param context · application's context.
	 * @param feedItem · social feed item.
	 */
	public SocialPagerAdapter(FragmentActivity context, Category cat,
			Feed feedItem, int count) {
		super(context, cat, feedItem, count);

		final int speedAnim = context.getResources().getInteger(
				R.integer.animation_image_loader);
		// Avatar options: reset before loading, disk and memory caching, RGB_565 with power-of-two
		// sampling to save memory, and a fade-in whose length comes from animation_image_loader.
		mImageLoadOptionsAvatar = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new FadeInBitmapDisplayer(speedAnim)).build();
		// Number of pages visible at once; getPageWidth divides by it.
		mColumnCount = context.getResources().getInteger(
				R.integer.announce_column_count);
		dateutil = new DateUtil(context);
	}

	/**
	 * Rejects positions outside getCount. The last page, or every page when there are no
	 * announces, uses the loading layout. Other pages reuse a cached view under the "default_cash"
	 * key, or inflate a new one, before binding.
	 */
	@Override
	public Object instantiateItem(View collection, int position) {
		if (position < 0 || position >= getCount()) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}

		View view;
		boolean needCaptchaItem = false;
		if (mAnnouncesList.getCount() == 0 || position == getCount() - 1) {
			// user has to wait for loading of announce page.
			view = mInflater.inflate(R.layout.page_view_announce_loading, null);
			initLoadingPage(view);

		} else if (needCaptchaItem) {
			view = mInflater.inflate(
					R.layout.page_view_social_announce_vk_captcha, null);
			initCaptchaAnnounce(view, position);

		} else {
			view = fetchFromCache("default_cash");
			if (view == null) {
				view = mInflater.inflate(R.layout.page_view_social_announce,
						null);
			}
			initSocialAnnounce(view, position);
		}
		((ViewGroup) collection).addView(view, 0);
		return view;
	}

	/**
	 * Initializes a social_announce layout element.
	 * 
	 * @param page element is going to be initialized.
	 * @param position ordinal position of the first element.
	 */

	private void initSocialAnnounce(View page, int position) {
		// Binding happens only when getAnnounce returns a cursor; otherwise the page keeps what
		// the inflated or cached view already showed.
		PostCursor firstAnnounce = getAnnounce(position);

		final TextView leftTitleTv = (TextView) page
				.findViewById(R.id.page_view_social_announce1_tv_title);
		final TextView leftFeedTitleTv = (TextView) page
				.findViewById(R.id.page_view_social_announce1_tv_feed_title);
		final TextView leftDateBackTv = (TextView) page
				.findViewById(R.id.page_view_social_announce1_tv_date_title);
		final TextView leftAuthorNameTv = (TextView) page
				.findViewById(R.id.page_view_social_announce1_tv_author_name);
		final BestImageView leftImageIv = (BestImageView) page
				.findViewById(R.id.page_view_social_announce1_iv_picture);
		final BestImageView leftImgLoading = (BestImageView) page 
				.findViewById(R.id.page_view_social_announce1_iv_loading);
		final View bigImgLoading = page.findViewById(R.id.imgLoading);

		final RoundedImageView leftAvatarIv = (RoundedImageView) page
				.findViewById(R.id.page_view_social_announce1_iv_source_icon);
		if (firstAnnounce != null) {
			// The same click listener goes on the page and its main children, so a tap anywhere on
			// it opens the full news at this position.
			setOnClickToViews(new OnSocialClick(position, mFeedElement), page,
					leftFeedTitleTv, leftAuthorNameTv, leftImageIv,
					leftTitleTv, leftAvatarIv);
			initSocialPage(firstAnnounce, position, page, leftTitleTv,
					leftAuthorNameTv, leftImageIv, leftAvatarIv, leftFeedTitleTv,
					leftDateBackTv, leftImgLoading, bigImgLoading);
		}
	}

	/**
	 * Initializes a page that contains a "need vk auth" netAnnounce
	 * 
	 * @param page page is going to be initialized.
	 * @param position
	 * 
	 * */
	private void initCaptchaAnnounce(View page, int position) {
		// Only wires the title and captcha image to open the full news for this position; no image
		// is loaded here.
		final TextView captchaTitleTv = (TextView) page
				.findViewById(R.id.page_view_social_announce_vk_captcha_tv_title);
		final BestImageView captchaImageIv = (BestImageView) page
				.findViewById(R.id.page_view_social_announce_vk_captcha_img_captcha);

		View.OnClickListener onCaptchaClick = new OnSocialClick(position,
				mFeedElement);
		setOnClickToViews(onCaptchaClick, captchaTitleTv, captchaImageIv);

	}

	/**
	 * 
	 * Fill elements of social page with data from announce & group & mImgLoader
	 * 
	 * @param announce
	 * @param position
	 * @param page
	 * @param titleView
	 * @param sourceNameView
	 * @param pictureView
	 * @param avatarView
	 */
	private void initSocialPage(PostCursor announce, int position, View page,
			TextView titleView, TextView sourceNameView, ImageView pictureView,
			ImageView avatarView, TextView feedTitleView, TextView dateBackTv, BestImageView leftImgLoading, View bigImgLoading) {

		// If the announce is a fake loading, announce is not relevant.
		if (fakeLoading.get()) {
			// While fake loading, only the large spinner is shown and no field is bound.
			bigImgLoading.setVisibility(View.VISIBLE);
		} else {
			bigImgLoading.setVisibility(View.INVISIBLE);
			String title;
			// Falls back to the link name when the title is null or empty.
			if (!TextUtils.isEmpty(announce.getTitle())) {
				title = announce.getTitle();
			} else {
				title = announce.getLinkName();
			}
			// set title of left announce.

			titleView.setText(title);
			sourceNameView.setText(announce.getSourceTitle());
			sourceNameView.setMaxLines(1);
			feedTitleView.setText(getFeed().getTitle());

			// loading image
			avatarView.setImageDrawable(null);
			// Both images are cleared before loading, so a reused view does not show the previous
			// announce's pictures while the new ones load.
			pictureView.setImageDrawable(null);
			imageLoader.displayImage(announce.getSourceIcon(), avatarView,
					mImageLoadOptionsAvatar);

			// set MaxFontSize

			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize());

			
			// A picture is shown only when the settings allow images and the URL is non-empty;
			// announces already read load with the grey options.
			String imgUrl = null;
			if (mSettings.isShowImages()) {
				imgUrl = announce.getImageUrl();
			}
			if ((imgUrl != null) && (imgUrl.length() > 0)) {
				pictureView.setVisibility(View.VISIBLE);

				if (AppUtil.isTabletLayout(mContext)) {
					page.findViewById(R.id.page_view_announce_shadow)
							.setVisibility(View.VISIBLE);
				}
				if (!announce.isReaded()) {
					imageLoader.displayImage(imgUrl, pictureView,
							mImageLoadOptionsAnnounce);
				} else {
					imageLoader.displayImage(imgUrl, pictureView,
							mImageLoadOptionsAnnounceGrey);
				}
				// With a picture the title gets 3 lines. Without one, the picture is GONE and the
				// title takes 7 lines.
				titleView.setLines(3);
				titleView.setMaxLines(3);
			} else {
				if (AppUtil.isTabletLayout(mContext)) {
					page.findViewById(R.id.page_view_announce_shadow)
							.setVisibility(View.INVISIBLE);
				}
				pictureView.setVisibility(View.GONE);
				titleView.setLines(7);
				titleView.setMaxLines(7);
			}

			showDateBack(!mFeedItem.isLoading(), leftImgLoading,
					dateBackTv, null);
			// The publication date is multiplied by 1000L, turning seconds into milliseconds in
			// long arithmetic, before dateBack turns it into text.
			dateBackTv.setText(" "
					+ dateutil.dateBack(announce.getPublicationDate() * 1000L));
		}
	}

	/**
	 * A null list gives no pages. While fakeLoading is set, or state is 1 with an empty list,
	 * there are mColumnCount placeholder pages plus one. Otherwise at most 10 announces are paged
	 * plus a final loading page, so 25 announces give 11 pages and 4 give 5.
	 */
	@Override
	public int getCount() {
		if (mAnnouncesList == null) {
			return 0;
		}
		int count = mAnnouncesList.getCount();
		int state = mFeedItem.getState();
		if (fakeLoading.get() || (state == 1 && count == 0)) {

			return mColumnCount + 1;
		} else {
			if (count > 10) {
				count = 10;
			}
			return count + 1;
		}
	}

	/**
	 * Scales each page to 1/mColumnCount of the base width; with 3 columns, each page is a third
	 * of the pager.
	 */
	@Override
	public float getPageWidth(int position) {
		return super.getPageWidth(position) * (1 / (float) mColumnCount);
	}

	/**
	 * Captures the position and feed when the page is bound; the shared cursor is moved to that
	 * position only when the flip animation ends.
	 */
	class OnSocialClick implements View.OnClickListener {

		private int position;

		private Feed feed;

		public OnSocialClick(int pos, Feed feed) {
			position = pos;
			this.feed = feed;
		}

		@Override
		public void onClick(View v) {
			AnimationManager.INSTANCE.flipit(v, new Runnable() {

				@Override
				public void run() {
					// Starts FullNewsActivity for a result with request code 10, passing the
					// announce id, its position and the feed.
					Intent intent = new Intent(mContext, FullNewsActivity.class);
					PostCursor announceElement = mAnnouncesList;
					announceElement.moveToPosition(position);
					intent.putExtra("announce_id", announceElement.getId());
					intent.putExtra("position", position);
					intent.putExtra("feed", feed);
					mContext.startActivityForResult(intent, 10);
				}
			});
		}

	}

}
