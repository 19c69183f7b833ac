/*
 * Marks a PreviewSearchData row as a post, a source or a header entry.
 */
package anews.com.model.search.dto;

public enum SearchDataType {

    POST,
    SOURCE,
    HEADER
}
