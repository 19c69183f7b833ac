/*
 * Subscription states; FeedData and StreamData count NEW and SUBSCRIBED as subscribed.
 */
package anews.com.model.news.dto;

public enum SourceSyncState {
    NEW,
    SUBSCRIBED,
    DELETE,
    UNSUBSCRIBED
}
