/*
 * Records one pending text style and, once its text has been appended, attaches the matching
 * Android span to a SpannableStringBuilder. A command is created with a SpanType, given its start
 * offset through setStartPosition, and finished by perform. perform asks the type for a new span
 * object and covers everything from that offset to the builder's current end. Each SpanType
 * constant reads the fields of one specific subclass, so the command must be that subclass or the
 * cast in getSpan throws ClassCastException. Types without parameters, such as Bold or Underline,
 * work with a plain SpanCommand.
 */
package anews.com.utils.span;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

public class SpanCommand {

    /**
     * Each call to getSpan constructs a fresh span object, so performing the same command twice
     * yields two independent spans rather than one shared instance.
     */
    public enum SpanType {
        /**
         * Normal, Bold and Italic ignore the command's fields and differ only in the Typeface
         * style constant passed to StyleSpan.
         */
        Normal {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                return new StyleSpan(android.graphics.Typeface.NORMAL);
            }
        },
        Bold {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                return new StyleSpan(android.graphics.Typeface.BOLD);
            }
        },
        Italic {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                return new StyleSpan(android.graphics.Typeface.ITALIC);
            }
        },
        Appearance {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                // Needs an AppearanceSpanCommand; the context is required to resolve the
                // appearance style resource into text attributes.
                AppearanceSpanCommand appearanceSpanCommand = (AppearanceSpanCommand) spanCommand;
                return new TextAppearanceSpan(appearanceSpanCommand.context, appearanceSpanCommand.appearance);
            }
        },
        BgColor {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                // BgColor and TextColor both treat IntegerSpanCommand.value as a packed ARGB color
                // int.
                IntegerSpanCommand integerSpanCommand = (IntegerSpanCommand) spanCommand;
                return new BackgroundColorSpan(integerSpanCommand.value);
            }
        },
        TextColor {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                IntegerSpanCommand integerSpanCommand = (IntegerSpanCommand) spanCommand;
                return new ForegroundColorSpan(integerSpanCommand.value);
            }
        },
        /**
         * Subscript, Superscript, Underline and Strikethrough carry no parameters, so any
         * SpanCommand instance works for them.
         */
        Subscript {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                return new SubscriptSpan();
            }
        },
        Superscript {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                return new SuperscriptSpan();
            }
        },
        Underline {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                return new UnderlineSpan();
            }
        },
        Strikethrough {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                return new StrikethroughSpan();
            }
        },
        Font {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                FontSpanCommand fontSpanCommand = (FontSpanCommand) spanCommand;
                // With no typeface only the family name is used; when one is given, both the
                // family and the typeface are handed to CustomTypefaceSpan.
                if (fontSpanCommand.typeface == null) {
                    return new TypefaceSpan(fontSpanCommand.family);
                } else {
                    return new CustomTypefaceSpan(fontSpanCommand.family, fontSpanCommand.typeface);
                }
            }
        },
        RelativeTextSize {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                // The value multiplies the surrounding text size, e.g. 1.5 makes the covered text
                // half again as large, and 0.5 halves it.
                FloatSpanCommand floatSpanCommand = (FloatSpanCommand) spanCommand;
                return new RelativeSizeSpan(floatSpanCommand.value);
            }
        },
        AbsoluteTextSize {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                IntegerSpanCommand integerSpanCommand = (IntegerSpanCommand) spanCommand;
                // The true flag marks the size as density-independent pixels, so a value of 16 is
                // scaled by screen density rather than used as raw pixels.
                return new AbsoluteSizeSpan(integerSpanCommand.value, true);
            }
        },
        TextScaleX {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                // Scales only the horizontal width of glyphs, e.g. 0.5 draws characters at half
                // width while keeping their height.
                FloatSpanCommand floatSpanCommand = (FloatSpanCommand) spanCommand;
                return new ScaleXSpan(floatSpanCommand.value);
            }
        },
        LeadingMargin {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                LeadingMarginSpanCommand leadingMarginSpanCommand = (LeadingMarginSpanCommand) spanCommand;
                // first indents the opening line of each covered paragraph and rest indents every
                // following line.
                return new LeadingMarginSpan.Standard(leadingMarginSpanCommand.first, leadingMarginSpanCommand.rest);
            }
        },
        Alignment {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                AlignmentSpanCommand alignmentSpanCommand = (AlignmentSpanCommand) spanCommand;
                // Alignment applies to whole paragraphs, so the covered range should line up with
                // paragraph boundaries.
                return new AlignmentSpan.Standard(alignmentSpanCommand.alignment);
            }
        },
        Currency {
            @Override
            protected Object getSpan(SpanCommand spanCommand) {
                CurrencySpanCommand currencySpanCommand = (CurrencySpanCommand) spanCommand;
                // When no currency typeface is set, no span object is produced and null is what
                // perform then passes to setSpan.
                if (currencySpanCommand.currency == null) {
                    return null;
                }
                // The family name is fixed to serif here; the actual glyphs come from the
                // command's typeface.
                return new CustomTypefaceSpan("serif", currencySpanCommand.currency);
            }
        };

        /**
         * Abstract, so every constant must supply its own construction; a new constant will not
         * compile without an override.
         */
        protected abstract Object getSpan(SpanCommand spanCommand);
    }

    /**
     * Chooses which span perform builds; it must match the concrete subclass of this command.
     */
    public SpanType mSpanType;
    /**
     * Defaults to 0, so a command performed without setStartPosition styles everything from the
     * start of the builder.
     */
    protected int mStartPosition;

    public SpanCommand(SpanType cmdType) {
        mSpanType = cmdType;
    }

    /**
     * Call with the builder's length at the moment the styled text begins, before that text is
     * appended.
     */
    public void setStartPosition(int startPosition) {
        mStartPosition = startPosition;
    }

    /**
     * The end is sb.length() at call time, so this must run after the styled text is appended:
     * start 5 with length 12 covers offsets 5 through 11. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * later inserted at either edge unstyled, and package-private access limits callers to this
     * package.
     */
    void perform(SpannableStringBuilder sb) {
        sb.setSpan(
                mSpanType.getSpan(this),
                mStartPosition,
                sb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
