package anews.com.utils;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.App;
import anews.com.model.preferences.dto.AnnounceStyleType;
import anews.com.preferences.ProfilePreferences;

/**
 * Sizes of the announce cards (from the screen width and the announce style) and the reading
 * settings of the settings screen (default preferences: show images, mark read news, font size).
 */
public class StaticUIHelper {

    public static final String PREF_SHOW_IMAGES = "show_images";
    public static final String PREF_MARK_READ_NEWS = "mark_read_news";
    /**
     * Text size step: "0" small, "1" normal, "2" enlarged, "3" maximum.
     */
    public static final String PREF_FONT_SIZE = "font_size";

    private static final int FONT_NORMAL = 1;
    private static final float FONT_STEP_SP = 2f;
    private static final int CARD_MARGIN_DP = 8;
    private static final int SOURCE_ROW_DP = 32;

    public static boolean isNeedShowImages() {
        return getPreferences().getBoolean(PREF_SHOW_IMAGES, true)
                && ProfilePreferences.getInstance().getStyleAnnounce() != AnnounceStyleType.TWO_CARD_WITHOUT_IMAGE;
    }

    public static boolean isNeedMarkPosts() {
        return getPreferences().getBoolean(PREF_MARK_READ_NEWS, true);
    }

    /**
     * @return the offset, in pixels, that the chosen font size adds to the base text sizes
     */
    public static float getTextSizePx() {
        int step;
        try {
            step = Integer.parseInt(getPreferences().getString(PREF_FONT_SIZE, String.valueOf(FONT_NORMAL)));
        } catch (NumberFormatException e) {
            step = FONT_NORMAL;
        }
        return (step - FONT_NORMAL) * FONT_STEP_SP * App.getInstance().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Dims the image of a read post.
     */
    public static ColorFilter getColorFilterForMarkPosts() {
        return new PorterDuffColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A square card, two of them across the screen.
     */
    public static RelativeLayout.LayoutParams getAnnounceRelativeParams() {
        int margin = AppUtils.dpToPx(CARD_MARGIN_DP);
        int width = (App.getInstance().getScreenWidth() - 3 * margin) / 2;
        return new RelativeLayout.LayoutParams(width, width);
    }

    /**
     * A card across the screen, as high as the two-card one.
     */
    public static ViewGroup.LayoutParams getAnnounceRelativeParamsForOneCards() {
        int margin = AppUtils.dpToPx(CARD_MARGIN_DP);
        return new RelativeLayout.LayoutParams(App.getInstance().getScreenWidth() - 2 * margin, getAnnounceRelativeParams().height);
    }

    public static ViewGroup.LayoutParams getAnnounceRelativeParamsByStyle() {
        if (ProfilePreferences.getInstance().getStyleAnnounce() == AnnounceStyleType.ONE_CARD_LARGE_IMAGE) {
            return getAnnounceRelativeParamsForOneCards();
        }
        return getAnnounceRelativeParams();
    }

    /**
     * Lines of title that fit a text-only card above the source row.
     */
    public static int getAnnounceLinesCount(TextView textViewAnnounceTitle) {
        return linesFor(getAnnounceRelativeParams().height, textViewAnnounceTitle);
    }

    /**
     * Lines of title that fit under the half-height image of the small-image style.
     */
    public static int getAnnounceStyleLinesCount(TextView textViewAnnounceTitle) {
        return linesFor(getAnnounceRelativeParams().height / 2, textViewAnnounceTitle);
    }

    private static int linesFor(int height, TextView textView) {
        int lineHeight = textView.getLineHeight();
        if (lineHeight <= 0) {
            return 1;
        }
        return Math.max(1, (height - AppUtils.dpToPx(SOURCE_ROW_DP)) / lineHeight);
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }
}
