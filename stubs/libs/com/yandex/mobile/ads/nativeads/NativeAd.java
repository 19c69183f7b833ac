/* Stand-in for Yandex Mobile Ads' NativeAd (mobileads, not served): a loaded ad; none is ever loaded here. */
package com.yandex.mobile.ads.nativeads;

public interface NativeAd {
}
