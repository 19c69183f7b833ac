/*
 * ORMLite DAO for bookmark rows keyed by post_id, with sync_state, position and sync_time_stamp
 * columns. A row is NEW after a local add, SYNCHRONIZED after a server ack or a merge, DELETE
 * after an authorized local removal, and DELETED after the server confirms. deleteMarkedBookmarks
 * then physically removes DELETED rows once they are older than the window. The visible list is
 * the NEW and SYNCHRONIZED rows in ascending position, with position 0 first. Changes that touch
 * several rows run inside callBatchTasks. SQL errors are printed and turned into null, empty lists
 * or false.
 */
package anews.com.model.bookmarks.dao;

import android.database.Cursor;

import anews.com.model.DBHelperFactory;
import anews.com.model.bookmarks.BookmarksInfo;
import anews.com.model.bookmarks.dto.BookmarksListIds;
import anews.com.model.bookmarks.dto.BookmarksPostsIds;
import anews.com.model.bookmarks.dto.BookmarksSyncState;
import anews.com.model.news.dto.PostData;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class BookmarksPostsIdsDao extends BaseDaoImpl<BookmarksPostsIds, Integer> implements Dao<BookmarksPostsIds, Integer> {

    public BookmarksPostsIdsDao(ConnectionSource connectionSource, Class<BookmarksPostsIds> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }


    /**
     * Puts the post at position 0 and shifts every other row down by one while keeping their
     * order. Example: A at 0 and B at 1, then add C, gives C 0, A 1, B 2. A row that already
     * exists for the post, even in DELETE or DELETED state, is revived as NEW rather than
     * duplicated.
     */
    public void addNewBookmarks(final PostData postData) {
        try {
            if (queryForEq("post_id", postData.getId()) == null) {
                return;
            }
            callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Loaded before the new row is written, so the renumbering below covers only
                    // the other posts, including rows pending deletion.
                    List<BookmarksPostsIds> allData = queryBuilder().orderBy("position", true).
                            where().notIn("post_id", postData.getId()).query();
                    BookmarksPostsIds exists = getBookmarks(postData.getId());
                    if (exists != null) {
                        exists.setSyncState(BookmarksSyncState.NEW);
                        exists.setPosition(0);
                        exists.update();
                    } else {
                        create(new BookmarksPostsIds(postData, BookmarksSyncState.NEW, 0));
                    }
                    for (int i = 0; i < allData.size(); i++) {
                        BookmarksPostsIds postIds = allData.get(i);
                        // Rows without post data get an empty placeholder for their post id before
                        // being written back.
                        if (postIds.getPostData() == null) {
                            postIds.setPostData(PostData.createEmptyPost(postIds.getPostId()));
                        }
                        postIds.setPosition(i + 1);
                        postIds.update();
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates SYNCHRONIZED rows at their list index and skips posts already stored. Skipped
     * indices leave gaps: if index 1 already exists, new rows get positions 0 and 2.
     */
    public void addMigrationsBookmarks(final ArrayList<PostData> postDatas) {
        try {
            callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (int i = 0; i < postDatas.size(); i++) {
                        if (getBookmarks(postDatas.get(i).getId()) == null) {
                            create(new BookmarksPostsIds(postDatas.get(i), BookmarksSyncState.SYNCHRONIZED, i));
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row for the post, or null when none is found or the query fails.
     */
    private BookmarksPostsIds getBookmarks(int postID) {
        try {
            List<BookmarksPostsIds> postsDatas = queryForEq("post_id", postID);
            if (postsDatas.size() > 0) {
                return postsDatas.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selects rows where sync_state is NEW OR SYNCHRONIZED; or(2) joins the two preceding clauses.
     * Rows are ordered by position ascending, and the method returns null on error.
     */
    public PreparedQuery<BookmarksPostsIds> getBookmarksPreparedQuery() {
        try {
            QueryBuilder<BookmarksPostsIds, Integer> bookmarksDataDaoBuilder = DBHelperFactory.getHelper().getBookmarksDataDao().queryBuilder();
            Where<BookmarksPostsIds, Integer> where = queryBuilder().where();
            where.eq("sync_state", BookmarksSyncState.NEW);
            where.eq("sync_state", BookmarksSyncState.SYNCHRONIZED);
            where.or(2);
            bookmarksDataDaoBuilder.setWhere(where);
            return bookmarksDataDaoBuilder.orderBy("position", true).prepare();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw Android cursor behind the query results, for the adapter to read; it returns
     * null when the query fails.
     */
    public Cursor getBookmarksCursor(PreparedQuery<BookmarksPostsIds> bookmarksPreparedQuery) {
        try {
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator(bookmarksPreparedQuery).getRawResults();
            return results.getRawCursor();

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            iterator().closeQuietly();
        }
        return null;
    }

    public List<BookmarksPostsIds> getNewBookmarksForAdd() {
        try {
            return queryForEq("sync_state", BookmarksSyncState.NEW);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Only the first row for the post is used. When the deletion must be synced, the row stays
     * with its post data replaced by an empty placeholder and its state set to DELETE. That state
     * hides it from the visible query but keeps the id for the server delete step.
     */
    public void deleteFromBookMarks(int postId, boolean needSynchronizeDeleteFromBookMarks) {
        try {
            List<BookmarksPostsIds> list = queryForEq("post_id", postId);
            if (list.size() > 0) {
                BookmarksPostsIds bookmarksPostsIds = list.get(0);
                if (bookmarksPostsIds != null) {
                    if (needSynchronizeDeleteFromBookMarks) {
                        bookmarksPostsIds.setPostData(PostData.createEmptyPost(postId));
                        bookmarksPostsIds.setSyncState(BookmarksSyncState.DELETE);
                        bookmarksPostsIds.update();
                    } else {
                        bookmarksPostsIds.delete();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<BookmarksPostsIds> getBookmarksForDelete() {
        try {
            return queryForEq("sync_state", BookmarksSyncState.DELETE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Rows pending deletion (DELETE or DELETED) count as not bookmarked.
     */
    public boolean isInBookmarks(int postId) {
        try {
            List<BookmarksPostsIds> bookmarksPostsIdses = queryForEq("post_id", postId);
            if (bookmarksPostsIdses.size() > 0) {
                BookmarksPostsIds bookmarksPostsIds = bookmarksPostsIdses.get(0);
                if (bookmarksPostsIds != null) {
                    return bookmarksPostsIds.getSyncState() == BookmarksSyncState.NEW || bookmarksPostsIds.getSyncState() == BookmarksSyncState.SYNCHRONIZED;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes DELETED rows stamped more than 300000 ms ago. Example: a delete confirmed at time t
     * is purged by the first successful full sync after t plus five minutes.
     */
    public void deleteMarkedBookmarks() {
        try {
            DeleteBuilder<BookmarksPostsIds, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().in("sync_state", BookmarksSyncState.DELETED).and().
                    lt("sync_time_stamp", System.currentTimeMillis() - BookmarksInfo.SERVER_CACHE_TIME_UPDATE);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the server's ordered id list into the table. Local-only rows are kept first, server
     * rows follow in server order, and rows pending deletion are left untouched. The callable's
     * own return value is discarded, so the method returns false only when callBatchTasks throws
     * SQLException.
     */
    public boolean syncBookmarks(final ArrayList<BookmarksListIds> bookmarksListIds) {
        try {
            callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    List<Integer> serverIds = new ArrayList<>();
                    for (BookmarksListIds listsIds : bookmarksListIds) {
                        serverIds.add(listsIds.getId());
                    }
                    // Local rows absent from the server, in their current order; they stay ahead
                    // of the server rows unless removed below.
                    List<BookmarksPostsIds> clientIds = DBHelperFactory.getHelper().getBookmarksDataDao().queryBuilder().orderBy("position", true).
                            where().notIn("post_id", serverIds).query();
                    for (Iterator<BookmarksPostsIds> iterator = clientIds.iterator(); iterator.hasNext(); ) {
                        BookmarksPostsIds clientId = iterator.next();
                        // A SYNCHRONIZED row missing from the server whose stamp is under 300000
                        // ms old is removed from both the table and this list.
                        if (clientId.getSyncState() == BookmarksSyncState.SYNCHRONIZED && System.currentTimeMillis() - clientId.getSyncTimeStamp() < BookmarksInfo.SERVER_CACHE_TIME_UPDATE) {
                            clientId.delete();
                            iterator.remove();
                        }
                    }
                    // Server rows start one past the last kept local row. Example: kept local rows
                    // at positions 0 and 3 and server ids [7, 9] put post 7 at 4 and post 9 at 5.
                    int bifShift = 0;
                    if (clientIds.size() > 0) {
                        bifShift = clientIds.get(clientIds.size() - 1).getPosition() + 1;
                    }
                    for (int i = 0; i < bookmarksListIds.size(); i++) {
                        BookmarksListIds bookmarksListIds1 = bookmarksListIds.get(i);
                        List<BookmarksPostsIds> exists = queryForEq("post_id", bookmarksListIds1.getId());
                        if (exists.size() > 0) {
                            // A local DELETE or DELETED state outranks the server list, so a
                            // pending removal is not undone. Other existing rows are rewritten as
                            // SYNCHRONIZED with an empty placeholder post and their new position.
                            if (exists.get(0).getSyncState() != BookmarksSyncState.DELETE && exists.get(0).getSyncState() != BookmarksSyncState.DELETED) {
                                update(new BookmarksPostsIds(PostData.createEmptyPost(bookmarksListIds1.getId()), BookmarksSyncState.SYNCHRONIZED, i + bifShift));
                            }
                        } else {
                            createOrUpdate(new BookmarksPostsIds(PostData.createEmptyPost(bookmarksListIds1.getId()), BookmarksSyncState.SYNCHRONIZED, i + bifShift));
                        }
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
