/*
 * Maps the shared source-to-post link columns of SourcePostsBaseIds onto the feed_posts_ids table,
 * passing the feed id as the source id.
 */
package anews.com.model.news.dto;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "feed_posts_ids")
public class FeedPostsIds extends SourcePostsBaseIds {

    public FeedPostsIds(){}

    public FeedPostsIds(int feedId, PostData postData, long timeStamp) {
        super(feedId, postData, timeStamp);
    }

}
