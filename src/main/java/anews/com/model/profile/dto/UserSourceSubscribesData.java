package anews.com.model.profile.dto;

import java.util.List;

import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.StreamData;

/**
 * A subscribed category: its position and the feeds and streams the user follows in it.
 */
public class UserSourceSubscribesData {
    private int id;
    private int pos;
    private List<FeedData> feeds;
    private List<StreamData> streams;

    public int getId() {
        return id;
    }

    public int getPos() {
        return pos;
    }

    public List<FeedData> getFeeds() {
        return feeds;
    }

    public List<StreamData> getStreams() {
        return streams;
    }
}
