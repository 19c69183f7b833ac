/* Stand-in for Yandex Mobile Ads' NativeAdRequestConfiguration (mobileads, not served): the ad unit to ask for. */
package com.yandex.mobile.ads.nativeads;

public class NativeAdRequestConfiguration {
    private final String mAdUnitId;

    private NativeAdRequestConfiguration(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public static class Builder {
        private final String mAdUnitId;

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration(mAdUnitId);
        }
    }
}
