/*
 * Holds the int read as a color by BgColor and TextColor, and as a dip size by AbsoluteTextSize.
 */
package anews.com.utils.span;

public class IntegerSpanCommand extends SpanCommand {
    public int value;

    public IntegerSpanCommand(SpanType spanType, int value) {
        super(spanType);
        this.value = value;
    }
}
