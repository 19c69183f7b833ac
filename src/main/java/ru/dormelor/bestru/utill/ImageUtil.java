/*
 * Makes a desaturated ARGB_8888 copy of a bitmap by drawing it through a colour-matrix filter.
 */
package ru.dormelor.bestru.utill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

	/** A grey copy of the bitmap (read announces show grey pictures). */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns each pixel into a grey of its own brightness and leaves alpha as it
		// is.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		// The source is drawn at (0, 0) onto a bitmap of the same size, so the source bitmap
		// itself is left unchanged.
		new Canvas(grayscale).drawBitmap(bitmap, 0, 0, paint);
		return grayscale;
	}
}
