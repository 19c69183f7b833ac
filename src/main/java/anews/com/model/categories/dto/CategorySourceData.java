/*
 * Unifies a feed, a stream or the top pseudo-source into one serializable record with type, id,
 * title, image, owning category, subscription flag and view position. The feed and stream
 * constructors copy these values when called, so later changes to the FeedData or StreamData do
 * not show here. Only the subscription flag and the view position can change afterwards. Sources
 * sort by view position through compareTo.
 */
package anews.com.model.categories.dto;

import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.SourceType;
import anews.com.model.news.dto.StreamData;

import java.io.Serializable;

public class CategorySourceData implements Serializable, Comparable<CategorySourceData> {
    private static final long serialVersionUID = 8301220347175729897L;
    private SourceType sourceType;
    private String img;
    private String title;
    private int categoryId;
    private boolean isSubscribed;
    private int sourceId;
    private int sourceViewPosition;

    /**
     * Copies a feed's values and tags the source FEED; a null feedData throws
     * NullPointerException.
     */
    public CategorySourceData(FeedData feedData) {
        this.sourceType = SourceType.FEED;
        this.sourceId = feedData.getId();
        this.img = feedData.getImg();
        this.title = feedData.getTitle();
        this.categoryId = feedData.getCategoryId();
        this.isSubscribed = feedData.isSubscribed();
        this.sourceViewPosition = feedData.getViewPosition();
    }

    /**
     * Same copy as for feeds, tagged STREAM; the assignment order differs, but the result does
     * not.
     */
    public CategorySourceData(StreamData streamData) {
        this.sourceType = SourceType.STREAM;
        this.img = streamData.getImg();
        this.title = streamData.getTitle();
        this.categoryId = streamData.getCategoryId();
        this.isSubscribed = streamData.isSubscribed();
        this.sourceId = streamData.getId();
        this.sourceViewPosition = streamData.getViewPosition();
    }

    /**
     * Type-only source used for the top category; id, category id and view position stay 0, title
     * and img stay null, and it is not subscribed.
     */
    public CategorySourceData(SourceType type) {
        this.sourceType = type;
    }

    public boolean isFeed() {
        return getSourceType() == SourceType.FEED;
    }

    public boolean isStream() {
        return getSourceType() == SourceType.STREAM;
    }

    public boolean isTop() {
        return getSourceType() == SourceType.TOP;
    }

    /**
     * Appends img to the same fixed media base that CategoryData.getImgUrl uses.
     */
    public String getImageUrlOriginal() {
        return "https://img.sample-cdn.example/media/" + getImg();
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSubscribed(boolean value) {
        isSubscribed = value;
    }

    public int getSourceViewPosition() {
        return sourceViewPosition;
    }

    public void setSourceViewPosition(int sourceViewPosition) {
        this.sourceViewPosition = sourceViewPosition;
    }

    /**
     * Orders ascending by view position; a negative result puts this first, e.g. positions 2 and 5
     * give -3.
     */
    @Override
    public int compareTo(CategorySourceData categorySourceData) {
        return this.getSourceViewPosition() - categorySourceData.getSourceViewPosition();
    }
}
