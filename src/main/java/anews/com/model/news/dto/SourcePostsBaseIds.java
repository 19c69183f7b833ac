/*
 * Holds the shared columns for tables linking a source id to a post with a timestamp; subclasses
 * supply the table name through @DatabaseTable.
 */
package anews.com.model.news.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;

public class SourcePostsBaseIds extends BaseDaoEnabled {

    public static final String DB_COLUMN_BASE_ID = "base_id";
    /**
     * Reuses PostData's time_stamp name, so both tables use the same column name.
     */
    public static final String DB_COLUMN_POST_TIME_STAMP = PostData.DB_COLUMN_POST_TIME_STAMP;
    public static final String DB_COLUMN_SOURCE_ID = "source_id";
    public static final String DB_COLUMN_FOREIGN_POST_ID = "foreign_post_id";

    @DatabaseField(columnName = DB_COLUMN_BASE_ID, generatedId = true)
    private int baseId;

    @DatabaseField(columnName = DB_COLUMN_POST_TIME_STAMP)
    private long timeStamp;

    /**
     * postData and sourceId form a unique combination, so a post can be linked to a given source
     * only once. foreignAutoRefresh loads the full PostData row whenever a link row is read.
     */
    @DatabaseField(columnName = DB_COLUMN_FOREIGN_POST_ID, foreign = true, foreignColumnName = PostData.DB_COLUMN_POST_ID, foreignAutoRefresh = true, uniqueCombo = true)
    private PostData postData;

    @DatabaseField(columnName = DB_COLUMN_SOURCE_ID, index = true, uniqueCombo = true)
    private int sourceId;

    public SourcePostsBaseIds(){}

    public SourcePostsBaseIds(int sourceId, PostData postData, long timeStamp) {
        this.sourceId = sourceId;
        this.postData = postData;
        this.timeStamp = timeStamp;
    }

    public int getSourceId() {
        return sourceId;
    }

    public static String getDbColumnPostTimeStamp() {
        return DB_COLUMN_POST_TIME_STAMP;
    }

    public PostData getPostData() {
        return postData;
    }
}
