package ru.dormelor.bestru.utill;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copies of pictures (the backgrounds of the full news list).
 */
public class Blur {

	/**
	 * A copy of the bitmap blurred with the given radius (a box blur, across then down).
	 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] buffer = new int[w * h];
		boxBlur(pixels, buffer, w, h, radius, 1, w);
		boxBlur(buffer, pixels, h, w, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours within the radius along one direction: lines of
	 * "length" pixels "step" apart, "count" lines "lineStep" apart.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int count, int radius, int step, int lineStep) {
		for (int line = 0; line < count; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[start + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
