package ru.dormelor.bestru.utill;

import android.content.Context;

import org.json.JSONException;

/**
 * The ad placement keys of each category. No ad source is known to the app, so there are no keys
 * and no ad is shown (the callers show a banner only when keys are given).
 */
public class Ads {

	private static Ads sInstance;

	/** The keys of the four banner sizes. */
	public static class AdsKeys {
		public String mAdsKey320x50;
		public String mAdsKey728x90;
		public String mAdsKey320x250;
		public String mAdsKey728x240;
	}

	public static synchronized Ads getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Ads();
		}
		return sInstance;
	}

	/** Loads nothing: no ad source. */
	public void loadFromInternet() {
	}

	/** The keys for the category: none. */
	public AdsKeys getKeys(Integer categoryId) throws JSONException {
		return null;
	}
}
