/*
 * Holds one row of the announce list: its source, its list position, flags set through chainable
 * setters, and its last update time. Paging ids are read from the database through
 * DBHelperFactory, so the helper must be set before getMaxId or getSinceId is called. Equality and
 * hash use only the source type and id, so a row rebuilt at another position matches the old one.
 */
package anews.com.model.announce.dto;

import java.sql.SQLException;
import java.util.List;

import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dao.SourcePostsIdsDao;
import anews.com.model.news.dto.PostData;

/**
 * One row of the announce list: the horizontal strip of one source (or of the region's top).
 * Rows are equal when they show the same source.
 */
public class AnnounceVHItem {
    private final CategorySourceData categorySourceData;
    private final int adapterPosition;
    private boolean isNoMorePosts;
    private boolean isNewNews;
    private long lastTimeUpdate;

    public AnnounceVHItem(CategorySourceData categorySourceData, int adapterPosition) {
        this.categorySourceData = categorySourceData;
        this.adapterPosition = adapterPosition;
    }

    public CategorySourceData getCategorySourceData() {
        return categorySourceData;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    /**
     * A row without a source is not a post row; for such a row, equals and hashCode fall back to
     * the adapter position.
     */
    public boolean isPost() {
        return categorySourceData != null;
    }

    public boolean isTop() {
        return categorySourceData != null && categorySourceData.isTop();
    }

    public AnnounceVHType getAnnounceVHType() {
        return isTop() ? AnnounceVHType.TOP : AnnounceVHType.ITEM;
    }

    public boolean isNoMorePosts() {
        return isNoMorePosts;
    }

    public AnnounceVHItem setNoMorePosts() {
        isNoMorePosts = true;
        return this;
    }

    public AnnounceVHItem setIsNewNews(boolean isNewNews) {
        this.isNewNews = isNewNews;
        return this;
    }

    public long getLastTimeUpdate() {
        return lastTimeUpdate;
    }

    public void setLastTimeUpdate(long lastTimeUpdate) {
        this.lastTimeUpdate = lastTimeUpdate;
    }

    /**
     * Id of the oldest cached post of the row: older posts are paged from it; -1 when none.
     */
    public int getMaxId() {
        // Top rows use their own query, feeds query by feed id, and any other source queries by
        // stream id. For a row that is not top, the source is read at once, so call this only on
        // rows that have a source.
        if (isTop()) return DBHelperFactory.getHelper().getPostDataDao().getLastPostIdTop();
        if (categorySourceData.isFeed())
            return DBHelperFactory.getHelper().getPostDataDao().getLastPostIdByFeedId(categorySourceData.getSourceId());
        return DBHelperFactory.getHelper().getPostDataDao().getLastPostIdByStreamId(categorySourceData.getSourceId());
    }

    /**
     * Id of the newest cached post of the row: newer posts are asked since it; -1 when none.
     */
    public int getSinceId() {
        // The id table is chosen as in getMaxId: top, then feed, otherwise stream. Top ids are
        // read under key 0.
        SourcePostsIdsDao dao = isTop() ? DBHelperFactory.getHelper().getTopPostsIdsDao()
                : categorySourceData.isFeed() ? DBHelperFactory.getHelper().getFeedPostsIds()
                : DBHelperFactory.getHelper().getStreamPostsIds();
        try {
            List<Integer> ids = isTop() ? dao.getPostsIds(0) : dao.getPostsIds(categorySourceData.getSourceId());
            // Among the cached posts listed for this row, the one with the latest timestamp wins,
            // so the result is the newest post by time, not the highest id. When no post matches,
            // or a database error occurs, the result is -1.
            PostData newest = DBHelperFactory.getHelper().getPostDataDao().queryBuilder()
                    .orderBy(PostData.DB_COLUMN_POST_TIME_STAMP, false).where().in(PostData.DB_COLUMN_POST_ID, ids).queryForFirst();
            return newest != null ? newest.getId() : -1;
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AnnounceVHItem)) return false;
        AnnounceVHItem other = (AnnounceVHItem) o;
        if (categorySourceData == null || other.categorySourceData == null)
            return categorySourceData == other.categorySourceData && adapterPosition == other.adapterPosition;
        // Two post rows match when their source type and id match, whatever their positions. Rows
        // without a source match only another sourceless row at the same position.
        return categorySourceData.getSourceType() == other.categorySourceData.getSourceType()
                && categorySourceData.getSourceId() == other.categorySourceData.getSourceId();
    }

    @Override
    public int hashCode() {
        if (categorySourceData == null) return adapterPosition;
        // Built from the same two fields as equals, so rows that are equal always hash the same.
        return 31 * categorySourceData.getSourceType().hashCode() + categorySourceData.getSourceId();
    }
}
