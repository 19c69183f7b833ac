package ru.raltevio.android;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A Raltevio banner of the given size for an ad key. There is no ad source here: once the view
 * is shown it reports that loading failed (its owner then hides the banner's place), so it never
 * shows an ad.
 */
public class RalteVioView extends FrameLayout {

    /** Told when the banner's data arrived; returns whether it handled the event itself. */
    public interface OnDataLoadedListener {
        boolean onDataLoaded(RalteVioView view);
    }

    /** Told when the banner could not be loaded. */
    public interface OnDataLoadingFailedListener {
        boolean onDataLoadingFailed(RalteVioView view, Throwable t);
    }

    private final String mAdKey;
    private OnDataLoadedListener mOnDataLoadedListener;
    private OnDataLoadingFailedListener mOnLoadingFailedListener;

    public RalteVioView(Activity activity, String adKey, int width, int height) {
        super(activity);
        mAdKey = adKey;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public void setOnDataLoadedListener(OnDataLoadedListener listener) {
        mOnDataLoadedListener = listener;
    }

    public void setOnLoadingFailedListener(OnDataLoadingFailedListener listener) {
        mOnLoadingFailedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnLoadingFailedListener != null) {
                    mOnLoadingFailedListener.onDataLoadingFailed(RalteVioView.this,
                            new IllegalStateException("no ad source for " + mAdKey));
                }
            }
        });
    }
}
