/*
 * Callback that receives the source row whose posts are to be paged.
 */
package anews.com.interfaces;

import anews.com.model.source.dto.SourceVHItem;

public interface SourcePaginationListener {
    void paginationItem(SourceVHItem sourceVHItem);
}
