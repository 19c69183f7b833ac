/*
 * Static wrappers over android.util.Log for errors and warnings. The three-argument overloads
 * attach the throwable's stack trace only while VERBOSE is set, and otherwise log just the
 * message.
 */
package ru.dormelor.bestru.utill;

import android.util.Log;

public class Logger {

    private static final String STR_VERBOSE = "VERBOSE";
	private static final String STR_FORMAT_VERBOSE = "[%s] %s";
	/**
	 * Private and not final, but nothing in this class changes it, so the three-argument overloads
	 * always pass the throwable on.
	 */
	private static boolean VERBOSE = true;

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logError(String tag, Throwable msg) {
		Log.e(tag, msg.getMessage(), msg);
	}

	public static void logError(String tag, String msg, Throwable thr) {
		if (VERBOSE)
			Log.e(tag, msg, thr);
		else
			Log.e(tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void logWarning(String tag, Throwable msg) {
		Log.w(tag, msg);
	}

	public static void logWarning(String tag, String msg, Throwable thr) {
		if (VERBOSE)
			Log.w(tag, msg, thr);
		else
			Log.w(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
	}

	public static void logInfo(String tag, String msg) {
	}
	
	public static void logVerbose(String tag, String msg) {
	}
}
