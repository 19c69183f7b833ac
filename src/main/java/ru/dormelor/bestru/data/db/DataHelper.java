/*
 * Rebuilds category and feed data in the "Category" database in one transaction: both tables are
 * emptied, refilled from the two maps, then every feed listed as moved gets its new categoryId
 * written into FeedsTable and PostsTable. Returns true after commit and false after an
 * SQLException, when everything is rolled back, and closes the database in both cases.
 */
package ru.dormelor.bestru.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.logger.L;

public class DataHelper {
    private static  final String TAG = DataHelper.class.toString();

    public static boolean updateAll(Context context, Map<Integer, Category> categoryMap, Map<String, Feed> feedMap, List<String> movedFeedList) {
        // Opens the database directly by name through the Context rather than through a provider;
        // the finally block closes it.
        SQLiteDatabase db = context.openOrCreateDatabase("Category", Context.MODE_PRIVATE, null);
        try {
            db.beginTransaction();
            db.delete("CategoriesTable", null, null);

            L delLogger = new L(L.getDefaultLogBuilder());
            delLogger.start("delete feed table");
            db.delete("FeedsTable", null, null);
            delLogger.end("delete feed table");

            Set<Integer> categoryKeySet = categoryMap.keySet();
            delLogger.start("insert category table");
            for (Integer categoryKey : categoryKeySet) {
                Category category = categoryMap.get(categoryKey);
                ContentValues values = Category.getCategoryValues(category);
                db.insert("CategoriesTable", null, values);
            }
            delLogger.end("insert category table");

            Set<String> feedIdSet = feedMap.keySet();
            delLogger.start("insert feed table");
            for (String feedId : feedIdSet) {
                Feed feed = feedMap.get(feedId);
                try {
                    ContentValues values = Feed.getFeedValues(feed);
                    db.insert("FeedsTable", null, values);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            delLogger.end("insert feed table");

            delLogger.start("update feed and post table");
            // Each moved id must be a key in feedMap, since its Feed supplies the new category.
            // Example: moved "f7" whose Feed has category 3 sets categoryId 3 on FeedsTable rows
            // with feedId "f7" and on PostsTable rows with that feedId whose categoryId is not -1,
            // so posts marked -1 keep their value.
            int movedFeedSize = movedFeedList.size();
            for (int i = 0; i < movedFeedSize; i++) {
                String movedfeedId = movedFeedList.get(i);
                Feed feed = feedMap.get(movedfeedId);
                int newCategoryId = feed.getCategoryId();

                ContentValues values = new ContentValues();
                values.put("categoryId", newCategoryId);
                db.update("FeedsTable", values, String.format("%s=?", "feedId"),
                        new String[]{movedfeedId});

                db.update("PostsTable", values, String.format(" %s = ? AND %s != ? ", "feedId",
                                "categoryId"),
                        new String[]{movedfeedId, String.valueOf(-1)});
            }
            delLogger.end("update feed and post table");

            // Commit happens only after all steps; an SQLException at any point leaves
            // endTransaction to discard the deletes as well.
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            L.e(e);
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

}
