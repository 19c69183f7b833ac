/*
 * Runs the like/unlike toggle for one post on a send form and keeps its button, counter text and
 * stored row in step. A click hides the button behind a progress bar, reads the post's ids on the
 * main thread, then starts a worker thread that hands the request to a Facebook, VK or news like
 * helper, chosen by the feed id. Every result comes back through the one shared listener, which
 * posts to a Handler so the UI work runs on the thread that built this object. On success it flips
 * the liked flag, moves the count by one, redraws the button and writes both values to the post
 * table. setPost with a position and updateLikes must run before a click or a redraw, because the
 * boxed state fields start null.
 */
package ru.dormelor.bestru.ui.fragment;

import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import anews.com.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.social.like.FacebookLikeHelper;
import ru.dormelor.bestru.social.like.LikeListener;
import ru.dormelor.bestru.social.like.NewsLikeHelper;
import ru.dormelor.bestru.social.like.VkontakteLikeHelper;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.QueryBuilder;

public class LikeProcessor {
	private PostCursor mPost;
	/**
	 * Row index of this post in the shared cursor; getPost moves the cursor back to it on every
	 * call.
	 */
	private int mPos;
	// UI container for like
	private View mBtnLike;
	/**
	 * Progress bar that takes the button's place while a request is running.
	 */
	private View mLikePreload;
	/**
	 * Boxed and null until updateLikes runs; unboxing them earlier in like or setLikeButtonState
	 * would throw.
	 */
	private Boolean mLiked;
	private Integer mLikesCount;
	/**
	 * The badge variants are chosen when more than one person likes the post and the simple ones
	 * otherwise; badge and simple load the same two drawable resources.
	 */
	private Drawable mDrawableLikeBadgeBtn;
	private Drawable mDrawableLikeSimpleBtn;
	private Drawable mDrawableLikeBadgeBtnActive;
	private Drawable mDrawableLikeSimpleBtnActive;
	private FragmentActivity mActivity;
	private TextView tabletSendFormLikesCounttextView;
	private ImageView tabletSendFormAvatar;

	private String mStrCantLikeWarning;
	/**
	 * Passed to FacebookLikeHelper on every like; nothing in this class assigns it after this
	 * initialiser.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Built in the constructor, so it binds to that thread's looper, and the listener callbacks
	 * run their UI code there.
	 */
	private Handler mHandler;

