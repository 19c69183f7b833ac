/*
 * Exposes one SQLite database as a content provider whose URIs map to categories, feeds, comments,
 * posts, post positions and a combined post-with-position entity. onCreate must run first: it
 * builds the URI matcher and opens the writable database that every other method reads or writes
 * through the shared mCategoryDB field. Reads go through query, which joins PostsTable with
 * PostPositions for the post URI; writes lock on mCategoryDB and then notify observers of the
 * affected URI. bulkInsert routes to per-table helpers that update an existing row by its key
 * columns or insert a new one inside a single transaction.
 */
package ru.dormelor.bestru.data.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.logger.L;

public class DBProvider extends ContentProvider {

	/**
	 * Authority shared by every content URI below and registered with the matcher in onCreate.
	 */
	public static final String PROVIDER_NAME = "ru.dormelor.bestru.data.category";

	/**
	 * Категории.
	 */
	public static final Uri CONTENT_URI_CATEGORY = Uri.parse("content://"+ PROVIDER_NAME + "/categories");

	/**
	 * Позиции постов.
	 */
	public static final Uri CONTENT_URI_POST_POSITIONS = Uri.parse("content://"+ PROVIDER_NAME + "/postpositions");
	/**
	 * Посты.
	 */
	public static final Uri CONTENT_URI_POST = Uri.parse("content://"+ PROVIDER_NAME + "/post");

	/**
	 * Post + Position.
	 */
	public static final Uri CONTENT_URI_POST_ENTITY = Uri.parse("content://"+ PROVIDER_NAME + "/postentity");
	public static final Uri CONTENT_URI_FEED = Uri.parse("content://"+ PROVIDER_NAME + "/feed");
	public static final Uri CONTENT_URI_COMMENT = Uri.parse("content://"+ PROVIDER_NAME + "/comments");

	/**
	 * Match codes returned by mUriMatcher; the switches below dispatch on them, so a new URI needs
	 * a code here, a registration in onCreate and a case in each method that should accept it.
	 */
	private static final int CATEGORY = 1;
	private static final int FEED = 4;
	private static final int COMMENT = 5;
	private static final int POST = 2;
	private static final int POST_ENTITY = 7;
	private static final int POST_ID = 3;
	private static final int POST_POSITIONS = 6;

	/**
	 * Single connection opened in onCreate; every method uses it and the write methods also
	 * synchronize on it, so writes made through this provider instance run one at a time.
	 */
	private SQLiteDatabase mCategoryDB;

	public static final String TAG = ContentProvider.class.getSimpleName();


	private UriMatcher mUriMatcher;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(PROVIDER_NAME, "categories", CATEGORY);
		mUriMatcher.addURI(PROVIDER_NAME, "feed", FEED);
		mUriMatcher.addURI(PROVIDER_NAME, "comments", COMMENT);
		mUriMatcher.addURI(PROVIDER_NAME,"post",POST);
		mUriMatcher.addURI(PROVIDER_NAME,"postpositions", POST_POSITIONS);
		mUriMatcher.addURI(PROVIDER_NAME, "postentity", POST_ENTITY);
		// The "#" wildcard matches only a numeric segment, so post/42 gives POST_ID while plain
		// post gives POST.
		mUriMatcher.addURI(PROVIDER_NAME, "post/#",  POST_ID);

		/**
		 * Create a write able database which will trigger its
         * creation if it doesn't already exist.
		 */

