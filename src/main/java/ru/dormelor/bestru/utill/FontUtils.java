package ru.dormelor.bestru.utill;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts.
 */
public class FontUtils {

	/** Roboto: the system's sans-serif font. */
	public static Typeface getRobotoFont(Context context) {
		return Typeface.create("sans-serif", Typeface.NORMAL);
	}
}
