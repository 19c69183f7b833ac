package com.lanrivel.ads;

/**
 * Callbacks from LanrivelLayout are posted to the main thread.
 */
public interface IAdsLanrivelCallback {

    void onAdsLoadingError(final int code, final String message);
    void onAdsLoadingOk();

}
