/* Stand-in for Yandex Mobile Ads' NativeAdLoadListener (mobileads, not served): hears the outcome of a load. */
package com.yandex.mobile.ads.nativeads;

import com.yandex.mobile.ads.common.AdRequestError;

public interface NativeAdLoadListener {
    void onAdLoaded(NativeAd nativeAd);

    void onAdFailedToLoad(AdRequestError error);
}
