/*
 * Pairs one category source with its loaded posts and two ints that record an adapter position and
 * a scroll position, and is declared Serializable. The post list stays null until setPostData is
 * called. setAdapterPosition and setPostData return this so they can be chained, while the other
 * setters return void.
 */
package anews.com.model.source.dto;

import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;

import java.io.Serializable;
import java.util.List;

public class SourceVHItem implements Serializable {
    private static final long serialVersionUID = -388874790935180718L;

    private CategorySourceData sourceData;
    private List<PostData> postData;
    private int adapterPosition;
    /**
     * Stored alongside adapterPosition so a caller can save a scroll offset and restore it later
     * through getScrollPosition.
     */
    private int scrollPosition;

    public SourceVHItem(CategorySourceData sourceData) {
        this.sourceData = sourceData;
    }

    public CategorySourceData getSourceData() {
        return sourceData;
    }

    public void setSourceData(CategorySourceData sourceData) {
        this.sourceData = sourceData;
    }

    public List<PostData> getPostData() {
        return postData;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public SourceVHItem setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
        return this;
    }

    public SourceVHItem setPostData(List<PostData> postData) {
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
