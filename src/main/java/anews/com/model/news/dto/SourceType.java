/*
 * Source kinds tested by SourceData; four of them count as cache-only there.
 */
package anews.com.model.news.dto;

public enum SourceType {
    TOP,
    FEED,
    STREAM,
    FAVORITES,
    EVENTS,
    FREE_SOURCE,
    PUSH,
    SHARE_LINK
}
