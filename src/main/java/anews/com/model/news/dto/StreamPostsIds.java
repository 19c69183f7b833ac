/*
 * Stores stream-to-post links in the stream_posts_ids table, passing the stream id to the shared
 * base as the source id.
 */
package anews.com.model.news.dto;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "stream_posts_ids")
public class StreamPostsIds extends SourcePostsBaseIds {

    public StreamPostsIds(){}

    public StreamPostsIds(int streamId, PostData postData, long timeStamp) {
        super(streamId, postData, timeStamp);
    }

}
