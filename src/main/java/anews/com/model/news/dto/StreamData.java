/*
 * Describes one stream as an ORMLite row in stream_data and as a Gson-parsed object, mirroring
 * FeedData's columns, JSON keys and subscription logic. The public column-name constants name the
 * persisted fields, and isSubscribed reduces the SourceSyncState to a yes/no answer. The posts
 * list travels only in memory.
 */
package anews.com.model.news.dto;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "stream_data")
public class StreamData extends BaseDaoEnabled implements Serializable {

    private static final long serialVersionUID = 180651941106296819L;

    /**
     * These constants are also the column names in the annotations below, so changing one renames
     * the column.
     */
    public static final String DB_COLUMN_STREAM_ID = "id";
    public static final String DB_COLUMN_STREAM_IMG = "img";
    public static final String DB_COLUMN_STREAM_TITLE = "title";
    public static final String DB_COLUMN_STREAM_CATEGORY_ID = "category_id";
    public static final String DB_COLUMN_STREAM_IS_DEFAULT_SOURCE = "is_default_source";
    public static final String DB_COLUMN_STREAM_CREATED = "created";
    public static final String DB_COLUMN_STREAM_IS_ADDITIONAL_SOURCE = "is_additional_source";
    public static final String DB_COLUMN_STREAM_SUBSCRIBE_STATE = "subscribe_state";
    public static final String DB_COLUMN_STREAM_VIEW_POSITION = "view_position";

    /**
     * Marked id rather than generatedId, so the stream id must be set before the row is created.
     */
    @DatabaseField(id = true, columnName = DB_COLUMN_STREAM_ID)
    private int id;

    @DatabaseField(columnName = DB_COLUMN_STREAM_IMG)
    private String img;

    @DatabaseField(columnName = DB_COLUMN_STREAM_TITLE)
    private String title;

    @DatabaseField(columnName = DB_COLUMN_STREAM_CREATED)
    private long created;

    /**
     * Gson reads this from the JSON key cid.
     */
    @DatabaseField(columnName = DB_COLUMN_STREAM_CATEGORY_ID)
    @SerializedName("cid")
    private int categoryId;

    @DatabaseField(columnName = DB_COLUMN_STREAM_IS_DEFAULT_SOURCE)
    private boolean isDefaultSource;

    @DatabaseField(columnName = DB_COLUMN_STREAM_IS_ADDITIONAL_SOURCE)
    private boolean isAdditionalSource;

    /**
     * The column default covers table rows only; an instance built in code has a null state until
     * one is set, which isSubscribed treats as not subscribed.
     */
    @DatabaseField(columnName = DB_COLUMN_STREAM_SUBSCRIBE_STATE, defaultValue = "UNSUBSCRIBED")
    private SourceSyncState subscribeState;

    /**
     * Gson reads this from the JSON key pos.
     */
    @DatabaseField(columnName = DB_COLUMN_STREAM_VIEW_POSITION)
    @SerializedName("pos")
    private int viewPosition;

    /**
     * Not a database column, so posts are absent after a reload from the table.
     */
    private List<PostData> posts;

    public int getId() {
        return id;
    }


    public long getCreated() {
        return created;
    }


    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAdditionalSource() {
        return isAdditionalSource;
    }

    public void setAdditionalSource(boolean isAdditionalSource) {
        this.isAdditionalSource = isAdditionalSource;
    }

    /**
     * True only for NEW and SUBSCRIBED; DELETE, UNSUBSCRIBED and a null state give false.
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

    public List<PostData> getPosts() {
        return posts;
    }

    public void setPosts(List<PostData> posts) {
        this.posts = posts;
    }

    public int getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }
}
