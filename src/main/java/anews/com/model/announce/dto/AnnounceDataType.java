package anews.com.model.announce.dto;

/**
 * ON_NEXT: one row's posts were loaded; ON_COMPLETED: the queue is done.
 */
public enum AnnounceDataType {
    ON_NEXT,
    ON_COMPLETED
}
