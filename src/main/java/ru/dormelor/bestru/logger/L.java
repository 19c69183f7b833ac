/*
 * Thin wrapper over android.util.Log under one tag. The static d and e methods log right away. An
 * instance keeps start times by key, and end logs the elapsed milliseconds prefixed with its LB's
 * symbol. start must come before end for the same key, because an end without a start logs
 * nothing.
 */
package ru.dormelor.bestru.logger;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug log of the app: static d/e lines, and per instance the time between start(key) and end(key).
 */
public class L {

	private static final String TAG = "bestru";

	private final LB mLogBuilder;
	private final Map<String, Long> mStarts = new HashMap<String, Long>();

	public L() {
		this(getDefaultLogBuilder());
	}

	public L(LB logBuilder) {
		mLogBuilder = logBuilder;
	}

	public static LB getDefaultLogBuilder() {
		return new LB();
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(Throwable e) {
		// String.valueOf turns a null message into the text "null".
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public void start(String key) {
		// elapsedRealtime is monotonic, so changes to the wall clock do not skew the measured
		// time.
		mStarts.put(key, SystemClock.elapsedRealtime());
	}

	public void end(String key) {
		// Removing the key means a second end for it logs nothing until start runs again.
		Long start = mStarts.remove(key);
		if (start != null) {
			Log.d(TAG, mLogBuilder.mLogSymbol + key + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}
}
