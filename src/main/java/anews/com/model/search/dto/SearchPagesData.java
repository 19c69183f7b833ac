package anews.com.model.search.dto;

/**
 * Paging of a post search: the current page and the page count.
 */
public class SearchPagesData {
    private int current;
    private int count;
}
