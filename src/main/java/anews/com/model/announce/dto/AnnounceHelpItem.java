package anews.com.model.announce.dto;

/**
 * A help card of the announce list.
 */
public class AnnounceHelpItem {
}
