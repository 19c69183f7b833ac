/*
 * Holds the float factor read by the RelativeTextSize and TextScaleX span types.
 */
package anews.com.utils.span;

public class FloatSpanCommand extends SpanCommand {
    public float value;

    public FloatSpanCommand(SpanType spanType, float value) {
        super(spanType);
        this.value = value;
    }
}
