/*
 * Keeps per-source lists of post references (feed, stream and top-post id rows) and turns them
 * into Android cursors over the matching PostData rows. The writers insert one id row per PostData
 * and may clear the old set first. The deleteOld* methods trim each source back to its 10 newest
 * rows by time_stamp. The readers build an ORMLite PreparedQuery that joins PostData to this
 * table, choose per-source or top-post mode from the source id, and unwrap the results into a raw
 * Cursor for AnnounceHorizontalCursorAdapter or a widget. Failures are printed and turned into 0,
 * an empty list or null rather than thrown.
 */
package anews.com.model.news.dao;

import android.database.Cursor;

import anews.com.model.DBHelperFactory;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.news.dto.FeedPostsIds;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.SourcePostsBaseIds;
import anews.com.model.news.dto.StreamPostsIds;
import anews.com.model.news.dto.TopPostsIds;
import anews.com.views.announce.adapters.cursor.AnnounceHorizontalCursorAdapter;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * В этом дао будем хранить ссылки на посты, привязанные к каждому источнику.
 * <p/>
 * получить посты по Id источника
 */
public class SourcePostsIdsDao<T extends SourcePostsBaseIds> extends BaseDaoImpl<T, Integer> implements Dao<T, Integer> {

    public SourcePostsIdsDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Inserts one row and returns the count ORMLite reports. A SQLException is swallowed and
     * reported as 0, so the create loops below just go on with the next post.
     */
    @Override
    public int create(T  data) {
        try {
            return super.create(data);
        } catch (SQLException e) {
        }
        return 0;
    }

    /**
     * Adds a FeedPostsIds row for each post of the source. On an update that brings exactly 10
     * posts, the source's old rows are deleted first, so the list is replaced. Any other size
     * appends: an update with 4 posts adds 4 rows beside the existing ones. The cast to T is
     * unchecked, so this is meant for a DAO built over FeedPostsIds.
     */
    public void createFeedPostsIds(int sourceId, List<PostData> posts, boolean isUpdate) {
        if (isUpdate && posts.size() == 10) {
            deletePostsBySourceId(sourceId);
        }

        for (PostData post : posts) {
            create((T) new FeedPostsIds(sourceId, post, post.getTimeStamp()));
        }
    }

    /**
     * Same replace-or-append rule as createFeedPostsIds, but it writes StreamPostsIds rows and is
     * meant for a DAO built over StreamPostsIds.
     */
    public void createStreamPostsIds(int sourceId, List<PostData> posts, boolean isUpdate) {
        if (isUpdate && posts.size() == 10) {
            deletePostsBySourceId(sourceId);
        }

        for (PostData post : posts) {
            create((T) new StreamPostsIds(sourceId, post, post.getTimeStamp()));
        }
    }

    /**
     * Top-post rows carry no source id. An update therefore clears the whole top-post table
     * through the helper, whatever the list size, before one TopPostsIds row is inserted per post.
     */
    public void addTopPostsIds(List<PostData> posts, boolean isUpdate) {
        if (isUpdate) {
            DBHelperFactory.getHelper().clearTopPostsIdsBase();
        }

        for (PostData post : posts) {
            create((T) new TopPostsIds(post));
        }
    }