		DatabaseHelper dbHelper = new DatabaseHelper(context);
        mCategoryDB = dbHelper.getWritableDatabase();
		// onCreate reports success only when a database object came back.
		return (mCategoryDB != null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// Tables and group-by are chosen per URI; every case except POST falls through to the
		// builder query at the end with the caller's projection, selection and arguments.
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		String groupBy = null;

		switch (mUriMatcher.match(uri)) {
			case COMMENT:
				sqlBuilder.setTables("Comments");
				break;
			case FEED:
				sqlBuilder.setTables("FeedsTable");
				// Grouping by feedId yields one row per feed id in FeedsTable.
				groupBy = "feedId";
				break;
			case CATEGORY:
				sqlBuilder.setTables("CategoriesTable");
				if (sortOrder == null || sortOrder.isEmpty()){
					sortOrder = "title";
				}
				break;
			// Post reads bypass the builder and run raw SQL so PostsTable rows can be joined with
			// their PostPositions rows; the caller's selection is wrapped in parentheses after
			// WHERE and selectionArgs bind its placeholders. Example: selection "feedId=?" with no
			// sort order gives "... WHERE ( feedId=? ) ORDER BY title".
			case POST:
				sqlBuilder.setTables("PostsTable");
				if (sortOrder == null || sortOrder.isEmpty()){
					sortOrder = "title";
				}

				String sql =  getSelection(projection);

				if (selection != null) {
					sql +=  " WHERE ( ";
					sql += selection + " )";
				}

				if (sortOrder != null) {
					sql += " ORDER BY " + sortOrder;
				}else {
					sql += " ORDER BY position";
				}

				Cursor c = mCategoryDB.rawQuery(sql, selectionArgs);
				// getCount makes the cursor run the query before it is returned, and the row count
				// is logged.
				L.d("POST DB getCount: " + c.getCount());

				// Observers registered on this URI are reached through the same resolver that
				// insert, delete and update notify.
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;

			case POST_POSITIONS:
				sqlBuilder.setTables("PostPositions");
				break;
			case POST_ID:
				// For post/42 the last segment is "42", so the selection becomes "_id = 42", or
				// the caller's selection followed by " AND _id = 42".
				String id = uri.getLastPathSegment();

				if (TextUtils.isEmpty(selection)) {
					selection = "_id = " + id;
				} else {
					selection += " AND " +
							"_id = " + id;
				}
				sqlBuilder.setTables("PostsTable");
				if (sortOrder == null || sortOrder.isEmpty()){
					sortOrder = "title";
				}
				break;
			// An unmatched URI leaves no table set on the builder.
			default:
				break;
		}

		Cursor c = sqlBuilder.query(mCategoryDB, projection, selection, selectionArgs,
				groupBy, null, sortOrder);

        c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;

	}

	/**
	 * Builds the SELECT and FROM part of the POST query. With a projection, its columns are listed
	 * in order and position_post_id is always appended, e.g. {"title","img"} gives "SELECT title,
	 * img, position_post_id FROM PostsTable INNER JOIN PostPositions ON bestruid =
	 * position_post_id". A null or empty projection selects a fixed list of post and position
	 * columns over the same join; being an inner join, only posts with a matching position row
	 * appear.
	 */
	private String getSelection(String[] projection) {
		String selection;
		if (projection != null && projection.length > 0) {

			selection = "SELECT ";

			for (String s : projection) {
				selection += s + ", ";
			}
			selection += "position_post_id";
			selection += " FROM PostsTable" +
					" INNER JOIN PostPositions" +
					" ON bestruid = position_post_id";

		} else {
            selection = "SELECT " +
                    "bestruid AS bestruid, " +
                    "title AS title, " +
                    "announce AS announce, " +
                    "html AS html, " +
                    "published AS published, " +
                    "loadDate AS loadDate, " +
                    "img AS img, " +
                    "vk_source_id AS vk_source_id, " +
                    "sourceIcon AS sourceIcon, " +
                    "sourceUrl AS sourceUrl, " +
                    "isFavorite AS isFavorite, " +
                    "sourceTitle AS sourceTitle, " +
                    "link AS link, " +
                    "linkName AS linkName, " +
                    "tags AS tags, " +
                    "loaded AS loaded, " +
                    "reading AS reading, " +
                    "liked AS liked, " +
                    "likes_count AS likes_count, " +
                    "can_post_comment AS can_post_comment, " +
                    "can_like AS can_like, " +
                    "isReaded AS isReaded, " +
                    "ageField AS ageField, " +
                    "datatext0 AS datatext0, " +
                    "datatext1 AS datatext1, " +
                    "dataint0 AS dataint0, " +
                    "feedId AS feedId, " +
                    "categoryId AS categoryId, " +
                    "support_table_is_new AS support_table_is_new, " +
                    "position_post_id AS position_post_id, " +
                    "position AS position" +
                    " FROM PostsTable" +
                    " INNER JOIN PostPositions" +
                    " ON bestruid = position_post_id";

		}
		return selection;
	}

