/*
 * Callback for a post clicked in a source row, given both row and post.
 */
package anews.com.interfaces;

import anews.com.model.news.dto.PostData;
import anews.com.model.source.dto.SourceVHItem;

public interface SourcePostListener {
    void postClicked(SourceVHItem sourceVHItem, PostData postData);
}
