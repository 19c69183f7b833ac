/*
 * Serializable holder for a category's extra streams and feeds, filled by Gson from the
 * "additional" object of a category.
 */
package anews.com.model.categories.dto;

import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.StreamData;

import java.io.Serializable;
import java.util.List;

public class CategoryAdditionalData implements Serializable {
    private static final long serialVersionUID = 5369091785040947909L;

    /**
     * Package-private no-arg constructor; the private lists have no setters, so they are set only
     * by reflection-based deserialization.
     */
    CategoryAdditionalData() {
    }

    private List<StreamData> streams;
    private List<FeedData> feeds;

    public List<FeedData> getFeeds() {
        return feeds;
    }

    public List<StreamData> getStreams() {
        return streams;
    }
}
