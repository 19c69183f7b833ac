package anews.com.model.profile.dto;

import java.util.Map;

/**
 * Position of a subscribed category and of its feeds and streams (source id to position), sent
 * to the server.
 */
public class UserSubscriptionsOrderCategoriesData {
    private int id;
    private int pos;
    private Map<Integer, Integer> feeds;
    private Map<Integer, Integer> streams;

    public void setId(int id) {
        this.id = id;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setFeeds(Map<Integer, Integer> feeds) {
        this.feeds = feeds;
    }

    public void setStreams(Map<Integer, Integer> streams) {
        this.streams = streams;
    }
}
