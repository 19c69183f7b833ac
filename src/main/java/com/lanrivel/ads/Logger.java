package com.lanrivel.ads;

import android.util.Log;

/**
 * Log output of the Lanrivel ads SDK (written for the build: the class was missing).
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
