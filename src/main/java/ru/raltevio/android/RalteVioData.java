/*
 * Holds the values of one banner that the ad XML describes, filled in through the setters. Each
 * URL setter builds a java.net.URI only to check the syntax. A malformed value throws
 * URISyntaxException and leaves the field as it was. A null value throws NullPointerException from
 * the URI constructor. The remaining setters store text and sizes as given. hasEnoughData decides
 * whether the banner can be shown.
 */
package ru.raltevio.android;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * One banner as the RalteVio ad XML describes it (written for the build: the class was missing).
 * An address that is not a valid URI is refused with URISyntaxException.
 */
class RalteVioData {
	/**
	 * Set when the XML says no banner is served. It is read back through isNoBanner.
	 */
	private boolean mNoBanner;
	private String mFlashBannerUrl;
	private String mAnimatedBannerUrl;
	private String mStaticBannerUrl;
	private String mExpFlashBannerUrl;
	private String mExpAnimatedBannerUrl;
	private String mExpStaticBannerUrl;
	private String mClickUrl;
	private String mLoadControlUrl;
	private String mExpandControlUrl;
	private String mCloseControlUrl;
	/**
	 * Kept as raw text, with no parsing or range check.
	 */
	private String mTimeout;
	private String mTimerText;
	private String mBkgColor;
	private String mTextColor;
	private String mHtmlResource;
	/**
	 * Boxed, so a size that was never set stays null instead of 0.
	 */
	private Integer mFSBannerWidth;
	private Integer mFSBannerHeight;

	void setNoBanner(boolean value) {
		mNoBanner = value;
	}

	void setFlashBannerUrl(String value) throws URISyntaxException {
		// The URI is built only for its check and is then discarded. Only the string is kept.
		new URI(value);
		mFlashBannerUrl = value;
	}

	void setAnimatedBannerUrl(String value) throws URISyntaxException {
		new URI(value);
		mAnimatedBannerUrl = value;
	}

	void setStaticBannerUrl(String value) throws URISyntaxException {
		new URI(value);
		mStaticBannerUrl = value;
	}

	void setExpFlashBannerUrl(String value) throws URISyntaxException {
		new URI(value);
		mExpFlashBannerUrl = value;
	}

	void setExpAnimatedBannerUrl(String value) throws URISyntaxException {
		new URI(value);
		mExpAnimatedBannerUrl = value;
	}

	void setExpStaticBannerUrl(String value) throws URISyntaxException {
		new URI(value);
		mExpStaticBannerUrl = value;
	}

	void setClickUrl(String value) throws URISyntaxException {
		new URI(value);
		mClickUrl = value;
	}

	void setLoadControlUrl(String value) throws URISyntaxException {
		new URI(value);
		mLoadControlUrl = value;
	}

	void setExpandControlUrl(String value) throws URISyntaxException {
		new URI(value);
		mExpandControlUrl = value;
	}

	void setCloseControlUrl(String value) throws URISyntaxException {
		new URI(value);
		mCloseControlUrl = value;
	}

	/**
	 * Stored without validation, unlike the URL setters.
	 */
	void setTimeout(String value) {
		mTimeout = value;
	}

	void setTimerText(String value) {
		mTimerText = value;
	}

	void setBkgColor(String value) {
		mBkgColor = value;
	}

	void setTextColor(String value) {
		mTextColor = value;
	}

	void setHtmlResource(String value) {
		mHtmlResource = value;
	}

	void setFSBannerWidth(Integer value) {
		mFSBannerWidth = value;
	}

	void setFSBannerHeight(Integer value) {
		mFSBannerHeight = value;
	}

	boolean isNoBanner() {
		return mNoBanner;
	}

	/**
	 * A banner can be shown when it has an image (static, animated or flash) or an HTML resource.
	 */
	boolean hasEnoughData() {
		// TextUtils.isEmpty treats null and empty text alike. The expanded-banner URLs and the
		// click URL do not count, so a banner with only those URLs returns false.
		return !TextUtils.isEmpty(mStaticBannerUrl) || !TextUtils.isEmpty(mAnimatedBannerUrl)
				|| !TextUtils.isEmpty(mFlashBannerUrl) || !TextUtils.isEmpty(mHtmlResource);
	}
}
