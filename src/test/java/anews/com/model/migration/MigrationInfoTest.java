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
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.news.dto.SourceSyncState;
import anews.com.utils.AppUtils;
import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MigrationInfoTest {

    @Test
    public void theOlderDatabasesSourcesAndFavouritesCarryOverAndTheOlderFileGoes() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        DatabaseHelper oldHelper = new DatabaseHelper(app);
        SQLiteDatabase oldDb = oldHelper.getWritableDatabase();
        oldDb.insert("CategoriesTable", null, Category.getCategoryValues(new Category(12, "ru", "Sport", null, 0, 0, 0L, true)));
        oldDb.insert("FeedsTable", null, Feed.getFeedValues(new Feed("ru", 12, "101", false, "Sport feed", "", Feed.Enabled.TRUE)));
        oldDb.insert("FeedsTable", null, Feed.getFeedValues(new Feed("ru", 12, "202", true, "Sport stream", "", Feed.Enabled.TRUE)));
        oldDb.insert("FeedsTable", null, Feed.getFeedValues(new Feed("ru", 12, "303", false, "Switched off", "", Feed.Enabled.FALSE)));
        ContentValues favorite = new ContentValues();
        favorite.put("bestruid", "1181");
        favorite.put("title", "Kept post");
        favorite.put("loadDate", "0");
        favorite.put("isFavorite", 1);
        oldDb.insert("PostsTable", null, favorite);
        oldHelper.close();
        assertTrue(AppUtils.isNeedMigration());

        MigrationInfo migrationInfo = app.getModel().getMigrationInfo();
        migrationInfo.startMigration();
        for (int i = 0; i < 300 && migrationInfo.isUpdating(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<CategoryData> subscriptions = DBHelperFactory.getHelper().getCategoryDataDao().getUserSubs();
        assertEquals(1, subscriptions.size());
        assertEquals(12, subscriptions.get(0).getId());
        assertEquals(2, subscriptions.get(0).getCategorySourceData().size());
        assertEquals(SourceSyncState.SUBSCRIBED, DBHelperFactory.getHelper().getStreamDataDao().isSubscribed(202));
        assertEquals(SourceSyncState.UNSUBSCRIBED, DBHelperFactory.getHelper().getFeedDataDao().queryForId(303).getSubscribeState());
        assertTrue(DBHelperFactory.getHelper().getBookmarksDataDao().isInBookmarks(1181));
        assertFalse(AppUtils.isNeedMigration());
    }
}
