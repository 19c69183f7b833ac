/*
 * Holds the paragraph alignment that the Alignment span type reads to build an
 * AlignmentSpan.Standard.
 */
package anews.com.utils.span;

import android.text.Layout;

public class AlignmentSpanCommand extends SpanCommand {
    public Layout.Alignment alignment;

    public AlignmentSpanCommand(SpanType spanType, Layout.Alignment alignment) {
        super(spanType);
        this.alignment = alignment;
    }
}
