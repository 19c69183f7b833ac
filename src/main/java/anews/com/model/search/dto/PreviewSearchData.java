/*
 * Holds one row of a search preview list: a post, a category source, or a typed entry with only an
 * int title id. The constructor used fixes the type, and only its matching field is set.
 */
package anews.com.model.search.dto;

import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;

public class PreviewSearchData {

    private SearchDataType type;
    private PostData postData;
    private CategorySourceData categorySourceData;
    /**
     * Set only by the third constructor; it stays 0 for post and source rows.
     */
    private int resTitle;

    public PreviewSearchData(PostData postData) {
        this.type = SearchDataType.POST;
        this.postData = postData;
    }

    public PreviewSearchData(CategorySourceData categorySourceData) {
        this.type = SearchDataType.SOURCE;
        this.categorySourceData = categorySourceData;
    }

    /**
     * Any type may be passed, even POST or SOURCE, and then both data fields stay null.
     */
    public PreviewSearchData(SearchDataType type, int stringId) {
        this.type = type;
        resTitle = stringId;
    }

    public SearchDataType getType() {
        return type;
    }

    public PostData getPostData() {
        return postData;
    }

    public int getResTitle() {
        return resTitle;
    }

    public CategorySourceData getCategorySourceData() {
        return categorySourceData;
    }

}
