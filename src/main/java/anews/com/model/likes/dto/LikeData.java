/*
 * ORMLite row of the like_data table, one per post. post_id is the primary key and is_liked the
 * stored flag, so a second write for the same post replaces the first.
 */
package anews.com.model.likes.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Whether the user likes a post, as the post's meta last said.
 */
@DatabaseTable(tableName = "like_data")
public class LikeData extends BaseDaoEnabled<LikeData, Integer> {
    public static final String DB_COLUMN_POST_ID = "post_id";
    public static final String DB_COLUMN_IS_LIKED = "is_liked";

    @DatabaseField(columnName = DB_COLUMN_POST_ID, id = true)
    private int postId;

    @DatabaseField(columnName = DB_COLUMN_IS_LIKED)
    private boolean isLiked;

    /**
     * ORMLite builds rows through this empty constructor when reading them back.
     */
    public LikeData() {
    }

    public LikeData(int postId, boolean isLiked) {
        this.postId = postId;
        this.isLiked = isLiked;
    }

    public int getPostId() {
        return postId;
    }

    public boolean isLiked() {
        return isLiked;
    }
}
