/*
 * Describes one news category that Gson parses from JSON and ORMLite stores in the category_data
 * table, with active-record helpers from BaseDaoEnabled. Fields with @DatabaseField are persisted;
 * default, additional, categorySourceData and topPosts exist only in memory. createTopCategory
 * builds a synthetic top category with id -1 and a single TOP source, and isTop recognises it.
 * Fluent add methods let callers build a category step by step, and isEmpty judges from top posts
 * and the source list whether the category has any content.
 */
package anews.com.model.categories.dto;

import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.SourceType;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "category_data")
public class CategoryData extends BaseDaoEnabled implements Serializable {

    private static final long serialVersionUID = 5859553618499094557L;
    public static final String DB_COLUMN_CATEGORY_ID = "id";
    public static final String DB_COLUMN_CATEGORY_TITLE = "title";
    public static final String DB_COLUMN_CATEGORY_LAST_SRC_TS = "last_src_ts";
    public static final String DB_COLUMN_CATEGORY_CREATED = "created";
    public static final String DB_COLUMN_CATEGORY_IMG = "img";
    public static final String DB_COLUMN_IS_SUBSCRIBED = "is_subscribed";
    public static final String DB_COLUMN_CATEGORY_COUNT = "count";
    public static final String DB_COLUMN_CATEGORY_REGION = "region";
    public static final String DB_COLUMN_VIEW_POSITION = "view_position";
    /**
     * Reserved id marking the synthetic top category; isTop compares against it.
     */
    public static final int TOP_CATEGORY_ID = -1;


    /**
     * Builds an otherwise blank category with id TOP_CATEGORY_ID and one CategorySourceData of
     * type TOP; title, img and region stay null.
     */
    public static CategoryData createTopCategory() {
        return new CategoryData()
                .addId(TOP_CATEGORY_ID)
                .addCategorySource(new CategorySourceData(SourceType.TOP));
    }

    @DatabaseField(columnName = DB_COLUMN_CATEGORY_COUNT)
    private int count;

    /**
     * The JSON key is mapped explicitly because it differs from the field name.
     */
    @SerializedName("last_src_ts")
    @DatabaseField(columnName = DB_COLUMN_CATEGORY_LAST_SRC_TS)
    private int lastSrcTS;

    @DatabaseField(columnName = DB_COLUMN_CATEGORY_CREATED)
    private int created;

    @DatabaseField(columnName = DB_COLUMN_CATEGORY_REGION)
    private String region;

    /**
     * Primary key of the table; ORMLite uses it for lookups and updates, so two categories with
     * the same id map to one row.
     */
    @DatabaseField(columnName = DB_COLUMN_CATEGORY_ID, id = true, unique = true)
    private int id;

    @DatabaseField(columnName = DB_COLUMN_CATEGORY_IMG)
    private String img;

    @DatabaseField(columnName = DB_COLUMN_CATEGORY_TITLE)
    private String title;

    @SerializedName("default")
    private CategoryDefaultData defaultData;

    @SerializedName("additional")
    private CategoryAdditionalData additionalData;

    /**
     * In-memory list of sources; it is null until addCategorySource creates it or
     * setCategorySourceData supplies one.
     */
    private List<CategorySourceData> categorySourceData;

    private List<PostData> topPosts;

    /**
     * Initialised to false, so a category parsed from JSON without this field counts as not
     * subscribed.
     */
    @DatabaseField(columnName = DB_COLUMN_IS_SUBSCRIBED)
    private boolean isSubscribed = false;

    @DatabaseField(columnName = DB_COLUMN_VIEW_POSITION)
    private int viewPosition;

    public int getCount() {
        return count;
    }

    public int getLastSrcTS() {
        return lastSrcTS;
    }

    public int getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    /**
     * Appends img to a fixed media base address; a null img yields the text "null" at the end
     * rather than an exception.
     */
    public String getImgUrl() {
        return "https://img.sample-cdn.example/media/" + img;
    }

    public String getTitle() {
        return title;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CategoryDefaultData getDefaultData() {
        return defaultData;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Called by CategoriesListDeserializer with the enclosing JSON key for every parsed category.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public void setDefaultData(CategoryDefaultData defaultData) {
        this.defaultData = defaultData;
    }

    public void setCategorySourceData(List<CategorySourceData> categorySourceData) {
        this.categorySourceData = categorySourceData;
    }

    public List<CategorySourceData> getCategorySourceData() {
        return categorySourceData;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Fluent form of setId that returns this so calls can be chained, as createTopCategory does.
     */
    public CategoryData addId(int id) {
        this.setId(id);
        return this;
    }

    /**
     * Appends a source, first creating the list when it is null, and returns this for chaining;
     * duplicates are not checked.
     */
    public CategoryData addCategorySource(CategorySourceData categorySourceData) {
        if (this.categorySourceData == null) {
            this.categorySourceData = new ArrayList<>();
        }
        this.categorySourceData.add(categorySourceData);
        return this;
    }

    /**
     * True only for the synthetic top category, whose id is -1.
     */
    public boolean isTop() {
        return getId() == TOP_CATEGORY_ID;
    }

    public List<PostData> getTopPosts() {
        return topPosts;
    }

    public void setTopPosts(List<PostData> topPosts) {
        this.topPosts = topPosts;
    }

    public CategoryAdditionalData getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(CategoryAdditionalData additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * Top posts decide first: any non-empty topPosts means not empty. Otherwise the result is
     * empty when the source list is null or has no items. For example, null topPosts with one
     * source gives false, and both null gives true.
     */
    public boolean isEmpty(){
        if(getTopPosts() != null && getTopPosts().size() > 0){
            return false;
        }else if(getCategorySourceData() == null || getCategorySourceData().size() <= 0){
            return true;
        }else {
            return false;
        }

    }

    /**
     * Returns the title, which may be null, so string conversion shows the category name.
     */
    @Override
    public String toString() {
        return title;
    }

    public int getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }
}
