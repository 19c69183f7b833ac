/*
 * Supplies the typeface for the Currency span type; a null typeface makes that type produce no
 * span.
 */
package anews.com.utils.span;

import android.graphics.Typeface;

public class CurrencySpanCommand extends SpanCommand {
    public Typeface currency;

    public CurrencySpanCommand(SpanType spanType, Typeface currency) {
        super(spanType);
        this.currency = currency;
    }
}
