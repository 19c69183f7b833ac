/*
 * Carries the feed and stream lists from a source search; SearchDataWrapper.isEmptySource treats a
 * null list like an empty one.
 */
package anews.com.model.search.dto;

import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.StreamData;

import java.util.List;

public class SearchSourcesData {

    private List<FeedData> feeds;
    private List<StreamData> streams;

    public List<FeedData> getFeeds() {
        return feeds;
    }

    public List<StreamData> getStreams() {
        return streams;
    }
}
