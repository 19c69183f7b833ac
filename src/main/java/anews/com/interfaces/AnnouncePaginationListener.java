/*
 * Callback that receives the announce row whose posts are to be paged.
 */
package anews.com.interfaces;

import anews.com.model.announce.dto.AnnounceVHItem;

public interface AnnouncePaginationListener {
    void paginationItem(AnnounceVHItem announceVHItem);
}
