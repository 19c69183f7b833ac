/*
 * Holds post search results: a count, the post list and a sizeUpdate counter that can be set
 * separately.
 */
package anews.com.model.search.dto;

import anews.com.model.news.dto.PostData;

import java.util.List;

public class SearchPostsData {

    /**
     * Not computed from list, and nothing here keeps it equal to the list size.
     */
    private int count;
    private List<PostData> list;
    /**
     * The only field with a setter, so callers may change it after the object is built.
     */
    private int sizeUpdate;

    public int getCount() {
        return count;
    }

    public List<PostData> getPosts() {
        return list;
    }

    public int getSizeUpdate() {
        return sizeUpdate;
    }

    public void setSizeUpdate(int sizeUpdate) {
        this.sizeUpdate = sizeUpdate;
    }
}
