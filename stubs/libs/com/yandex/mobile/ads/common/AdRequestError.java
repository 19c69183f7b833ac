/* Stand-in for Yandex Mobile Ads' AdRequestError (com.yandex.android:mobileads, not served): why no ad was loaded. */
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final String mDescription;

    public AdRequestError(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mDescription;
    }
}
