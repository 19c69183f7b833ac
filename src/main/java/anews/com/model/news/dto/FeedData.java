/*
 * Describes one news feed as both an ORMLite row in feed_data and a Gson-parsed object. The column
 * names are kept as public constants so queries elsewhere can reference them. Subscription is
 * tracked through SourceSyncState, and isSubscribed folds its four states into a yes/no answer. A
 * feed may also carry an in-memory list of its posts that is never written to the table.
 * StreamData follows the same shape for streams.
 */
package anews.com.model.news.dto;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "feed_data")
public class FeedData extends BaseDaoEnabled implements Serializable {

    private static final long serialVersionUID = 6064422564945629439L;

    public static final String DB_COLUMN_FEED_ID = "id";
    public static final String DB_COLUMN_FEED_IMG = "img";
    public static final String DB_COLUMN_FEED_TITLE = "title";
    public static final String DB_COLUMN_FEED_CATEGORY_ID = "category_id";
    public static final String DB_COLUMN_FEED_IS_DEFAULT_SOURCE = "is_default_source";
    public static final String DB_COLUMN_FEED_CREATED = "created";
    public static final String DB_COLUMN_FEED_IS_ADDITIONAL_SOURCE = "is_additional_source";
    public static final String DB_COLUMN_FEED_SUBSCRIBE_STATE = "subscribe_state";
    public static final String DB_COLUMN_FEED_VIEW_POSITION = "view_position";


    /**
     * Marked id rather than generatedId, so the key comes from the data itself and must be set
     * before the row is created.
     */
    @DatabaseField(id = true, columnName = DB_COLUMN_FEED_ID)
    private int id;

    @DatabaseField(columnName = DB_COLUMN_FEED_IMG)
    private String img;

    @DatabaseField(columnName = DB_COLUMN_FEED_TITLE)
    private String title;

    private List<PostData> posts;

    /**
     * Gson reads this from the JSON key cid rather than from the field name.
     */
    @DatabaseField(columnName = DB_COLUMN_FEED_CATEGORY_ID)
    @SerializedName("cid")
    private int categoryId;

    @DatabaseField(columnName = DB_COLUMN_FEED_CREATED)
    private long created;

    @DatabaseField(columnName = DB_COLUMN_FEED_IS_DEFAULT_SOURCE)
    private boolean isDefaultSource;

    @DatabaseField(columnName = DB_COLUMN_FEED_IS_ADDITIONAL_SOURCE)
    private boolean isAdditionalSource;

    /**
     * Gson reads this from the JSON key pos.
     */
    @DatabaseField(columnName = DB_COLUMN_FEED_VIEW_POSITION)
    @SerializedName("pos")
    private int viewPosition;

    /**
     * The column default applies to database rows only; an instance built in code keeps a null
     * state until one is set, which isSubscribed reports as false.
     */
    @DatabaseField(columnName = DB_COLUMN_FEED_SUBSCRIBE_STATE, defaultValue = "UNSUBSCRIBED")
    private SourceSyncState subscribeState;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    /**
     * Prepends a fixed media prefix to img without checking it first, unlike PostData's sized
     * image builders.
     */
    public String getImageUrlOriginal() {
        return "https://img.portal.example/media/" + getImg();
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public boolean isDefaultSource() {
        return isDefaultSource;
    }

    public void setDefaultSource(boolean isDefaultSource) {
        this.isDefaultSource = isDefaultSource;
    }

    public List<PostData> getPosts() {
        return posts;
    }

    public void setPosts(List<PostData> posts) {
        this.posts = posts;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * True only for NEW and SUBSCRIBED; DELETE, UNSUBSCRIBED and a null state all count as not
     * subscribed.
     */
    public boolean isSubscribed() {
        return this.subscribeState == SourceSyncState.NEW || this.subscribeState == SourceSyncState.SUBSCRIBED;
    }

    public SourceSyncState getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(SourceSyncState subscribeState) {
        this.subscribeState = subscribeState;
    }

    public boolean isAdditionalSource() {
        return isAdditionalSource;
    }

    public void setAdditionalSource(boolean isAdditionalSource) {
        this.isAdditionalSource = isAdditionalSource;
    }

    public int getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }

    /**
     * Builds a placeholder carrying only the id; every other field keeps its Java default, so the
     * title is null and isSubscribed is false.
     */
    public static FeedData createEmptyFeed(final int feedId) {
        FeedData data = new FeedData();
        data.setId(feedId);
        return data;
    }

}