    private void deletePostsBySourceId(int sourceId) {
        try {
            DeleteBuilder<T, Integer> deleteBuilder = deleteBuilder();
            // Deletes every row whose source_id equals the given id. On an error the rows stay in
            // place.
            deleteBuilder.where().in("source_id", sourceId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the foreign_post_id values stored for a source, in no set order. The raw mapper
     * parses the single selected column from its string form. A SQLException gives an empty list.
     */
    public List<Integer> getPostsIds(int sourceId) {
        try {
            QueryBuilder<T, Integer> postsIds = queryBuilder();
            postsIds.selectColumns("foreign_post_id");
            Where<T, Integer> where = postsIds.where();
            where.in("source_id", sourceId);
            GenericRawResults<Integer> posts = queryRaw(postsIds.prepareStatementString(), new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return Integer.valueOf(resultColumns[0]);
                }
            });
            return posts.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Integer>();
    }

    // оставляет у каждого источника только 10 самых новых постов
    public void deleteOldFeedPosts() {
        try {
            // The correlated subquery keeps, for each row a, the 10 newest rows of a's source by
            // time_stamp and deletes everything else. For example, a source with 13 rows loses its
            // 3 oldest, and one with 6 rows loses none. The DELETE runs through queryRaw, and its
            // results are not read.
            GenericRawResults<Integer> posts = queryRaw("DELETE FROM feed_posts_ids WHERE base_Id IN (SELECT base_id FROM feed_posts_ids as a " +
                    "WHERE a.base_id NOT IN " +
                    "(SELECT b.base_id FROM feed_posts_ids as b WHERE a.source_id = b.source_id " +
                    "   ORDER by b.time_stamp DESC LIMIT 10))", new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteOldFeedPostsById(int sourceId) {
        try {
            // Trims a single source. In SQLite, LIMIT -1 OFFSET 10 selects every row after the 10
            // newest, so only those rows are deleted. The int id is concatenated into the SQL
            // text.
            GenericRawResults<Integer> posts = queryRaw("DELETE FROM feed_posts_ids WHERE base_id IN " +
                    "   (SELECT base_id FROM feed_posts_ids WHERE source_id = " + sourceId + " " +
                    "ORDER BY time_stamp DESC LIMIT -1 OFFSET 10)", new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    // оставляет у каждого источника только 10 самых новых постов
    public void deleteOldStreamPosts() {
        try {
            // Same keep-10-per-source rule as deleteOldFeedPosts, applied to stream_posts_ids.
            GenericRawResults<Integer> posts = queryRaw("DELETE FROM stream_posts_ids WHERE base_Id IN (SELECT base_id FROM stream_posts_ids as a " +
                    "WHERE a.base_id NOT IN " +
                    "(SELECT b.base_id FROM stream_posts_ids as b WHERE a.source_id = b.source_id " +
                    "   ORDER by b.time_stamp DESC LIMIT 10))", new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
   /**
    * Keeps only the 10 newest stream_posts_ids rows of one source, using the same OFFSET 10 trim
    * as deleteOldFeedPostsById.
    */
   public void deleteOldStreamPostsById(int sourceId) {
        try {
            GenericRawResults<Integer> posts = queryRaw("DELETE FROM stream_posts_ids WHERE base_id IN " +
                    "   (SELECT base_id FROM stream_posts_ids WHERE source_id = " + sourceId + " " +
                    "ORDER BY time_stamp DESC LIMIT -1 OFFSET 10)", new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins PostData to this DAO's id rows for one source, newest first. Returns null on failure,
     * and getSourcesCursor then returns a null cursor.
     */
    public PreparedQuery<PostData> getPostsPreparedQuery(int sourceId) {
        try {
            QueryBuilder<PostData, Integer> postDataBuilder = DBHelperFactory.getHelper().getPostDataDao().queryBuilder();
            QueryBuilder<T, Integer> SourcesQuery = queryBuilder();
            Where<T, Integer> where = SourcesQuery.where();
            where.eq("source_id", sourceId);
            SourcesQuery.setWhere(where);
            SourcesQuery.orderBy("time_stamp", false);
            // The source filter and the time_stamp DESC ordering sit on the joined builder, so
            // they decide which PostData rows come back and in what order.
            PreparedQuery<PostData> preparedQuery = postDataBuilder.join(SourcesQuery).prepare();
            return preparedQuery;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the top-post query: PostData joined to this table, newest first, minus rows whose
     * source_id is in BlackListDao's list. It returns null if building fails, and getSourcesCursor
     * then returns a null cursor.
     */
    public PreparedQuery<PostData> getTopPostsPreparedQuery() {
        try {
            List<Integer> blackList = DBHelperFactory.getHelper().getBlackListDao().getBlackListId();
            QueryBuilder<PostData, Integer> postDataBuilder = DBHelperFactory.getHelper().getPostDataDao().queryBuilder();
            QueryBuilder<T, Integer> SourcesQuery = queryBuilder();
            Where<T, Integer> where = SourcesQuery.where();
            // SourcesQuery is still being configured after this join call. Its filter and ordering
            // are added before prepare() builds the statement.
            QueryBuilder<PostData, Integer> stringIntegerQueryBuilder = postDataBuilder.join(SourcesQuery);
            where.notIn("source_id", blackList);
            SourcesQuery.setWhere(where);
            SourcesQuery.orderBy("time_stamp", false);

            String q = stringIntegerQueryBuilder.prepareStatementString();

            PreparedQuery<PostData> preparedQuery = stringIntegerQueryBuilder.prepare();
            return preparedQuery;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Runs the prepared query and unwraps ORMLite's results into the underlying Android Cursor;
     * the cast relies on the Android database backend. A null query or a failure yields a null
     * cursor. The cursor is returned open, for the caller to manage.
     */
    private Cursor getSourcesCursor(PreparedQuery preparedQuery) {
        if (preparedQuery == null) {
            return null;
        }
        try {
            Cursor result;

            DatabaseResults postDatas = iterator(preparedQuery).getRawResults();

            AndroidDatabaseResults rawResult = (AndroidDatabaseResults) postDatas;
            result = rawResult.getRawCursor();

            return result;

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            iterator().closeQuietly();
        }
        return null;
    }

    public AnnounceHorizontalCursorAdapter getPreparedCursorAdapter(AnnounceVHItem item) {
        PreparedQuery<PostData> preparedQuery;

        // A positive source id selects that source's posts; zero or a negative id falls back to
        // the top-post list. The adapter receives the query as well as the cursor.
        if (item.getCategorySourceData().getSourceId() > 0)
            preparedQuery = getPostsPreparedQuery(item.getCategorySourceData().getSourceId());
        else preparedQuery = getTopPostsPreparedQuery();

        Cursor sourcesCursor = getSourcesCursor(preparedQuery);

        AnnounceHorizontalCursorAdapter cursorAdapter = new AnnounceHorizontalCursorAdapter(item, preparedQuery, sourcesCursor);

        return cursorAdapter;
    }

    public void updateCursorAdapter(AnnounceHorizontalCursorAdapter adapter) {
        PreparedQuery<PostData> preparedQuery;

        // Rebuilds the query and cursor with the same source-id rule as getPreparedCursorAdapter.
        // Both are then swapped into the existing adapter, so it shows rows written since it was
        // created.
        if (adapter.getItem().getCategorySourceData().getSourceId() > 0)
            preparedQuery = getPostsPreparedQuery(adapter.getItem().getCategorySourceData().getSourceId());
        else preparedQuery = getTopPostsPreparedQuery();

        Cursor sourcesCursor = getSourcesCursor(preparedQuery);

        adapter.changeCursor(sourcesCursor, preparedQuery);
    }

    /**
     * Uses the same source-id rule for a widget. The returned cursor may be null if the query
     * could not be built or run, and the caller owns it.
     */
    public Cursor getCursorForWidget(int sourceId) {
        PreparedQuery<PostData> preparedQuery;

        if (sourceId > 0)
            preparedQuery = getPostsPreparedQuery(sourceId);
        else preparedQuery = getTopPostsPreparedQuery();

        Cursor sourcesCursor = getSourcesCursor(preparedQuery);

        return sourcesCursor;
    }
}
