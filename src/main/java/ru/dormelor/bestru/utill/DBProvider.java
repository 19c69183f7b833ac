/*
 * Exposes one SQLite database through a content provider with four URI paths, each mapped by the
 * UriMatcher to one table: categories, post, top and feed. onCreate must run first, because it
 * builds the matcher and opens the shared writable database that every other method uses. query,
 * insert, update and delete pick the table from the matched code and then notify the content
 * resolver, so cursors returned by query can reload. bulkInsert turns category, post and feed
 * batches into transactional upserts: each row is updated where its key columns match, and
 * inserted only when nothing matched.
 */
package ru.dormelor.bestru.utill;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import ru.dormelor.bestru.loader.Constants;

public class DBProvider extends ContentProvider implements Constants {

  public static final String TAG = ContentProvider.class.getSimpleName();
  /**
   * Authority shared by all four content URIs and by the matcher patterns registered in onCreate,
   * so a change here must keep both in step.
   */
  public static final String PROVIDER_NAME = "ru.dormelor.bestru.data.category";
  public static final Uri CONTENT_URI_CATEGORY = Uri
      .parse("content://" + PROVIDER_NAME + "/categories");
  public static final Uri CONTENT_URI_POST = Uri.parse("content://" + PROVIDER_NAME + "/post");
  public static final Uri CONTENT_URI_TOP = Uri.parse("content://" + PROVIDER_NAME + "/top");
  public static final Uri CONTENT_URI_FEED = Uri.parse("content://" + PROVIDER_NAME + "/feed");
  /**
   * Match codes returned by mUriMatcher; a URI that was never registered yields
   * UriMatcher.NO_MATCH (-1), which each switch below handles on its own.
   */
  private static final int CATEGORY = 1;
  private static final int POST = 2;
  private static final int TOP = 3;
  private static final int FEED = 4;
  private UriMatcher mUriMatcher;
  private SQLiteDatabase mCategoryDB;

