/*
 * Pairs one feed with its loaded posts and two ints that record an adapter position and a scroll
 * position, and is declared Serializable. The post list stays null until setPostData is called.
 * setAdapterPosition and setPostData return this so they can be chained, while the other setters
 * return void.
 */
package anews.com.model.source.dto;

import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.PostData;

import java.io.Serializable;
import java.util.List;

public class SingleSourceVHItem implements Serializable {
    private static final long serialVersionUID = -388874790935180718L;

    private FeedData sourceData;
    private List<PostData> postData;
    private int adapterPosition;
    /**
     * Kept next to adapterPosition so a caller can store where a list was scrolled and read it
     * back later through getScrollPosition.
     */
    private int scrollPosition;

    public SingleSourceVHItem(FeedData sourceData) {
        this.sourceData = sourceData;
    }

    public FeedData getSourceData() {
        return sourceData;
    }

    public void setSourceData(FeedData sourceData) {
        this.sourceData = sourceData;
    }

    public List<PostData> getPostData() {
        return postData;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public SingleSourceVHItem setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
        return this;
    }

    public SingleSourceVHItem setPostData(List<PostData> postData) {
        this.postData = postData;
        return this;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }
}
