package ru.raltevio.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A RalteVio banner of the given size for an ad key. The app knows no RalteVio ad server, so no
 * banner is loaded: a failure listener is told so as soon as it is set.
 */
public class RalteVioView extends FrameLayout {

	/** Told when the banner has loaded; true if the listener handled it. */
	public interface OnDataLoadedListener {
		boolean onDataLoaded(RalteVioView view);
	}

	/** Told when no banner could be loaded; true if the listener handled it. */
	public interface OnDataLoadingFailedListener {
		boolean onDataLoadingFailed(RalteVioView view, Throwable t);
	}

	private final Activity mActivity;
	private final String mAdKey;
	private OnDataLoadedListener mOnDataLoadedListener;

	public RalteVioView(Activity activity, String adKey, int width, int height) {
		super(activity);
		mActivity = activity;
		mAdKey = adKey;
		setLayoutParams(new FrameLayout.LayoutParams(width, height));
	}

	public void setOnDataLoadedListener(OnDataLoadedListener listener) {
		mOnDataLoadedListener = listener;
	}

	public void setOnLoadingFailedListener(final OnDataLoadingFailedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDataLoadingFailed(RalteVioView.this, new IllegalStateException("no RalteVio banner for " + mAdKey));
			}
		});
	}

	/** Opens the banner's click url in the browser. */
	public void processClickOnBanner(String url) {
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// no browser
		}
	}
}
