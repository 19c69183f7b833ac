/*
 * Names a post source by its SourceType and, where one is given, a numeric id; each is* method
 * tests the type against one or more constants.
 */
package anews.com.model.news.dto;

import java.io.Serializable;

public class SourceData implements Serializable {

    private static final long serialVersionUID = -1036459246098804558L;

    /**
     * Every type check below returns false when this is null.
     */
    private SourceType sourceType;

    private int sourceId;

    public SourceData(final SourceType sourceType, int sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    /**
     * Leaves sourceId at its default of 0.
     */
    public SourceData(final SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceId() {
        return sourceId;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public boolean isTop() {
        return getSourceType() == SourceType.TOP;
    }

    public boolean isFeed() {
        return getSourceType() == SourceType.FEED;
    }

    public boolean isStream() {
        return getSourceType() == SourceType.STREAM;
    }

    public boolean isFreeSource() {
        return getSourceType() == SourceType.FREE_SOURCE;
    }

    public boolean isPush() {
        return getSourceType() == SourceType.PUSH;
    }

    public boolean isShareLink() {
        return getSourceType() == SourceType.SHARE_LINK;
    }

    public boolean isFavorites() {
        return getSourceType() == SourceType.FAVORITES;
    }

    public boolean isEvents() {
        return getSourceType() == SourceType.EVENTS;
    }

    /**
     * True for EVENTS, FAVORITES, PUSH and FREE_SOURCE; TOP, FEED, STREAM, SHARE_LINK and a null
     * type give false.
     */
    public boolean isOnlyCache() {
        return getSourceType() == SourceType.EVENTS ||
                getSourceType() == SourceType.FAVORITES ||
                getSourceType() == SourceType.PUSH ||
                getSourceType() == SourceType.FREE_SOURCE;
    }
}
