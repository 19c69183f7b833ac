package ru.raltevio.android;

import android.os.Build;

/**
 * The RalteVio SDK's shared state (written for the build: the class was missing). No ad server
 * is part of this build, so no ad waits for the media check.
 */
class AdManager {

	static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
	}

	static void onMediaCheckFinished() {
	}
}