	View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			like();
		}
	};

	/**
	 * root must contain all four views, because each lookup is cast and used without a null check;
	 * the button gets its default background before any state is known.
	 */
	public LikeProcessor(View root, FragmentActivity activity) {
		tabletSendFormLikesCounttextView = (TextView) root
				.findViewById(R.id.tablet_likes_count_text_view);
		mBtnLike = (Button) root.findViewById(R.id.send_form_btn_like);
		mBtnLike.setBackgroundResource(R.drawable.btn_like);
		mLikePreload = (ProgressBar) root.findViewById(R.id.send_form_preload_like);
		tabletSendFormAvatar = (ImageView) root.findViewById(R.id.comments_avatar_image_view);
		mActivity = activity;
		
		Resources res = activity.getResources();
		
		mStrCantLikeWarning = res.getString(R.string.str_cant_like_post);

		mDrawableLikeBadgeBtn = res.getDrawable(R.drawable.like);
		mDrawableLikeBadgeBtnActive = res.getDrawable(R.drawable.like_a);
		mDrawableLikeSimpleBtn= res.getDrawable(R.drawable.like);
		mDrawableLikeSimpleBtnActive= res.getDrawable(R.drawable.like_a);
		
		mHandler = new Handler();

		// set listeners
		mBtnLike.setOnClickListener(likeClickListener);
	}

	public void setPost(PostCursor post, int pos) {
		this.mPost = post;
		this.mPos = pos;
	}
	
	/**
	 * Only seeds the state; the view is not redrawn until setLikeButtonState is called.
	 */
	public void updateLikes(boolean liked, int likesCount) {
		mLiked = liked;
		mLikesCount = likesCount;
	}
	
	@SuppressWarnings("deprecation")
	private void like() {
		// if activity not created or post is null do nothing
		if (mActivity == null || getPost() == null)
			return;

		// Posts that cannot be liked get a toast, and the button stays visible with no request
		// made.
		if (!getPost().isCanLike()) {
			Toast.makeText(mActivity, mStrCantLikeWarning,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The button stays hidden until onError or onComplete restores it, which blocks a second
		// click while a request is in flight.
		mBtnLike.setVisibility(View.GONE);
		mLikePreload.setVisibility(View.VISIBLE);
		
		// The post is read here, on the main thread: the list moves the shared cursor while the
		// worker runs.
		final String feedId = getPost().getfeedId();
		final String postId = getPost().getId();
		final String sourceId = getPost().getSourceId();
		final String title = getPost().getTitle();
		// Analytics parameters are also built now, while the cursor is still on this post's row.
		final Map<Integer, String> postParams = Analytics.buildParamsForPost(mActivity, getPost());
		// do background like 
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; the feed id picks which service receives the like.
				// news is a facebook type
				// like it by facebook 
				if ("facebook".equals(feedId)) {
					FacebookLikeHelper facebookLikeHelper = new FacebookLikeHelper(pendingPublishReauthorization, mActivity);
					// mLiked is read on the worker thread and decides unlike versus like; it is
					// not changed until the result is posted back.
					if (mLiked) {
						facebookLikeHelper.unlike(postId, mLikeListener);
					} else {
						facebookLikeHelper.like(postId, mLikeListener);
					}
				} else if ("vk-oauth".equals(feedId)) {
					VkontakteLikeHelper vkontakteLikeHelper = new VkontakteLikeHelper(mActivity);
					if (mLiked) {
						// VK needs the source id as well as the post id.
						vkontakteLikeHelper.unlike(sourceId, postId, mLikeListener);
					} else {
						vkontakteLikeHelper.like(sourceId, postId, mLikeListener);
					}
				} else {
					// Any feed id other than the two above goes to the news like helper.
					NewsLikeHelper newsLikeHelper = new NewsLikeHelper(mActivity);
					if (mLiked) { 
						Analytics.trackEvent(mActivity, null, "Full news actions",
								"Like", title, 
								postParams);
						newsLikeHelper.unlike(postId, mLikeListener);
					} else {
						Analytics.trackEvent(mActivity, null, "Full news actions",
								"Dislike", title, 
								postParams);
						newsLikeHelper.like(postId, mLikeListener);
					}
				}
			}
		}.start();
	}

	// listener for like and unlike results
	private LikeListener mLikeListener = new LikeListener() {
		@Override
		public void onError(final LikeState likeState, String response) {
			// On failure only the button comes back; mLiked and mLikesCount are left as they were,
			// so a retry sends the same request.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBtnLike.setVisibility(View.VISIBLE);
					mLikePreload.setVisibility(View.GONE);
					if (likeState == LikeState.LIKE) {
						Toast.makeText(mActivity, R.string.str_err_cant_like_post,
								Toast.LENGTH_SHORT).show();
					} else if (likeState == LikeState.UNLIKE) {
						Toast.makeText(mActivity, R.string.str_err_cant_unlike_post,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onComplete(final LikeState likeState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBtnLike.setVisibility(View.VISIBLE);
					mLikePreload.setVisibility(View.GONE);
					// The toggle does not depend on likeState: for example liked false with count
					// 4 becomes liked true with count 5, and the reverse gives false and 4.
					mLiked = !mLiked;
					mLikesCount += mLiked ? 1 : -1;
					setLikeButtonState();
					// The new state is drawn first and then persisted to the database.
					updatePostLiked();
					if (likeState == LikeState.LIKE) {
						Toast.makeText(mActivity, R.string.str_you_liked_it,
								Toast.LENGTH_SHORT).show();
					} else if (likeState == LikeState.UNLIKE) {
						Toast.makeText(mActivity, R.string.str_you_unliked_it,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	/**
	 * Writes liked as 1 or 0 and likes_count to the row whose bestruid equals the post id, then
	 * requeries the cursor so it shows the stored values; with no post, nothing is written.
	 */
	public void updatePostLiked() {
		if (getPost() == null)
			return;

		QueryBuilder queryBuilder = new QueryBuilder();
		ContentValues cv = new ContentValues();
		cv.put("liked", (mLiked ? 1 : 0));
		cv.put("likes_count",
				mLikesCount);
		queryBuilder.whereColumnEquals("bestruid",
				getPost().getId());

		queryBuilder.update(mActivity, cv, DBProvider.CONTENT_URI_POST);
		getPost().requery();
	}

	@SuppressWarnings("deprecation")
	public void setLikeButtonState() {
		// The counter text is shown only for a positive count.
		if (mLikesCount > 0) {
			tabletSendFormLikesCounttextView.setVisibility(View.VISIBLE);
		} else {
			tabletSendFormLikesCounttextView.setVisibility(View.GONE);
		}
		// For example liked with count 1 shows the nobody-else string; liked with count 5 formats
		// the with-you string with 4; not liked with count 3 formats the plain string with 3.
		if (mLiked && mLikesCount == 1) {
			tabletSendFormLikesCounttextView.setText(
					mActivity.getString(R.string.str_tablet_nobody_likes));
		} else if (mLiked) {
			tabletSendFormLikesCounttextView.setText(mActivity.getString
					(R.string.str_tablet_likes_count_with_you, mLikesCount - 1));
		} else {
			tabletSendFormLikesCounttextView.setText(
					mActivity.getString(R.string.str_tablet_likes_count, mLikesCount));
		}
		if (mLiked) {
			// setBackground exists only from API 16, so older releases use the deprecated
			// setBackgroundDrawable with the same drawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mBtnLike.setBackgroundDrawable(mLikesCount > 1 ? 
						mDrawableLikeBadgeBtnActive : mDrawableLikeSimpleBtnActive);
			} else {
				mBtnLike.setBackground(mLikesCount > 1 ? 
						mDrawableLikeBadgeBtnActive : mDrawableLikeSimpleBtnActive);
			}					
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mBtnLike.setBackgroundDrawable(mLikesCount > 1 ? 
						mDrawableLikeBadgeBtn : mDrawableLikeSimpleBtn);
			} else {
				mBtnLike.setBackground(mLikesCount > 1 ? 
						mDrawableLikeBadgeBtn : mDrawableLikeSimpleBtn);
			}					
		}
		initAvatarForTablet();
	}
	
	/**
	 * Applies only in the tablet layout, and shows the user's avatar when the cursor row, not
	 * mLiked, says the post is liked.
	 */
	private void initAvatarForTablet() {
		if (AppUtil.isTabletLayout(mActivity)) {
			User user = User.getInstance(mActivity);
			if (getPost() != null && getPost().isLiked()) {
				tabletSendFormAvatar.setVisibility(View.VISIBLE);
				// An empty avatar string skips loading, so the view keeps whatever image it had.
				if (!user.getAvatar().equals("")) {
					ImageLoader.getInstance().
						displayImage(user.getAvatar(), tabletSendFormAvatar);
				}
			} else {
				tabletSendFormAvatar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Every call repositions the shared cursor to mPos, since other code may have moved it;
	 * returns null when no post is set.
	 */
	public PostCursor getPost() {
		if (mPost != null) {
			mPost.moveToPosition(mPos);
		}
		return mPost;
	}

	/**
	 * Swaps only the cursor and keeps the previously stored position.
	 */
	public void setPost(PostCursor post) {
		mPost = post;
	}	
}