	/**
	 * The type is a per-table prefix, a slash, the authority and a trailing space; POST_ID and
	 * POST_ENTITY have no case here and throw like any unknown URI.
	 */
	@Override
    public String getType(Uri uri) {
		String contentType;
		switch (mUriMatcher.match(uri)) {
			case COMMENT:
				contentType = "ru.dormelor.bestru.data.comments" + "/" + PROVIDER_NAME + " ";
				break;
			case FEED:
				contentType = "ru.dormelor.bestru.data.feed" + "/" + PROVIDER_NAME + " ";
				break;
			case CATEGORY:
				contentType = "ru.dormelor.bestru.data.category" + "/" + PROVIDER_NAME + " ";
				break;
			case POST:
				contentType = "ru.dormelor.bestru.data.post" + "/" + PROVIDER_NAME + " ";
				break;
			case POST_POSITIONS:
				contentType = "ru.dormelor.bestru.data.postpositions" + "/" + PROVIDER_NAME + " ";
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return contentType;
	}

	@Override
    public Uri insert(Uri uri, ContentValues values) {

		long rowID;
		// The insert runs under the database lock; the match is repeated below to build the result
		// URI once the lock is released.
		synchronized (mCategoryDB){
			switch (mUriMatcher.match(uri)){
				case COMMENT:
					rowID = mCategoryDB.insert("Comments", "", values);
					break;
				case FEED:
					rowID = mCategoryDB.insert("FeedsTable", "", values);
					break;
				case CATEGORY:
					// Add a new category record
					rowID = mCategoryDB.insert(
							"CategoriesTable", "", values);
					break;

				case POST:
					// Add a new Post record
					rowID = mCategoryDB.insert("PostsTable", "", values);
					break;
				case POST_POSITIONS:
					rowID = mCategoryDB.insert("PostPositions", "", values);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		if (rowID > 0){
			Uri _uri = null;
			switch (mUriMatcher.match(uri)) {
				case COMMENT:
					_uri = ContentUris.withAppendedId(CONTENT_URI_COMMENT, rowID);
					break;
				case FEED:
					_uri = ContentUris.withAppendedId(CONTENT_URI_FEED, rowID);
					break;
				case CATEGORY:
					_uri = ContentUris.withAppendedId(CONTENT_URI_CATEGORY, rowID);
					break;

				case POST:
					_uri = ContentUris.withAppendedId(CONTENT_URI_POST, rowID);
					break;
				case POST_POSITIONS:
					_uri = ContentUris.withAppendedId(CONTENT_URI_POST_POSITIONS, rowID);
					break;
				default:
					break;
			}

			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

		int count = 0;
		synchronized (mCategoryDB){
			switch (mUriMatcher.match(uri)){
				case COMMENT:
					count = mCategoryDB.delete("Comments", selection,
							selectionArgs);
					break;
				case FEED:
					count = mCategoryDB.delete("FeedsTable", selection,
							selectionArgs);
					break;
				case CATEGORY:
					count = mCategoryDB.delete("CategoriesTable", selection,
							selectionArgs);
					break;

				case POST:
					count = mCategoryDB.delete("PostsTable", selection,
							selectionArgs);
					L.d("POST DB :" + selection + " args: " + Arrays.toString(selectionArgs) + " count: " + count);
					break;
				case POST_POSITIONS:
					count = mCategoryDB.delete("PostPositions", selection,
							selectionArgs);
					L.d("POST DB_POSITIONS :" + selection + " args: " + Arrays.toString(selectionArgs) + " count: " + count);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		// Observers are notified on the caller's URI even when no rows were deleted; count is the
		// number of rows removed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
		int count = 0;

		// The POST_ENTITY case calls update recursively while holding this monitor, which Java
		// allows because monitors are reentrant; each inner call sends its own notification before
		// the outer one at the end.
		synchronized (mCategoryDB) {
			switch (mUriMatcher.match(uri)) {
				case CATEGORY:
					count = mCategoryDB.update("CategoriesTable", values,
							selection, selectionArgs);
					break;
				case COMMENT:
					count = mCategoryDB.update("Comments", values,
							selection, selectionArgs);
					break;
				// Post and position updates run only when the current thread does not already hold
				// the database lock; otherwise, or when SQLite throws, that table's count stays 0
				// and the exception is only printed.
				case POST:
					try {
						if (!mCategoryDB.isDbLockedByCurrentThread()) {
							count = mCategoryDB.update("PostsTable", values,
									selection, selectionArgs);
						}
					} catch (SQLiteException e) {
						e.printStackTrace();
					}

					break;
				case FEED:
					count = mCategoryDB.update("FeedsTable", values,
							selection, selectionArgs);
					break;
				case POST_POSITIONS:
					try {
						if (!mCategoryDB.isDbLockedByCurrentThread()) {
							count = mCategoryDB.update("PostPositions", values, selection, selectionArgs);
						}
					} catch (SQLiteException e) {
						e.printStackTrace();
					}
					break;
				// Both updates are filtered by the caller's selection; the returned count is the
				// sum of rows changed in both tables.
				case POST_ENTITY:
					//PostBody
					count = update(CONTENT_URI_POST, PostCursor.getOnlyPostBodyValue(values), selection, selectionArgs);
					//PostPosition
					count += update(CONTENT_URI_POST_POSITIONS, PostCursor.getOnlyPostPositionValue(values), selection, selectionArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}


		// Fires for the caller's URI even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] objects) {
		// Each helper commits all its rows in one transaction or, on SQLException, rolls them all
		// back and returns 0; none of the helpers sends a change notification.
		int result;
		switch (mUriMatcher.match(uri)) {
			case CATEGORY:
				result = bulkInsertCategories(uri, objects);
				break;
			case FEED:
				result = bulkInsertFeeds(uri, objects);
				break;
			case POST:
				result = bulkInsertPosts(uri, objects);
				break;
			case POST_POSITIONS:
				result = bulkInsertPostPositions(uri, objects);
				break;
			// For the entity URI the body and position values are written in two separate
			// transactions, and only the position count is returned.
			case POST_ENTITY:
				//PostBody
				bulkInsertPosts(CONTENT_URI_POST, PostCursor.getOnlyPostBodyValues(objects));
				//PostPosition
				result = bulkInsertPostPositions(CONTENT_URI_POST_POSITIONS, PostCursor.getOnlyPostPositionValues(objects));
				break;
			case COMMENT:
				result = bulkInsertComments(uri, objects);
				break;
			default:
				// Unmatched URIs go to the ContentProvider default, which calls insert once per
				// value.
				result = super.bulkInsert(uri, objects);
		}
		return result;
	}

	/**
	 * Upserts post positions keyed by post id, feed id and the support_table_is_new flag: each
	 * item first updates matching rows and is inserted only if none matched. Unlike the other
	 * helpers, an item counts whether it was updated or inserted, so three valid items give 3.
	 */
	private int bulkInsertPostPositions(Uri uri, ContentValues[] objects) {
		String where = String.format(
				"%s=? AND %s=? AND %s=?",
				"position_post_id",
				"feedId",
				"support_table_is_new");
		int count = 0;
		synchronized (mCategoryDB) {
			mCategoryDB.beginTransaction();
			try {
				for (ContentValues item : objects) {
					// Items with a missing or zero categoryId are skipped.
					if (item.getAsString("position_post_id") == null ||
							item.getAsInteger("categoryId") == null ||
							item.getAsInteger("categoryId") == 0 ||
							item.getAsString("feedId") == null) {
						continue;
					}
					// These three values fill the three placeholders of where, in the same order.
					String[] params = new String[]{
							item.getAsString("position_post_id"),
							item.getAsString("feedId"),
							item.getAsString("support_table_is_new")};
					int updated = mCategoryDB.update("PostPositions", item,
							where, params);
					if (updated == 0) {
						long lastRowId = mCategoryDB.insert("PostPositions", null,
								item);
						if (lastRowId > 0) {
							count++;
						}
					} else {
						count++;
					}
				}
				mCategoryDB.setTransactionSuccessful();
			} catch (SQLException e) {
				// Resetting count reports 0 because endTransaction without
				// setTransactionSuccessful rolls back every row written so far.
				count = 0;
				L.e(e);
			} finally {
				mCategoryDB.endTransaction();
			}
		}
		return count;
	}

	/**
	 * Upserts comments keyed by comment_id; items without comment_id are skipped, and only new
	 * inserts are counted, so updating an existing comment adds nothing.
	 */
	private int bulkInsertComments(Uri uri, ContentValues[] objects) {
		String where = String.format(
				"%s=?",
				"comment_id");
		int count = 0;
		synchronized (mCategoryDB) {
			mCategoryDB.beginTransaction();
			try {
				for (ContentValues item : objects) {
					if (item.getAsInteger("comment_id") == null) {
						continue;
					}
					String[] params = new String[]{
							item.getAsString("comment_id")};

					int updated = mCategoryDB.update("Comments", item, where, params);
					if (updated == 0) {
						long lastRowId = mCategoryDB.insert("Comments", null,
								item);
						if (lastRowId > 0) {
							count++;
						}
					}
				}
				mCategoryDB.setTransactionSuccessful();
			} catch (SQLException e) {
				count = 0;
				L.e(e);
			} finally {
				mCategoryDB.endTransaction();
			}
		}
		return count;
	}

	/**
	 * Bulk inserts categories into destination db. Uses "update or insert" logic.
	 *
	 * @param uri     Content Provider URI
	 * @param objects List of objects to insert
	 */
	private int bulkInsertCategories(Uri uri, ContentValues[] objects) {
		// Keyed by categoryId; items without it are skipped and only inserts raise the count.
		String where = String.format(
				"%s=?",
				"categoryId");
		int count = 0;
		synchronized (mCategoryDB) {
			mCategoryDB.beginTransaction();
			try {
				for (ContentValues item : objects) {
					if (item.getAsInteger(
							"categoryId") == null) {
						continue;
					}
					String[] params = new String[]{
							item.getAsString("categoryId")};
					int updated = mCategoryDB.update("CategoriesTable", item, where, params);
					if (updated == 0) {
						long lastRowId = mCategoryDB.insert("CategoriesTable", null, item);
						if (lastRowId > 0) {
							count++;
						}
					}
				}
				mCategoryDB.setTransactionSuccessful();
			} catch (SQLException e) {
				count = 0;
				L.e(e);
			} finally {
				mCategoryDB.endTransaction();
			}
		}
		return count;
	}

	/**
	 * Upserts feeds keyed by the pair categoryId and feedId, so an existing row is matched only
	 * when both values agree. Items missing either key are skipped; only inserts are counted.
	 */
	private int bulkInsertFeeds(Uri uri, ContentValues[] objects) {
		String where = String.format(
				"%s=? AND %s=?",
				"categoryId",
				"feedId");
		int count = 0;
		synchronized (mCategoryDB) {
			mCategoryDB.beginTransaction();
			try {
				for (ContentValues item : objects) {
					if (item.getAsInteger("categoryId") == null ||
							item.getAsString("feedId") == null) {
						continue;
					}
					String[] params = new String[]{
							item.getAsString("categoryId"),
							item.getAsString("feedId")};
					int updated = mCategoryDB.update("FeedsTable", item, where, params);
					if (updated == 0) {
						long lastRowId = mCategoryDB.insert("FeedsTable", null, item);
						if (lastRowId > 0) {
							count++;
						}
					}
				}
				mCategoryDB.setTransactionSuccessful();
			} catch (SQLException e) {
				count = 0;
				L.e(e);
			} finally {
				mCategoryDB.endTransaction();
			}
		}
		return count;
	}

	/**
	 * Bulk inserts posts into destination db. Uses "update or insert" logic.
	 *
	 * @param uri     Content Provider URI
	 * @param objects List of objects to insert
	 */
	private int bulkInsertPosts(Uri uri, ContentValues[] objects) {
			// Posts are matched on bestruid; unlike the other helpers no item is skipped for a
			// missing key, and only inserts raise the count.
			String where = String.format(
					"%s=?",
					"bestruid");
			int count = 0;
			synchronized (mCategoryDB) {
				mCategoryDB.beginTransaction();
				try {
					for (ContentValues item : objects) {
						String extras = item.getAsString("bestruid");
						String[] params = new String[]{
								extras};

						//update id in where clause
						int updated = mCategoryDB.update("PostsTable", item, where, params);
						if (updated == 0) {
							long lastRowId = mCategoryDB.insert("PostsTable", null, item);
							if (lastRowId > 0) {
								count++;
							}
						}
					}
					mCategoryDB.setTransactionSuccessful();
				} catch (SQLException e) {
					count = 0;
					L.e(e);
				} finally {
					mCategoryDB.endTransaction();
				}
			}
		return count;
	}



}
