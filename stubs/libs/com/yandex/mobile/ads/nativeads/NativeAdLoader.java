/*
 * Stand-in for Yandex Mobile Ads' NativeAdLoader (mobileads, not served): loads no ad; each load
 * reports failure to the listener on the main thread.
 */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestError;

public class NativeAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NativeAdLoadListener mListener;

    public NativeAdLoader(Context context) {
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd(final NativeAdRequestConfiguration configuration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailedToLoad(new AdRequestError("No ad for " + configuration.getAdUnitId()
                            + ": Yandex Mobile Ads is not available"));
                }
            }
        });
    }
}