  @Override public boolean onCreate() {
    Context context = getContext();
    mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    mUriMatcher.addURI(PROVIDER_NAME, "categories", CATEGORY);
    mUriMatcher.addURI(PROVIDER_NAME, "feed", FEED);
    mUriMatcher.addURI(PROVIDER_NAME, "post", POST);
    mUriMatcher.addURI(PROVIDER_NAME, "top", TOP);
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    // Opening the database here runs DatabaseHelper.onCreate on first use, so the tables exist
    // before any query; the provider reports a failed start only if no database handle came back.
    mCategoryDB = dbHelper.getWritableDatabase();
    return (mCategoryDB != null);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
    switch (mUriMatcher.match(uri)) {
      case CATEGORY:
        sqlBuilder.setTables("Categories");
        // Categories and posts default to alphabetical order by title when the caller gives no
        // sort; top and feed rows keep whatever order SQLite returns unless a sort is passed.
        if (sortOrder == null || sortOrder.isEmpty()) {
          sortOrder = "title";
        }
        break;
      case POST:
        sqlBuilder.setTables("Posts");
        if (sortOrder == null || sortOrder.isEmpty()) {
          sortOrder = "title";
        }
        break;
      case TOP:
        sqlBuilder.setTables("Top");
        break;
      case FEED:
        sqlBuilder.setTables("Feed");
        break;
    }
    Cursor c = sqlBuilder
        .query(mCategoryDB, projection, selection, selectionArgs, null, null, sortOrder);
    // Registering the request URI lets the notifyChange calls from insert, update and delete on
    // the same path mark this cursor as changed.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public String getType(Uri uri) {
    String result = "";
    // Each recognised path gets its own type string; an unrecognised URI throws instead of
    // returning the empty default.
    switch (mUriMatcher.match(uri)) {
      case CATEGORY:
        result = "ru.dormelor.bestru.data.category/" + PROVIDER_NAME + " ";
        break;
      case POST:
        result = "ru.dormelor.bestru.data.post/" + PROVIDER_NAME + " ";
        break;
      case TOP:
        result = "ru.dormelor.bestru.data.top/" + PROVIDER_NAME + " ";
        break;
      case FEED:
        result = "ru.dormelor.bestru.data.feed/" + PROVIDER_NAME + " ";
        break;
      default:
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
    return result;
  }

  /**
   * Upserts feeds inside one transaction, keyed on the pair categoryKey and feedKey: each value
   * set first updates matching rows and is inserted only when the update touched none. The result
   * counts inserts alone, so a batch of three where two already exist returns 1. Entries missing
   * either key are skipped, and the uri argument is not read.
   */
  private int bulkInsertFeeds(Uri uri, ContentValues[] values) {
    String whereClause = String.format("%s=? AND %s=?", "categoryKey", "feedKey");
    int numInserted = 0;
    mCategoryDB.beginTransaction();
    try {
      for (ContentValues cVal : values) {
        if (cVal.getAsString("categoryKey") == null || cVal.getAsString("feedKey") == null) {
          continue;
        }
        String whereArgs[] = { cVal.getAsString("categoryKey"), cVal.getAsString("feedKey") };
        int updated = mCategoryDB.update("Feed", cVal, whereClause, whereArgs);
        if (updated == 0) {
          long newID = mCategoryDB.insert("Feed", null, cVal);
          if (newID > 0) {
            numInserted++;
          }
        }
      }
      // Reached only when no SQLException was thrown; without this mark, endTransaction rolls back
      // every row written in the batch.
      mCategoryDB.setTransactionSuccessful();
    } catch (SQLException ex) {
      Logger.logError(TAG, ex);
      numInserted = 0;
    } finally {
      mCategoryDB.endTransaction();
    }
    return numInserted;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long row;
    switch (mUriMatcher.match(uri)) {
      case CATEGORY:
        row = mCategoryDB.insert("Categories", "", values);
        break;
      case POST:
        row = mCategoryDB.insert("Posts", "", values);
        break;
      case TOP:
        row = mCategoryDB.insert("Top", "", values);
        break;
      case FEED:
        row = mCategoryDB.insert("Feed", "", values);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // SQLiteDatabase.insert returns -1 on failure, for example when a not null column such as
    // title is missing, so only a positive row id builds a result URI; otherwise SQLException is
    // thrown.
    if (row > 0) {
      Uri uri1 = null;
      switch (mUriMatcher.match(uri)) {
        case CATEGORY:
          uri1 = ContentUris.withAppendedId(CONTENT_URI_CATEGORY, row);
          break;
        case POST:
          uri1 = ContentUris.withAppendedId(CONTENT_URI_POST, row);
          break;
        case TOP:
          uri1 = ContentUris.withAppendedId(CONTENT_URI_TOP, row);
          break;
        case FEED:
          uri1 = ContentUris.withAppendedId(CONTENT_URI_FEED, row);
          break;
      }
      getContext().getContentResolver().notifyChange(uri1, null);
      return uri1;
    }
    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count;
    switch (mUriMatcher.match(uri)) {
      case CATEGORY:
        count = mCategoryDB.delete("Categories", selection, selectionArgs);
        break;
      case POST:
        count = mCategoryDB.delete("Posts", selection, selectionArgs);
        break;
      case TOP:
        count = mCategoryDB.delete("Top", selection, selectionArgs);
        break;
      case FEED:
        count = mCategoryDB.delete("Feed", selection, selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // Notification is sent on the request URI even when count is 0.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = 0;
    switch (mUriMatcher.match(uri)) {
      case CATEGORY:
        count = mCategoryDB.update("Categories", values, selection, selectionArgs);
        break;
      case POST:
        count = mCategoryDB.update("Posts", values, selection, selectionArgs);
        break;
      case TOP:
        count = mCategoryDB.update("Top", values, selection, selectionArgs);
        break;
      case FEED:
        count = mCategoryDB.update("Feed", values, selection, selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  /**
   * Same upsert as bulkInsertFeeds but keyed on categoryKey alone; values without categoryKey are
   * dropped, and a categoryKey already present in several rows updates all of them.
   */
  private int bulkInsertCategories(Uri uri, ContentValues[] values) {
    String whereClause = String.format("%s=?", "categoryKey");
    int numInserted = 0;
    mCategoryDB.beginTransaction();
    try {
      for (ContentValues cVal : values) {
        if (cVal.getAsString("categoryKey") == null) {
          continue;
        }
        String whereArgs[] = { cVal.getAsString("categoryKey") };
        int updated = mCategoryDB.update("Categories", cVal, whereClause, whereArgs);
        if (updated == 0) {
          long newID = mCategoryDB.insert("Categories", null, cVal);
          if (newID > 0) {
            numInserted++;
          }
        }
      }
      mCategoryDB.setTransactionSuccessful();
    } catch (SQLException ex) {
      Logger.logError(TAG, ex);
      numInserted = 0;
    } finally {
      mCategoryDB.endTransaction();
    }
    return numInserted;
  }

  /**
   * Upserts posts in one transaction, keyed on categoryKey, bestruid and feedKey. Posts of the top
   * category, identified by the literal compared below, may arrive without feedKey; all others
   * need all three keys or are skipped.
   */
  private int bulkInsertPosts(Uri uri, ContentValues[] values) {
    String whereClause = String.format("%s=? AND %s=? AND %s=?", "categoryKey", "bestruid",
        "feedKey");
    int numInserted = 0;
    mCategoryDB.beginTransaction();
    try {
      for (ContentValues cVal : values) {
        String cKey = cVal.getAsString("categoryKey");
        String guid = cVal.getAsString("bestruid");
        String feedKey = cVal.getAsString("feedKey");
        boolean isTopCategory = "ТОП".equals(cKey);
        if (cKey == null || guid == null || (!isTopCategory && feedKey == null)) {
          continue;
        }
        // Integer.MIN_VALUE marks that the caller supplied no position.
        int position = Integer.MIN_VALUE;
        String whereArgs[] = { cKey, guid, feedKey };
        // The position is only written for new rows, never on update
        if (cVal.containsKey("position")) {
          position = cVal.getAsInteger("position");
          // Example: for a post already stored at position 2, incoming position 5 leaves it at 2,
          // while a post not yet stored is inserted at 5.
          cVal.remove("position");
        }

        int updated = mCategoryDB.update("Posts", cVal, whereClause, whereArgs);
        if (updated == 0) {
          // A top-category post that comes with no position is never inserted; it can only refresh
          // an existing row.
          if (position != Integer.MIN_VALUE) {
            cVal.put("position", position);
          } else if (isTopCategory) {
            continue;
          }
          long newID = mCategoryDB.insert("Posts", null, cVal);
          if (newID > 0) {
            numInserted++;
          }
        }
      }
      mCategoryDB.setTransactionSuccessful();
    } catch (SQLException ex) {
      Logger.logError(TAG, ex);
      numInserted = 0;
    } finally {
      mCategoryDB.endTransaction();
    }
    return numInserted;
  }

  /**
   * Dispatches to the upsert helpers; top paths and unmatched URIs fall back to ContentProvider's
   * default, which calls insert once per value, so an unmatched URI throws from insert.
   */
  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    int ret = 0;
    switch (mUriMatcher.match(uri)) {
      case CATEGORY:
        ret = bulkInsertCategories(uri, values);
        break;
      case POST:
        ret = bulkInsertPosts(uri, values);
        break;
      case FEED:
        ret = bulkInsertFeeds(uri, values);
        break;
      case TOP:
      default:
        ret = super.bulkInsert(uri, values);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return ret;
  }
}
