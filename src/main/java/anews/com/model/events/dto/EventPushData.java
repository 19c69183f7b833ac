/*
 * ORMLite row of a push event: a generated base_id, the post id, a title and a message, plus a
 * foreign link to the post row. The link joins on the post's id column, not PostData's primary
 * key. It is refreshed automatically on read, so a stored post is filled in when the event is
 * loaded.
 */
package anews.com.model.events.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import anews.com.model.news.dto.PostData;

/**
 * A push notification the user opened: the post it names, newest by base_id.
 */
@DatabaseTable(tableName = "event_push_data")
public class EventPushData extends BaseDaoEnabled<EventPushData, Integer> implements Serializable {
    public static final String DB_COLUMN_BASE_ID = "base_id";
    public static final String DB_COLUMN_POST_ID = "post_id";
    public static final String DB_COLUMN_TITLE = "title";
    public static final String DB_COLUMN_MESSAGE = "message";
    public static final String DB_COLUMN_FOREIGN_POST_ID = "foreign_post_id";

    @DatabaseField(columnName = DB_COLUMN_BASE_ID, generatedId = true)
    private int baseId;

    @DatabaseField(columnName = DB_COLUMN_POST_ID)
    private int postId;

    @DatabaseField(columnName = DB_COLUMN_TITLE)
    private String title;

    @DatabaseField(columnName = DB_COLUMN_MESSAGE)
    private String message;

    @DatabaseField(columnName = DB_COLUMN_FOREIGN_POST_ID, foreign = true, foreignColumnName = PostData.DB_COLUMN_POST_ID, foreignAutoRefresh = true)
    private PostData postData;

    public EventPushData() {
    }

    public EventPushData(int postId, String title, String message) {
        this.postId = postId;
        this.title = title;
        this.message = message;
        // Only a PostData holding the id is created, so saving the event stores the foreign key
        // without any of the post's fields.
        this.postData = new PostData(postId);
    }

    public String getTitle() {
        return title;
    }

    public int getPostId() {
        return postId;
    }

    /**
     * Null while the post itself is not in the database.
     */
    public PostData getPostData() {
        // A linked post that is not found on refresh keeps a null title, which is how a missing
        // post is told apart from a loaded one.
        return postData == null || postData.getTitle() == null ? null : postData;
    }
}
