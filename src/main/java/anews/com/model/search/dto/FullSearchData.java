package anews.com.model.search.dto;

import java.util.List;

import anews.com.model.source.dto.SourceVHItem;

/**
 * Result of a full search: the found posts and the found sources as rows.
 */
public class FullSearchData {
    private final SearchData searchData;
    private final List<SourceVHItem> categorySourceData;

    public FullSearchData(SearchData searchData, List<SourceVHItem> categorySourceData) {
        this.searchData = searchData;
        this.categorySourceData = categorySourceData;
    }

    public SearchData getSearchData() {
        return searchData;
    }

    public List<SourceVHItem> getCategorySourceData() {
        return categorySourceData;
    }
}
