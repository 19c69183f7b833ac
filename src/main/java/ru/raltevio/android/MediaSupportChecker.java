/*
 * Determines whether the device can play Flash and animated GIFs, and keeps the results in static
 * state that the is* queries read. beginChecking settles the cheap cases at once from the API
 * level and an emulator test. Otherwise it loads a tiny script into a hidden WebView, and the
 * script reports through a JavaScript bridge whether the Flash MIME type is registered. That
 * answer travels through a Handler to onSupportChecked, which records it, destroys the WebView and
 * notifies AdManager.
 */
package ru.raltevio.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

class MediaSupportChecker {
	private static final boolean LOCAL_LOGV = false;
	
	
	/**
	 * The constants cross the JavaScript bridge as ordinals, so reordering them changes what
	 * handleMessage decodes.
	 */
	public enum SupportState {
		UNCHECKED, CHECKING, ABSENT, PRESENT;
	}
	
	private static final String SUPPORT_STATE_TAG = "MediaSupportChecker.SUPPORT_STATE_TAG";
	private static final String TAG = "FlashSupportChecker";
	/**
	 * Becomes true once a result is recorded, and beginChecking never sets it back to false.
	 */
	private static boolean isChecked = false;
	private static WebView flashCheckWebView;
	private static SupportState flashPluginState  = SupportState.UNCHECKED;
	private static SupportState gifAnimationSupport = SupportState.UNCHECKED;

	/**
	 * Created on the thread that calls beginChecking, so handleMessage runs on that thread rather
	 * than on the thread that invokes the JavaScript interface.
	 */
	private static Handler handler;

	/**
	 * Returns true only when the result was decided synchronously. False means a WebView check was
	 * started or one is already running, and completion is then signalled through
	 * AdManager.onMediaCheckFinished.
	 */
	@SuppressLint("NewApi")
	public static boolean beginChecking(Context context) {
		boolean triggerCheckFinished = false;
		
		if (flashPluginState != SupportState.CHECKING) {
			flashPluginState = SupportState.CHECKING;
			if (getSDKInt() < 8) {
				// No Flash on OS version less than 2.2, checking is not needed
				flashPluginState = SupportState.ABSENT;
				gifAnimationSupport = SupportState.ABSENT;
				isChecked = true;
				triggerCheckFinished = true;				
			} else {
				gifAnimationSupport = SupportState.PRESENT;
				if (AdManager.isEmulator()) {
					// Flash is not supported in the Emulator environment
					flashPluginState = SupportState.ABSENT;
					isChecked = true;
					triggerCheckFinished = true;
				} else {
					// Doing real check
					handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// A missing key yields 0, which decodes as UNCHECKED.
							int state = msg.getData().getInt(SUPPORT_STATE_TAG, 0);
							onSupportChecked(SupportState.values()[state]);
						}
					};
					flashCheckWebView = new WebView(context);
					flashCheckWebView.getSettings().setJavaScriptEnabled(true);
					flashCheckWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
					flashCheckWebView.addJavascriptInterface(new JScriptInterface(), "flash_check" );
					flashCheckWebView.loadData(checkFlashJavascript, "text/html", "UTF-8"); // Here the check is done!
				}
			}
		}		
		return triggerCheckFinished;
	}

	private static int getSDKInt() {
		// Parses the string form of the API level, so "8" gives 8.
		return Integer.valueOf(Build.VERSION.SDK);
	}

	private static void onSupportChecked(SupportState newPluginState) {
		flashPluginState = newPluginState;
		isChecked = true;
		if (flashCheckWebView != null) {
			flashCheckWebView.destroy();
			flashCheckWebView = null;
		}
		AdManager.onMediaCheckFinished();
	}

	public static boolean isCheckFinished() {
		return isChecked;
	}
	
	public static boolean isFlashSupported() {
		return SupportState.PRESENT.equals(flashPluginState);
	}

	public static boolean isGifAnimationSupported() {
		return SupportState.PRESENT.equals(gifAnimationSupport);
	}

	/**
	 * The page calls flashPresent or flashAbsent, depending on whether the browser lists the Flash
	 * MIME type. The window property must match the "flash_check" name used in
	 * addJavascriptInterface.
	 */
	private static final String checkFlashJavascript = "<script language='javascript'>"
			+ "if(navigator.mimeTypes[\"application/x-shockwave-flash\"]){window.flash_check.flashPresent();} else {window.flash_check.flashAbsent();}" 
			+ "</script>";
	
	private static class JScriptInterface {

		@JavascriptInterface
		public void flashPresent() {
			sendMessage(SupportState.PRESENT);
		}

		@JavascriptInterface
		public void flashAbsent() {
			sendMessage(SupportState.ABSENT);			
		}
		/**
		 * Packs the state's ordinal into a Bundle and posts it to the static handler, which
		 * beginChecking must have created first.
		 */
		private void sendMessage(SupportState state) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt(SUPPORT_STATE_TAG, state.ordinal());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
