/*
 * Builds styled Android text by appending text, resource strings, images and nested style ranges
 * to one SpannableStringBuilder. Each set method pushes a command onto a stack, stamped with the
 * current text length as its start. The matching unset method finds the newest open command of
 * that type, calls its perform with the builder, and removes it. Because of this, the order of
 * set, append and unset calls decides which text each style covers. build performs every command
 * still open, empties the stack and returns the builder itself.
 */
package anews.com.utils.span;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.text.DecimalFormat;
import java.util.Stack;

public class SpannedStringBuilder {

    /**
     * Used for string, color and drawable resource lookups and for reading the currency font from
     * assets.
     */
    private final Context mContext;

    private final SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
    /**
     * Holds style commands that are open but not yet applied. Several commands of the same type
     * may be open at once. An unset call closes only the newest of them, so same-type styles nest
     * like brackets.
     */
    private final Stack<SpanCommand> mSpanCommands = new Stack<>();

    private static final DecimalFormat HUMAN_PRICE_FORMAT = new DecimalFormat("#,###");

    public SpannedStringBuilder(Context context) {
        mContext = context;
    }

    public SpannedStringBuilder(Context context, int appearanceResId) {
        mContext = context;
        // The Appearance command opens at position 0 and stays open until unsetAppearance or
        // build. That lets it span all text appended in the meantime.
        setAppearance(appearanceResId);
    }

    //-----------------------------------------------------
    // Image goodness
    //-----------------------------------------------------
    public SpannedStringBuilder appendImage(int resourceId) {
        return appendImageStuff(new ImageSpan(mContext, resourceId));
    }

    public SpannedStringBuilder appendImage(Drawable drawable) {
        return appendImageStuff(new ImageSpan(drawable));
    }

    public SpannedStringBuilder appendImage(int resourceId, int verticalAlignment) {
        return appendImageStuff(new ImageSpan(mContext, resourceId, verticalAlignment));
    }

    public SpannedStringBuilder appendImage(Drawable drawable, int verticalAlignment) {
        return appendImageStuff(new ImageSpan(drawable, verticalAlignment));
    }

