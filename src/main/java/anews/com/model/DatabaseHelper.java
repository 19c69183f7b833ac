/*
 * Opens the app's SQLite database through ORMLite, builds its eleven entity tables when the
 * database is first created, and brings older schemas up to version 310 in stepped upgrade blocks.
 * Data access goes through DAO getters that each build their DAO on first call and cache it in a
 * field. The upgrade and clear routines reuse those same getters to name the tables they drop.
 * Three clear methods empty single tables by dropping and recreating them, and clearDB does this
 * for every table. Every SQLException is caught and printed rather than thrown, so callers get no
 * failure signal beyond a null DAO.
 */
package anews.com.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import anews.com.model.blacklist.dao.BlackListDao;
import anews.com.model.blacklist.dto.BlackListData;
import anews.com.model.bookmarks.dao.BookmarksPostsIdsDao;
import anews.com.model.bookmarks.dto.BookmarksPostsIds;
import anews.com.model.categories.dao.CategoryDataDao;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.events.dao.EventPushDataDao;
import anews.com.model.events.dto.EventPushData;
import anews.com.model.likes.dao.LikeDataDao;
import anews.com.model.likes.dto.LikeData;
import anews.com.model.news.dao.FeedDataDao;
import anews.com.model.news.dao.PostDataDao;
import anews.com.model.news.dao.SourcePostsIdsDao;
import anews.com.model.news.dao.StreamDataDao;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.FeedPostsIds;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.StreamData;
import anews.com.model.news.dto.StreamPostsIds;
import anews.com.model.news.dto.TopPostsIds;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {


    public static final String LOG_TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "new_anews_base.db";
    private static final int DATABASE_OLD_VERSION_270 = 270;
    /**
     * Marks compared with the stored version in onUpgrade; each is the first schema version that
     * already has the changes guarded by its block.
     */
    private static final int DATABASE_OLD_VERSION_280 = 280;
    private static final int DATABASE_OLD_VERSION_290 = 290;
    private static final int DATABASE_OLD_VERSION_300 = 300;
    /**
     * Schema version handed to the open helper; when the stored database has a lower number,
     * onUpgrade is called with both numbers. This value is also the mark for the last upgrade
     * block, so that block runs for every older database.
     */
    private static final int DATABASE_NEW_VERSION = 310;
    /**
     * DAO caches, each filled by its getter on the first successful construction and left null
     * while construction fails.
     */
    private CategoryDataDao mCategoryDataDao;
    private StreamDataDao mStreamDataDao;
    private SourcePostsIdsDao<StreamPostsIds> mStreamPostsIdsDao;
    private SourcePostsIdsDao<FeedPostsIds> mFeedPostsIdsDao;
    private SourcePostsIdsDao<TopPostsIds> mTopPostsIdsDao;
    private BookmarksPostsIdsDao mBookmarksPostsIdsDao;
    private EventPushDataDao mEventPushDataDao;
    private PostDataDao mPostDataDao;
    private FeedDataDao mFeedDataDao;
    private LikeDataDao mLikesDataDao;
    private BlackListDao mBlackListDao;

    /**
     * Passes a null cursor factory, so the default SQLite cursors are used.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_NEW_VERSION);
        Log.d(LOG_TAG, "DatabaseHelper init");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.d(LOG_TAG, "create tables");
            TableUtils.createTable(connectionSource, CategoryData.class);
            TableUtils.createTable(connectionSource, PostData.class);
            TableUtils.createTable(connectionSource, FeedData.class);
            TableUtils.createTable(connectionSource, StreamData.class);
            TableUtils.createTable(connectionSource, EventPushData.class);
            TableUtils.createTable(connectionSource, StreamPostsIds.class);
            TableUtils.createTable(connectionSource, FeedPostsIds.class);
            TableUtils.createTable(connectionSource, TopPostsIds.class);
            TableUtils.createTable(connectionSource, BookmarksPostsIds.class);


            TableUtils.createTable(connectionSource, LikeData.class);
            TableUtils.createTable(connectionSource, BlackListData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (oldVersion < DATABASE_OLD_VERSION_280){
            try {
                // Dropping and recreating the three post-id list tables discards their rows; the
                // true argument tells ORMLite to ignore drop errors, such as a missing table.
                TableUtils.dropTable(getStreamPostsIds(), true);
                TableUtils.dropTable(getFeedPostsIds(), true);
                TableUtils.dropTable(getTopPostsIdsDao(), true);

                TableUtils.createTable(connectionSource, StreamPostsIds.class);
                TableUtils.createTable(connectionSource, FeedPostsIds.class);
                TableUtils.createTable(connectionSource, TopPostsIds.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < DATABASE_OLD_VERSION_290){
            try {
                // Event rows are discarded, and the table is rebuilt from the current
                // EventPushData definition.
                TableUtils.dropTable(getEventPushDataDao(), true);
                TableUtils.createTable(connectionSource, EventPushData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < DATABASE_OLD_VERSION_300){
            try {
                // The columns are added in place, so existing post rows are kept and read NULL in
                // is_liked and is_read until written. If the first ALTER throws, the second is
                // skipped.
                getPostDataDao().executeRaw("ALTER TABLE `post_data` ADD COLUMN is_liked INTEGER;");
                getPostDataDao().executeRaw("ALTER TABLE `post_data` ADD COLUMN is_read INTEGER;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < DATABASE_NEW_VERSION){
            try {
                // The blacklist table is rebuilt and loses its rows. The likes table is only
                // created when absent, so existing like rows survive the upgrade.
                TableUtils.dropTable(getBlackListDao(), true);
                TableUtils.createTable(connectionSource, BlackListData.class);
                TableUtils.createTableIfNotExists(connectionSource, LikeData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the DAO on first call and reuses it afterwards; the other DAO getters follow the same
     * pattern. If the constructor throws, the error is printed, null is returned and the next call
     * tries again.
     */
    public CategoryDataDao getCategoryDataDao() {
        if (mCategoryDataDao == null) {
            try {
                mCategoryDataDao = new CategoryDataDao(getConnectionSource(), CategoryData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mCategoryDataDao;
    }

    public EventPushDataDao getEventPushDataDao() {
        if (mEventPushDataDao == null) {
            try {
                mEventPushDataDao = new EventPushDataDao(getConnectionSource(), EventPushData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mEventPushDataDao;
    }

    public StreamDataDao getStreamDataDao() {
        if (mStreamDataDao == null) {
            try {
                mStreamDataDao = new StreamDataDao(getConnectionSource(), StreamData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mStreamDataDao;
    }

    /**
     * Declared with a raw return type, so callers get SourcePostsIdsDao without its TopPostsIds
     * element type; the stream and feed getters below do the same.
     */
    public SourcePostsIdsDao getTopPostsIdsDao() {
        if (mTopPostsIdsDao == null) {
            try {
                mTopPostsIdsDao = new SourcePostsIdsDao<>(getConnectionSource(), TopPostsIds.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mTopPostsIdsDao;
    }

    public SourcePostsIdsDao getStreamPostsIds() {
        if (mStreamPostsIdsDao == null) {
            try {
                mStreamPostsIdsDao = new SourcePostsIdsDao<StreamPostsIds>(getConnectionSource(), StreamPostsIds.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mStreamPostsIdsDao;
    }

    public SourcePostsIdsDao getFeedPostsIds() {
        if (mFeedPostsIdsDao == null) {
            try {
                mFeedPostsIdsDao = new SourcePostsIdsDao<FeedPostsIds>(getConnectionSource(), FeedPostsIds.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mFeedPostsIdsDao;
    }


    public PostDataDao getPostDataDao() {
        if (mPostDataDao == null) {
            try {
                mPostDataDao = new PostDataDao(getConnectionSource(), PostData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mPostDataDao;
    }

    public FeedDataDao getFeedDataDao() {
        if (mFeedDataDao == null) {
            try {
                mFeedDataDao = new FeedDataDao(getConnectionSource(), FeedData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mFeedDataDao;
    }

    public BookmarksPostsIdsDao getBookmarksDataDao() {
        if (mBookmarksPostsIdsDao == null) {
            try {
                mBookmarksPostsIdsDao = new BookmarksPostsIdsDao(getConnectionSource(), BookmarksPostsIds.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mBookmarksPostsIdsDao;
    }

    public LikeDataDao getLikesDataDao() {
        if (mLikesDataDao == null) {
            try {
                mLikesDataDao = new LikeDataDao(getConnectionSource(), LikeData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mLikesDataDao;
    }

    public BlackListDao getBlackListDao() {
        if (mBlackListDao == null) {
            try {
                mBlackListDao = new BlackListDao(getConnectionSource(), BlackListData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mBlackListDao;
    }


    /**
     * Empties the top posts id table by dropping and recreating it by entity class rather than
     * through the DAO, so the cached DAO stays in place.
     */
    public void clearTopPostsIdsBase() {
        try {
            TableUtils.dropTable(getConnectionSource(), TopPostsIds.class, true);
            TableUtils.createTable(getConnectionSource(), TopPostsIds.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same drop-and-recreate emptying for the push event table.
     */
    public void clearEvents() {
        try {
            TableUtils.dropTable(getConnectionSource(), EventPushData.class, true);
            TableUtils.createTable(getConnectionSource(), EventPushData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same drop-and-recreate emptying for the bookmarks table.
     */
    public void clearBookMarks() {
        try {
            TableUtils.dropTable(getConnectionSource(), BookmarksPostsIds.class, true);
            TableUtils.createTable(getConnectionSource(), BookmarksPostsIds.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every table: all eleven are dropped first, then recreated from their DAOs, so each
     * getter is called twice but builds its DAO at most once. An SQLException at any step ends the
     * method after printing it, and the steps after it don't run.
     */
    public void clearDB() {
        try {
            TableUtils.dropTable(getCategoryDataDao(), true);
            TableUtils.dropTable(getPostDataDao(), true);
            TableUtils.dropTable(getFeedDataDao(), true);
            TableUtils.dropTable(getStreamDataDao(), true);
            TableUtils.dropTable(getEventPushDataDao(), true);

            TableUtils.dropTable(getStreamPostsIds(), true);
            TableUtils.dropTable(getFeedPostsIds(), true);
            TableUtils.dropTable(getTopPostsIdsDao(), true);
            TableUtils.dropTable(getBookmarksDataDao(), true);
            TableUtils.dropTable(getLikesDataDao(), true);
            TableUtils.dropTable(getBlackListDao(), true);



            TableUtils.createTable(getCategoryDataDao());
            TableUtils.createTable(getPostDataDao());
            TableUtils.createTable(getFeedDataDao());
            TableUtils.createTable(getStreamDataDao());
            TableUtils.createTable(getEventPushDataDao());


            TableUtils.createTable(getStreamPostsIds());
            TableUtils.createTable(getFeedPostsIds());
            TableUtils.createTable(getBookmarksDataDao());
            TableUtils.createTable(getTopPostsIdsDao());
            TableUtils.createTable(getLikesDataDao());
            TableUtils.createTable(getBlackListDao());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
