/*
 * Groups post results and page results; with no setters or constructor here, either getter may
 * return null.
 */
package anews.com.model.search.dto;

public class SearchData {

    private SearchPostsData posts;
    private SearchPagesData pages;

    public SearchPostsData getPosts() {
        return posts;
    }

    public SearchPagesData getPages() {
        return pages;
    }
}
