/*
 * Lists the onboarding cards, each holding the string resources for its header and description and
 * the drawable for its picture.
 */
package anews.com.model.announce.dto;

import anews.com.R;

/**
 * The onboarding cards of the announce list, in card order; the last one asks for feedback.
 */
public enum OnBoardingType {
    ANNOUNCE_STYLE_SETTINGS_CARD(R.string.str_onboarding_app_heder_title_01, R.string.str_onboarding_app_description_title_01, R.drawable.ic_onboarding_1),
    EVENTS_CARD(R.string.str_onboarding_app_heder_title_02, R.string.str_onboarding_app_description_title_02, R.drawable.ic_onboarding_2),
    CATALOG_CARD(R.string.str_onboarding_app_heder_title_03, R.string.str_onboarding_app_description_title_03, R.drawable.ic_onboarding_3),
    FEED_BACK_CARD(R.string.str_onboarding_app_heder_title_04, R.string.str_onboarding_app_description_title_04, R.drawable.ic_onboarding_4);

    /**
     * These are Android resource ids, not text or images; resolve them through a Context or its
     * Resources before showing them.
     */
    private final int headerTitleResId;
    private final int descriptionResId;
    private final int drawableResId;

    OnBoardingType(int headerTitleResId, int descriptionResId, int drawableResId) {
        this.headerTitleResId = headerTitleResId;
        this.descriptionResId = descriptionResId;
        this.drawableResId = drawableResId;
    }

    public int getHeaderTitleResId() {
        return headerTitleResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public int getDrawableResId() {
        return drawableResId;
    }
}
