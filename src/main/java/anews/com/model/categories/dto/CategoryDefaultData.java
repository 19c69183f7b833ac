/*
 * Serializable holder for a category's default feeds and streams, read by Gson from the "default"
 * object of a category.
 */
package anews.com.model.categories.dto;

import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.StreamData;

import java.io.Serializable;
import java.util.List;

public class CategoryDefaultData implements Serializable {
    private static final long serialVersionUID = 6886797201451846723L;
    /**
     * Package-private no-arg constructor; the private lists have no setters and are filled only
     * through reflection.
     */
    CategoryDefaultData(){}

    private List<FeedData> feeds;
    private List<StreamData> streams;

    public List<FeedData> getFeeds() {
        return feeds;
    }

    public List<StreamData> getStreams() {
        return streams;
    }
}
