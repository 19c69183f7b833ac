package ru.raltevio.android;

/**
 * Hears whether a banner image loaded (written for the build: the class was missing).
 */
interface RalteVioImageListener {
	void onImageLoaded();

	void onImageLoadingFailed();
}
