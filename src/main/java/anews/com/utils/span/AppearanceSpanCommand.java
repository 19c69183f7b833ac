/*
 * Holds the context and text-appearance style resource that the Appearance span type passes into a
 * TextAppearanceSpan.
 */
package anews.com.utils.span;

import android.content.Context;

public class AppearanceSpanCommand extends SpanCommand {
    public int appearance;
    public Context context;

    public AppearanceSpanCommand(SpanType spanType, Context context, int appearance) {
        super(spanType);
        this.context = context;
        this.appearance = appearance;
    }
}
