package anews.com.model.preferences.dto;

/**
 * How the announce cards are drawn (the settings' announce style list).
 */
public enum AnnounceStyleType {
    ONE_CARD_LARGE_IMAGE,
    TWO_CARD_LARGE_IMAGE,
    TWO_CARD_SMALL_IMAGE,
    TWO_CARD_WITHOUT_IMAGE
}
