/*
 * Holds the first-line and following-line indents, in pixels, that the LeadingMargin span type
 * passes to LeadingMarginSpan.Standard.
 */
package anews.com.utils.span;

public class LeadingMarginSpanCommand extends SpanCommand {
    public int first;
    public int rest;

    public LeadingMarginSpanCommand(SpanType spanType, int first, int rest) {
        super(spanType);
        this.first = first;
        this.rest = rest;
    }
}
