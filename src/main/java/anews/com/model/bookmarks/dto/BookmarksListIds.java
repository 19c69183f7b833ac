/*
 * Read-only pair of an integer id and a long timestamp, exposed only through getters.
 */
package anews.com.model.bookmarks.dto;

public class BookmarksListIds {


    private int id;
    private long ts;

    public int getId() {
        return id;
    }

    public long getTs() {
        return ts;
    }
}
