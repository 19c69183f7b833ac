package anews.com.model.announce.dto;

/**
 * View types of a horizontal announce strip, by ordinal.
 */
public enum AnnounceVHType {
    TOP,
    TOP_PLACE_HOLDER,
    ITEM,
    PLACE_HOLDER,
    PROGRESS,
    END
}
