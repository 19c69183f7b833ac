/*
 * Treats an ad as valid only if it has data and was shown under 20 seconds ago.
 */
package anews.com.utils;

import anews.com.model.ads.dto.AdsDataWrapper;

public class Ads {

    public static boolean isValidAds(AdsDataWrapper adsDataWrapper) {
        return adsDataWrapper.getAdData() != null && ((System.currentTimeMillis() - adsDataWrapper.getShowedTime()) < 20000L);
    }
}
