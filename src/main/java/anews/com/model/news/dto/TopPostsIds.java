package anews.com.model.news.dto;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Join rows of the region's top posts; the source id is the post's feed id, so the top query can
 * leave out the hidden feeds.
 */
@DatabaseTable(tableName = "top_posts_ids")
public class TopPostsIds extends SourcePostsBaseIds {

    public TopPostsIds(){}

    public TopPostsIds(PostData postData) {
        super(postData.getFeedId(), postData, postData.getTimeStamp());
    }
}
