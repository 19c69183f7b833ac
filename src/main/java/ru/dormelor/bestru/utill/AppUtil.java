/*
 * Reads the current configuration to tell a large-or-bigger screen and landscape orientation.
 */
package ru.dormelor.bestru.utill;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen layout checks: tablet (large screen or bigger) and landscape orientation.
 */
public class AppUtil {

	public static boolean isTabletLayout(Context context) {
		// The mask keeps only the size bits of screenLayout. The size constants rise from small to
		// xlarge, so the test below also counts xlarge screens as tablets.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isLandscapeLayout(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTabletAndLandscapeLayout(Context context) {
		return isTabletLayout(context) && isLandscapeLayout(context);
	}
}
