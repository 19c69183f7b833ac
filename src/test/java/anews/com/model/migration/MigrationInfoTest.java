/*
 * Builds the older app database with its own DatabaseHelper and fills it with one category and
 * three feeds. One feed is a stream and one is disabled. It also adds two favourites, stored as a
 * body row and a position row each. The test then runs MigrationInfo and polls the main looper
 * until the migration stops updating. It checks that the category became a subscription with its
 * sources, that each source has the right subscribe state, and that the favourites became ordered
 * bookmarks with their text and source title. Finally it checks that the app no longer reports a
 * need to migrate.
 */
package anews.com.model.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anews.com.App;
import anews.com.model.DBHelperFactory;
import anews.com.model.bookmarks.dto.BookmarksPostsIds;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.news.dto.SourceSyncState;
import anews.com.utils.AppUtils;
import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostBuilder;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MigrationInfoTest {

    @Test
    public void theOlderDatabasesSourcesAndFavouritesCarryOverAndTheOlderFileGoes() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Opening the older helper creates its tables in the older database file. Closing it below
        // releases the file before the migration opens it.
        DatabaseHelper oldHelper = new DatabaseHelper(app);
        SQLiteDatabase oldDb = oldHelper.getWritableDatabase();
        oldDb.insert("CategoriesTable", null, Category.getCategoryValues(new Category(12, "ru", "Sport", null, 0, 0, 0L, true)));
        oldDb.insert("FeedsTable", null, Feed.getFeedValues(new Feed("ru", 12, "101", false, "Sport feed", "", Feed.Enabled.TRUE)));
        // The true flag marks 202 as a stream, which is why the test later checks it through the
        // stream DAO.
        oldDb.insert("FeedsTable", null, Feed.getFeedValues(new Feed("ru", 12, "202", true, "Sport stream", "", Feed.Enabled.TRUE)));
        // Feed.Enabled.FALSE is expected to migrate as an unsubscribed feed.
        oldDb.insert("FeedsTable", null, Feed.getFeedValues(new Feed("ru", 12, "303", false, "Switched off", "", Feed.Enabled.FALSE)));
        // The positions run opposite to the insert order, so the bookmark order must come from
        // position and not from row order.
        insertFavorite(oldDb, "1181", "Kept second", 2);
        insertFavorite(oldDb, "1190", "Kept first", 1);
        oldHelper.close();
        // The older database's presence is what makes the app report that a migration is needed.
        assertTrue(AppUtils.isNeedMigration());

        MigrationInfo migrationInfo = app.getModel().getMigrationInfo();
        migrationInfo.startMigration();
        // Polls at most 300 times with a 10 ms sleep, about 3 s in total, idling the main looper
        // so results posted there are delivered.
        for (int i = 0; i < 300 && migrationInfo.isUpdating(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<CategoryData> subscriptions = DBHelperFactory.getHelper().getCategoryDataDao().getUserSubs();
        assertEquals(1, subscriptions.size());
        assertEquals(12, subscriptions.get(0).getId());
        // The migrated category must carry two sources.
        assertEquals(2, subscriptions.get(0).getCategorySourceData().size());
        assertEquals(SourceSyncState.SUBSCRIBED, DBHelperFactory.getHelper().getStreamDataDao().isSubscribed(202));
        assertEquals(SourceSyncState.UNSUBSCRIBED, DBHelperFactory.getHelper().getFeedDataDao().queryForId(303).getSubscribeState());
        // Ordered by position ascending, so position 1 ("Kept first") comes first.
        List<BookmarksPostsIds> bookmarks = DBHelperFactory.getHelper().getBookmarksDataDao().queryBuilder().orderBy("position", true).query();
        assertEquals(2, bookmarks.size());
        assertEquals("Kept first", bookmarks.get(0).getPostData().getTitle());
        assertEquals("Kept second", bookmarks.get(1).getPostData().getTitle());
        // The older announce text becomes the summary, and the older source title becomes the feed
        // title.
        assertEquals("Announce of Kept second", bookmarks.get(1).getPostData().getSummary());
        assertEquals("Source", bookmarks.get(1).getPostData().getFeedTitle());
        // The older string id "1181" must be findable as the numeric id 1181.
        assertTrue(DBHelperFactory.getHelper().getBookmarksDataDao().isInBookmarks(1181));
        assertFalse(AppUtils.isNeedMigration());
    }

    /**
     * Writes one favourite in the older schema. The builder's values are split into a body row,
     * flagged with isFavorite = 1, and a separate row in PostPositions.
     */
    private static void insertFavorite(SQLiteDatabase oldDb, String id, String title, int position) {
        ContentValues post = new PostBuilder().setId(id).setTitle(title).setAnnounce("Announce of " + title)
                .setFullText("<p>" + title + "</p>").setLink("https://news.example/" + id).setSourceTitle("Source")
                .setPublicationDate(1500000000L).setFeedId("favorites_feed").setCategoryId(-3).setPosition(position)
                .setNew(false).getContentValues();
        ContentValues body = PostCursor.getOnlyPostBodyValue(post);
        body.put("isFavorite", 1);
        oldDb.insert("PostsTable", null, body);
        oldDb.insert("PostPositions", null, PostCursor.getOnlyPostPositionValue(post));
    }
}
