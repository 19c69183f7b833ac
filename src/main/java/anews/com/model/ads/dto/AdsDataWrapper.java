/*
 * Pairs a native ad with a long time value; both are fixed at construction and only read
 * afterwards.
 */
package anews.com.model.ads.dto;

import com.yandex.mobile.ads.nativeads.NativeAd;

public class AdsDataWrapper {
    private long showedTime;
    private NativeAd adData;

    public AdsDataWrapper(long showedTime, NativeAd adData) {
        this.showedTime = showedTime;
        this.adData = adData;
    }

    public long getShowedTime() {
        return showedTime;
    }

    public NativeAd getAdData() {
        return adData;
    }
}