    private SpannedStringBuilder appendImageStuff(ImageSpan imageSpan) {
        // The image needs a character to sit on, so one space is appended first. The ImageSpan
        // then covers just that space: if the text is 4 characters long, it becomes 5 and the span
        // runs from 4 to 5.
        append(" ");
        // With exclusive edges, text appended right after the image is not drawn as part of it.
        mSpannableStringBuilder.setSpan(imageSpan,
                mSpannableStringBuilder.length() - 1,
                mSpannableStringBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    //-----------------------------------------------------
    // Spannity spans
    //-----------------------------------------------------
    public SpannedStringBuilder setNormal() {
        return setCommand(new SpanCommand(SpanCommand.SpanType.Normal));
    }

    public SpannedStringBuilder unsetNormal() {
        return unsetCommand(SpanCommand.SpanType.Normal);
    }

    public SpannedStringBuilder setBold() {
        return setCommand(new SpanCommand(SpanCommand.SpanType.Bold));
    }

    public SpannedStringBuilder unsetBold() {
        return unsetCommand(SpanCommand.SpanType.Bold);
    }

    public SpannedStringBuilder setItalic() {
        return setCommand(new SpanCommand(SpanCommand.SpanType.Italic));
    }

    public SpannedStringBuilder unsetItalic() {
        return unsetCommand(SpanCommand.SpanType.Italic);
    }

    public SpannedStringBuilder setAppearance(int appearanceResId) {
        return setCommand(new AppearanceSpanCommand(SpanCommand.SpanType.Appearance, mContext, appearanceResId));
    }

    public SpannedStringBuilder unsetAppearance() {
        return unsetCommand(SpanCommand.SpanType.Appearance);
    }

    public SpannedStringBuilder setBackgroundColor(int color) {
        return setCommand(new IntegerSpanCommand(SpanCommand.SpanType.BgColor, color));
    }

    public SpannedStringBuilder unsetBackgroundColor() {
        return unsetCommand(SpanCommand.SpanType.BgColor);
    }

    public SpannedStringBuilder setTextColor(int color) {
        return setCommand(new IntegerSpanCommand(SpanCommand.SpanType.TextColor, color));
    }

    public SpannedStringBuilder setTextColorRes(int colorRes) {
        // The resource is turned into a color int here, once, when the command is created.
        return setCommand(new IntegerSpanCommand(
                SpanCommand.SpanType.TextColor, mContext.getResources().getColor(colorRes)));
    }

    public SpannedStringBuilder unsetTextColor() {
        return unsetCommand(SpanCommand.SpanType.TextColor);
    }

    public SpannedStringBuilder setSub() {
        return setCommand(new SpanCommand(SpanCommand.SpanType.Subscript));
    }

    public SpannedStringBuilder unsetSub() {
        return unsetCommand(SpanCommand.SpanType.Subscript);
    }

    public SpannedStringBuilder setSup() {
        return setCommand(new SpanCommand(SpanCommand.SpanType.Superscript));
    }

    public SpannedStringBuilder unsetSup() {
        return unsetCommand(SpanCommand.SpanType.Superscript);
    }

    public SpannedStringBuilder setUnderline() {
        return setCommand(new SpanCommand(SpanCommand.SpanType.Underline));
    }

    public SpannedStringBuilder unsetUnderline() {
        return unsetCommand(SpanCommand.SpanType.Underline);
    }

    public SpannedStringBuilder setStrikethrough() {
        return setCommand(new SpanCommand(SpanCommand.SpanType.Strikethrough));
    }

    public SpannedStringBuilder unsetStrikethrough() {
        return unsetCommand(SpanCommand.SpanType.Strikethrough);
    }

    public SpannedStringBuilder setTypeface(String name, Typeface style) {
        return setCommand(new FontSpanCommand(SpanCommand.SpanType.Font, name, style));
    }

    public SpannedStringBuilder unsetTypeface() {
        return unsetCommand(SpanCommand.SpanType.Font);
    }

    public SpannedStringBuilder setRelativeTextSize(float proportion) {
        return setCommand(new FloatSpanCommand(SpanCommand.SpanType.RelativeTextSize, proportion));
    }

    public SpannedStringBuilder unsetRelativeTextSize() {
        return unsetCommand(SpanCommand.SpanType.RelativeTextSize);
    }

    public SpannedStringBuilder setTextSize(int pixels) {
        return setCommand(new IntegerSpanCommand(SpanCommand.SpanType.AbsoluteTextSize, pixels));
    }

    public SpannedStringBuilder unsetTextSize() {
        return unsetCommand(SpanCommand.SpanType.AbsoluteTextSize);
    }

    public SpannedStringBuilder setAlignment(Layout.Alignment alignment) {
        return setCommand(new AlignmentSpanCommand(SpanCommand.SpanType.Alignment, alignment));
    }

    public SpannedStringBuilder unsetAlignment() {
        return unsetCommand(SpanCommand.SpanType.Alignment);
    }

    public SpannedStringBuilder setTextScaleX(float scaleX) {
        return setCommand(new FloatSpanCommand(SpanCommand.SpanType.TextScaleX, scaleX));
    }

    public SpannedStringBuilder unsetTextScaleX() {
        return unsetCommand(SpanCommand.SpanType.TextScaleX);
    }

    public SpannedStringBuilder setLeadingMargin(int first, int rest) {
        return setCommand(new LeadingMarginSpanCommand(SpanCommand.SpanType.LeadingMargin, first, rest));
    }

    public SpannedStringBuilder unsetLeadingMargin() {
        return unsetCommand(SpanCommand.SpanType.LeadingMargin);
    }

    //-----------------------------------------------------
    // Appending de goodness
    //-----------------------------------------------------
    public SpannedStringBuilder append(char c) {
        mSpannableStringBuilder.append(c);
        return this;
    }

    public SpannedStringBuilder append(int stringResource) {
        // There is no null check here. The resolved string is appended as plain text, and any
        // style commands open at this point are still the ones that cover it.
        mSpannableStringBuilder.append(mContext.getString(stringResource));
        return this;
    }

    public SpannedStringBuilder append(int stringResource, int appearanceResId) {
        append(mContext.getString(stringResource), appearanceResId);
        return this;
    }

    public SpannedStringBuilder append(CharSequence charSequence) {
        // A null sequence is skipped without error, so no text is added. Any command opened just
        // before it then covers an empty range.
        if (charSequence != null) {
            mSpannableStringBuilder.append(charSequence);
        }
        return this;
    }

    public SpannedStringBuilder append(CharSequence charSequence, int appearanceResId) {
        // The appearance is opened at the current length and closed right after the text, so it
        // covers only this text. If another Appearance command is already open, such as one from
        // the constructor, it stays open, because the search starts at the top of the stack.
        this.setAppearance(appearanceResId);
        this.append(charSequence);
        this.unsetAppearance();
        return this;
    }

    public SpannedStringBuilder append(SpannedStringBuilder stringBuilder) {
        if (stringBuilder != null) {
            // Calling build on the other builder performs and clears its open commands. That
            // builder's styles are finished before its text is copied in.
            Spanned spanned = stringBuilder.build();
            // The copy brings that builder's text and spans across as they are now. Edits made
            // later to the other builder do not reach this one.
            mSpannableStringBuilder.append(new SpannableStringBuilder(spanned));
        }
        return this;
    }


    /**
     * Метод для добавления рублевого знака. Фонт рубля здесь другой - идет из ассета.
     */
    public SpannedStringBuilder appendCurrency(String currency) {
        // A new Typeface is created from the asset file every time this method is called.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/rouble.ttf");
        setCommand(new CurrencySpanCommand(SpanCommand.SpanType.Currency, typeface));
        // The Currency command is opened just before this text and closed just after it, so only
        // the currency text gets the asset font. If currency is null, nothing is appended and the
        // command covers zero characters.
        append(currency);
        unsetCommand(SpanCommand.SpanType.Currency);
        return this;
    }

    //-----------------------------------------------------
    // Internal apply
    //-----------------------------------------------------
    private void applyAppearance(Object parcelableSpan, int start, int end) {
        // Attaches the given span object to the start..end range with a flags value of 0.
        mSpannableStringBuilder.setSpan(
                parcelableSpan, start, end, 0);
    }

    //----------------------------------------------------
    // Command wrappers
    //----------------------------------------------------
    private SpannedStringBuilder setCommand(SpanCommand spanCommand) {
        // The start is the length at set time, so the style begins with the next appended
        // character. For example, after "Hello" the command starts at 5, and text appended from
        // then on falls inside it.
        spanCommand.setStartPosition(mSpannableStringBuilder.length());
        mSpanCommands.push(spanCommand);
        return this;
    }

    private SpannedStringBuilder unsetCommand(SpanCommand.SpanType spanType) {
        // The scan runs from the top of the stack. It closes the most recently set open command
        // of this type. Only the first match is applied and removed. If none is open, nothing
        // happens.
        int count = mSpanCommands.size();
        for (int i = count - 1; i >= 0; --i) {
            SpanCommand spanCommand = mSpanCommands.get(i);
            if (spanCommand.mSpanType == spanType) {
                // The command is handed the whole builder and applies itself there, from its
                // recorded start. It is removed from the stack right after, so a later build does
                // not apply it a second time.
                spanCommand.perform(mSpannableStringBuilder);
                mSpanCommands.remove(i);
                break;
            }
        }
        return this;
    }

    //----------------------------------------------------
    // Clearing and building
    //----------------------------------------------------
    public void clear() {
        // Only the text is cleared. Open commands stay on the stack and now start at 0.
        mSpannableStringBuilder.clear();
        for (SpanCommand spanCommand : mSpanCommands) {
            spanCommand.setStartPosition(0);
        }
    }

    public Spanned build() {
        // The stack is walked from its oldest command to its newest. Each open command is applied
        // here, which closes styles the caller never unset.
        for (SpanCommand spanCommand : mSpanCommands) {
            spanCommand.perform(mSpannableStringBuilder);
        }
        // The stack is emptied so that a second build does not perform these commands again.
        mSpanCommands.clear();
        // The live internal builder is returned, not a copy. Appending to this
        // SpannedStringBuilder later also changes the Spanned the caller already holds.
        return mSpannableStringBuilder;
    }
}
