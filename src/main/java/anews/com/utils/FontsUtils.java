package anews.com.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Typefaces of the announce cards, one per style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC),
 * made once and kept.
 */
public class FontsUtils {

    private static final SparseArray<Typeface> sTypefaces = new SparseArray<>();

    public static Typeface getTypeFace(Context context, int style) {
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(style);
            if (typeface == null) {
                typeface = Typeface.create(Typeface.SANS_SERIF, style);
                sTypefaces.put(style, typeface);
            }
            return typeface;
        }
    }
}
