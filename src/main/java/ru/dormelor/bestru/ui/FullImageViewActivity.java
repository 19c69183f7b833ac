/*
 * Shows one image, given by URL in the launching intent, full screen with zoom, along with a
 * loading animation and an offline/retry state. loadImage checks connectivity and either shows the
 * failed state at once or asks the shared ImageLoader to display into the PhotoView. The loader's
 * listener starts the animation; on success it reveals the image and attaches zoom, and on failure
 * it switches to the failed state. The retry button hides the failed state and calls loadImage
 * again. startAnimation and stopAnimation share the AnimationDrawable taken from the loading
 * view's background.
 */
package ru.dormelor.bestru.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import ru.dormelor.bestru.utill.InternetStatus;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageViewActivity extends Activity {

	/**
	 * Intent extra key for the image address; onCreate reads it from the extras, so the launching
	 * intent must carry extras.
	 */
	public static final String PARAM_IMAGE_URL = "image_url";
	
	private String mImageUrl;
	private PhotoView mFullPv;
	private TextView mOfflineTv;
	private Button mAttemptBtn;
	private ImageView mLoadingImg;
	private AnimationDrawable mLoadingAnimation;
	private PhotoViewAttacher mImageAttacher;
	
	private View.OnClickListener mAttemptListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideFailedDialog();
			loadImage();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activty_full_image);
		
		mImageUrl = getIntent().getExtras().getString(PARAM_IMAGE_URL);
		
		mFullPv = (PhotoView) findViewById(R.id.activity_full_image_iv_fullimage);
		// Allows zooming up to 40 times the base scale.
		mFullPv.setMaximumScale(40);
		
		mAttemptBtn = (Button) findViewById(R.id.activity_full_image_btn_attempt);
		mAttemptBtn.setOnClickListener(mAttemptListener);
		
		mOfflineTv = (TextView) findViewById(R.id.activity_full_image_tv_offline);
		
		mLoadingImg = (ImageView) findViewById(R.id.activity_full_image_iv_loading);
		mLoadingImg.setBackgroundResource(R.drawable.preloader);
		// Setting the background first creates the drawable fetched here; the cast holds only
		// because the preloader resource is an animation.
		mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
		
		loadImage();
	}
	
	private void loadImage() {
		InternetStatus internetStatus = new InternetStatus(this);
		if (!internetStatus.isOnline()) {
			showFailedDialog();
		} else {
			// Loading is asynchronous; from here on, the listener callbacks drive every visibility
			// change.
			ImageLoader.getInstance().displayImage(mImageUrl, mFullPv, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					startAnimation();
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					showFailedDialog();
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					stopAnimation();					
					mFullPv.setVisibility(View.VISIBLE);
					// A new attacher is made after each successful load, so zoom is bound to the
					// image just shown.
					mImageAttacher = new PhotoViewAttacher(mFullPv);
					mImageAttacher.setMaximumScale(40);
				}
				
				// Cancellation leaves the current views unchanged.
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
	
	/**
	 * Used both for being offline and for a failed load, and it also hides the image, so a failed
	 * retry never leaves an earlier image on screen.
	 */
	private void showFailedDialog() {
		stopAnimation();
		mFullPv.setVisibility(View.GONE);	
		mOfflineTv.setVisibility(View.VISIBLE);
		mAttemptBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Leaves the image hidden; it becomes visible again only in onLoadingComplete.
	 */
	private void hideFailedDialog() {
		mOfflineTv.setVisibility(View.GONE);
		mAttemptBtn.setVisibility(View.GONE);
	}
	
	private void startAnimation() {
		mLoadingImg.setVisibility(View.VISIBLE);
		// Posted to the view's queue rather than run directly; stopping first makes every retry
		// restart the animation from its first frame.
		mLoadingImg.post(new Runnable() {
			@Override
			public void run() {
				mLoadingAnimation.stop();
				mLoadingAnimation.start();
			}
		});
	}
	
	private void stopAnimation() {
		// The stop is posted, but the view is hidden at once, so it disappears before the
		// animation actually stops.
		mLoadingImg.post(new Runnable() {
			@Override
			public void run() {
				mLoadingAnimation.stop();
			}
		});
		mLoadingImg.setVisibility(View.GONE);	
	}
}
