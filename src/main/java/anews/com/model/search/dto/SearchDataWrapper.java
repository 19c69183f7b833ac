/*
 * Bundles general search results with source search results and reports whether anything was
 * found.
 */
package anews.com.model.search.dto;

public class SearchDataWrapper {

    private SearchData searchData;
    private SearchSourcesData searchSourcesData;

    public SearchSourcesData getSearchSourcesData() {
        return searchSourcesData;
    }

    public void setSearchSourcesData(SearchSourcesData searchSourcesData) {
        this.searchSourcesData = searchSourcesData;
    }

    public SearchData getSearchData() {
        return searchData;
    }

    public void setSearchData(SearchData searchData) {
        this.searchData = searchData;
    }

    /**
     * Counts as empty only when searchData is null and the sources part is empty too, so a
     * non-null searchData with no posts is not empty.
     */
    public boolean isEmpty() {
        return searchData == null && isEmptySource();
    }

    /**
     * True when the sources are null or both lists are null or empty; for example, zero feeds with
     * one stream gives false.
     */
    public boolean isEmptySource() {
        return searchSourcesData == null ||
                (((searchSourcesData.getStreams() == null || searchSourcesData.getStreams().size() == 0) &&
                        (searchSourcesData.getFeeds() == null || searchSourcesData.getFeeds().size() == 0)));
    }
}
