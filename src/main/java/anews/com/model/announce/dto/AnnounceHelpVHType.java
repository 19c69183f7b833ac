package anews.com.model.announce.dto;

/**
 * Actions of the help and onboarding cards of the announce list.
 */
public enum AnnounceHelpVHType {
    SHOW_CATALOG,
    OPEN_GOOGLE_PLAY,
    RATE_REMIND_LATER,
    SHOW_SETTINGS_ANNOUNCE_STYLE,
    SHOW_EVENTS,
    SHOW_CATALOG_FOR_ON_BOARDING,
    CLOSE_ON_BOARDING,
    SHOW_PUSH_PERMISSION,
    CLOSE_PUSH_PERMISSION
}
