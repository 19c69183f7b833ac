package anews.com.model.news.dto;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Join rows of the region's top posts; they have no source, so the source id stays 0.
 */
@DatabaseTable(tableName = "top_posts_ids")
public class TopPostsIds extends SourcePostsBaseIds {

    public TopPostsIds(){}

    public TopPostsIds(PostData postData) {
        super(0, postData, postData.getTimeStamp());
    }
}
