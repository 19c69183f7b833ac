/*
 * Converts sizes given in dp or another TypedValue unit into pixels, and reads the display's width
 * and height in pixels.
 */
package ru.dormelor.bestru.utill;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Display sizes and unit conversion.
 */
public class ViewUtil {

	public static int convertDpToPixel(Context context, float dp) {
		// The result is rounded to the nearest pixel. At density 1.5, 10 dp gives 15 px, and 3 dp
		// gives 4.5, which rounds to 5.
		return Math.round(getPixels(TypedValue.COMPLEX_UNIT_DIP, dp));
	}

	/** The value in the unit (TypedValue.COMPLEX_UNIT_*) converted to pixels. */
	public static float getPixels(int unit, float size) {
		// The metrics come from the system Resources rather than from a Context.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return TypedValue.applyDimension(unit, size, metrics);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
