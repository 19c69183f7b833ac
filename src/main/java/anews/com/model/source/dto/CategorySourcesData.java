/*
 * Carries a category's feeds and streams as two lists that are exposed only through getters; no
 * setter or constructor assigns them.
 */
package anews.com.model.source.dto;

import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.StreamData;

import java.util.List;

public class CategorySourcesData {
    private List<FeedData> feeds;

    private List<StreamData> streams;

    public List<FeedData> getFeeds() {
        return feeds;
    }

    public List<StreamData> getStreams() {
        return streams;
    }
}
