package ru.raltevio.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

/**
 * A RalteVio banner of a given size (written for the build: the class was missing). No RalteVio
 * ad server is part of this build: the view loads no ad and reports the failure to its listener.
 */
public class RalteVioView extends FrameLayout {

	public interface OnDataLoadedListener {
		boolean onDataLoaded(RalteVioView view);
	}

	public interface OnDataLoadingFailedListener {
		boolean onDataLoadingFailed(RalteVioView view, Throwable t);
	}

	private final Activity mActivity;
	private OnDataLoadedListener mOnDataLoadedListener;
	private OnDataLoadingFailedListener mOnLoadingFailedListener;

	public RalteVioView(Activity activity, String key, int width, int height) {
		super(activity);
		mActivity = activity;
		setLayoutParams(new LayoutParams(width, height));
		// reported once the caller has set its listeners
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mOnLoadingFailedListener != null) {
					mOnLoadingFailedListener.onDataLoadingFailed(RalteVioView.this,
							new IllegalStateException("no RalteVio ad"));
				}
			}
		});
	}

	public void setOnDataLoadedListener(OnDataLoadedListener listener) {
		mOnDataLoadedListener = listener;
	}

	public void setOnLoadingFailedListener(OnDataLoadingFailedListener listener) {
		mOnLoadingFailedListener = listener;
	}

	/**
	 * Opens the address a click on the banner leads to.
	 */
	void processClickOnBanner(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// nothing can open it
		}
	}
}
