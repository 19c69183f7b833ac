/*
 * Holds the family name and optional typeface for the Font span type; a null typeface falls back
 * to a family-only TypefaceSpan.
 */
package anews.com.utils.span;

import android.graphics.Typeface;

public class FontSpanCommand extends SpanCommand {
    public String family;
    public Typeface typeface;

    public FontSpanCommand(SpanType spanType, String family, Typeface typeface) {
        super(spanType);
        this.family = family;
        this.typeface = typeface;
    }
}
