/*
 * Callback for a post clicked in an announce row, given both row and post.
 */
package anews.com.interfaces;

import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.news.dto.PostData;

public interface AnnouncePostListener {
    void postClicked(AnnounceVHItem announceVHItem, PostData postData);
}
