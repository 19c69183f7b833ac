/*
 * Creates and upgrades the app's local SQLite database, file "Category" at schema version 10,
 * through the SQLiteOpenHelper callbacks. onCreate builds the five current tables directly from
 * the string constants. onUpgrade walks numbered steps in ascending order: it extends and reshapes
 * the legacy Categories, Feed and Posts tables, rewrites category keys at step 5, copies legacy
 * category and feed rows into the new tables at step 8 through convertCategories and convertFeeds
 * before dropping the old ones, then adds Comments and PostPositions. The stored context is used
 * only by step 5, to set the user's region.
 */
package ru.dormelor.bestru.data.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.BaseColumns;

import ru.dormelor.bestru.data.user.User;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept only so the version-5 upgrade step can pass it to User.getInstance.
     */
    private Context mContext;

    public DatabaseHelper(Context context) {

        // The version passed here is the newVersion that onUpgrade sees; an install stored at a
        // lower version runs every upgrade step numbered up to it, so a new step needs both a new
        // block in onUpgrade and a higher number here.
        super(context, "Category", null, 10);
        mContext = context;
    }

    /**
     * Current category schema. It has no datatext0 column because convertCategories moves the
     * legacy datatext0 value into regionCatalog. Any other key left in the ContentValues that
     * convertCategories inserts must match a column here, or that row's insert fails.
     */
    private static final String DATABASE_CATEGORY_CREATE2 = "create table CategoriesTable (_id integer primary key autoincrement, " +
            "categoryId INTEGER DEFAULT 0, " +
            "position integer, " +
            "default_position integer, " +
            "title text not null, " +
            "title_lowercase text not null, " +
            "lastUpdate integer, " +
            "lastUpdateInDb integer default 0, " +
            "icon text, " +
            "img text, " +
            "enabled integer default 0, " +
            "regionCatalog TEXT, " +
            "newCount INTEGER DEFAULT 0, " +
            "datatext1 TEXT, " +
            "datatext2 TEXT, " +
            "datatext3 TEXT, " +
            "datatext4 TEXT, " +
            "datatext5 TEXT, " +
            "datatext6 TEXT, " +
            "datatext7 TEXT, " +
            "datatext8 TEXT, " +
            "datatext9 TEXT, " +
            "dataint0 INTEGER DEFAULT 0, " +
            "dataint1 INTEGER DEFAULT 0, " +
            "dataint2 INTEGER DEFAULT 0, " +
            "dataint3 INTEGER DEFAULT 0, " +
            "dataint4 INTEGER DEFAULT 0, " +
            "dataint5 INTEGER DEFAULT 0 " +
            ");";

    /**
     * Current feed schema. Legacy datatext1 and dataint0 live on as regionSource and isHidden, and
     * there is no datatext0 or datatext1, matching what convertFeeds removes before inserting.
     */
    private static final String DATABASE_FEEDS_CREATE2 = "create table FeedsTable (_id integer primary key autoincrement, " +
            "position integer, " +
            "default_position integer, " +
            "categoryId integer not null, " +
            "title text not null, " +
            "title_lowercase text not null, " +
            "description text," +
            "lastUpdate integer default 0, " +
            "feedId text, " +
            "isStream integer default 0, " +
            "sourceUrl text, " +
            "img text, " +
            "enabled integer, " +
            "def_enabled integer, " +
            "follower_count integer default 0," +
            "isNew TEXT, " +
            "regionSource TEXT, " +
            "isHidden INTEGER DEFAULT 0, " +
            "datatext2 TEXT, " +
            "datatext3 TEXT, " +
            "datatext4 TEXT, " +
            "datatext5 TEXT, " +
            "datatext6 TEXT, " +
            "datatext7 TEXT, " +
            "datatext8 TEXT, " +
            "datatext9 TEXT, " +
            "dataint0 INTEGER DEFAULT 0, " +
            "dataint1 INTEGER DEFAULT 0, " +
            "dataint2 INTEGER DEFAULT 0, " +
            "dataint3 INTEGER DEFAULT 0, " +
            "dataint4 INTEGER DEFAULT 0, " +
            "dataint5 INTEGER DEFAULT 0 " +
            ");";

    /**
     * Legacy posts schema, used only by the version-3 step to recreate Posts after it is dropped;
     * step 8 drops that table again.
     */
    private static final String DATABASE_POST_CREATE = "create table Posts (_id integer primary key autoincrement, " +
            "title text not null, " +
            "categoryKey text not null, " +
            "categoryId integer not null, " +
            "bestruid text, " +
            "position integer, " +
            "url text, " +
            "pubDate text, " +
            "published integer, " +
            "html text, " +
            "fb_description text, " +
            "top integer default 0, " +
            "img text, " +
            "link text ," +
            "linkName text, " +
            "tags text, " +
            "loadDate text not null, " +
            "announce text, " +
            "loaded integer default 0, " +
            "sourceTitle text, " +
            "sourceIcon text, " +
            "sourceUrl text, " +
            "feedId text, " +
            "mainfeedId text, " +
            "avatar text, " +
            "reading integer default 0, " +
            "liked integer default 0, " +
            "likes_count integer default 0, " +
            "can_post_comment integer default 0, " +
            "can_like integer default 0, " +
            "vk_source_id text, " +
            "datatext0 TEXT, " +
            "datatext1 TEXT, " +
            "datatext2 TEXT, " +
            "datatext3 TEXT, " +
            "datatext4 TEXT, " +
            "datatext5 TEXT, " +
            "datatext6 TEXT, " +
            "datatext7 TEXT, " +
            "datatext8 TEXT, " +
            "datatext9 TEXT, " +
            "dataint0 INTEGER DEFAULT 0, " +
            "dataint1 INTEGER DEFAULT 0, " +
            "dataint2 INTEGER DEFAULT 0, " +
            "dataint3 INTEGER DEFAULT 0, " +
            "dataint4 INTEGER DEFAULT 0, " +
            "dataint5 INTEGER DEFAULT 0 " +
            " );";

    /**
     * Current posts table, with no category or feed column; step 10 drops and recreates it, so its
     * rows are discarded on that upgrade rather than migrated.
     */
    private static final String DATABASE_POST_CREATE2 = "create table PostsTable (_id integer primary key autoincrement, " +
            "bestruid text, " +
            "title text not null, " +
            "announce text, " +
            "html text, " +
            "published integer, " +
            "loadDate text not null, " +
            "img text, " +
            "vk_source_id text, " +
            "sourceTitle text, " +
            "sourceIcon text, " +
            "sourceUrl text, " +
            "link text ," +
            "linkName text, " +
            "tags text, " +
            "loaded integer default 0, " +
            "reading integer default 0, " +
            "liked integer default 0, " +
            "likes_count integer default 0, " +
            "can_post_comment integer default 0, " +
            "can_like integer default 0, " +
            "isFavorite INTEGER DEFAULT 0, " +
            "isReaded INTEGER DEFAULT 0, " +
            "ageField INTEGER DEFAULT 0, " +
            "datatext0 TEXT, " +
            "datatext1 TEXT, " +
            "datatext2 TEXT, " +
            "datatext3 TEXT, " +
            "datatext4 TEXT, " +
            "datatext5 TEXT, " +
            "datatext6 TEXT, " +
            "datatext7 TEXT, " +
            "datatext8 TEXT, " +
            "datatext9 TEXT, " +
            "dataint0 INTEGER DEFAULT 0, " +
            "dataint1 INTEGER DEFAULT 0, " +
            "dataint2 INTEGER DEFAULT 0, " +
            "dataint3 INTEGER DEFAULT 0, " +
            "dataint4 INTEGER DEFAULT 0, " +
            "dataint5 INTEGER DEFAULT 0 " +
            ");";

    /**
     * Holds a feed id, a post id stored as text, a category id and an order value; categoryId and
     * support_table_is_new are not null, so every insert must supply both.
     */
    private static final String DATABASE_POST_SUPPORT_CREATE2 = "create table PostPositions (_id integer primary key autoincrement, " +
            "feedId TEXT, " +
            "position_post_id TEXT, " +
            "categoryId integer not null, " +
            "support_table_is_new integer not null, " +
            "position INTEGER DEFAULT 0 " +
            ");";

    /**
     * comment_id and comment_user_id are required. "long" is not one of SQLite's type keywords, so
     * comment_timestamp gets NUMERIC affinity and still stores whole numbers as integers.
     */
    private static final String DATABASE_COMMENTS_CREATE = "create table Comments (_id integer primary key autoincrement, " +
            "comment_post_id text, " +
            "comment_id text not null, " +
            "comment_user_id text not null, " +
            "comment_avatar text, " +
            "comment_text text, " +
            "comment_is_my text, " +
            "comment_first_name text, " +
            "comment_lastname text, " +
            "comment_timestamp long, " +
            "datatext0 TEXT, " +
            "datatext1 TEXT, " +
            "datatext2 TEXT, " +
            "datatext3 TEXT, " +
            "datatext4 TEXT, " +
            "datatext5 TEXT, " +
            "datatext6 TEXT, " +
            "datatext7 TEXT, " +
            "datatext8 TEXT, " +
            "datatext9 TEXT, " +
            "dataint0 INTEGER DEFAULT 0, " +
            "dataint1 INTEGER DEFAULT 0, " +
            "dataint2 INTEGER DEFAULT 0, " +
            "dataint3 INTEGER DEFAULT 0, " +
            "dataint4 INTEGER DEFAULT 0, " +
            "dataint5 INTEGER DEFAULT 0 " +
            ");";

    /**
     * Runs only when no database file exists yet and builds the version-10 schema at once, so none
     * of the onUpgrade steps run for a fresh install.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CATEGORY_CREATE2);
        db.execSQL(DATABASE_FEEDS_CREATE2);
        db.execSQL(DATABASE_POST_CREATE2);
        db.execSQL(DATABASE_COMMENTS_CREATE);
        db.execSQL(DATABASE_POST_SUPPORT_CREATE2);
    }


    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each block runs when the stored version is below its number and the target reaches it,
        // so an install at version 4 going to 10 runs steps 5, 8, 9 and 10 in that order. Steps 6
        // and 7 have no block. Steps 3 to 5 work on the legacy tables Categories, Feed, Posts and
        // Top.
        if (newVersion >= 3 && oldVersion < 3) {
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext0 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext1 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext2 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext3 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext4 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext6 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext7 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext8 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN datatext9 TEXT");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN dataint1 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN dataint2 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN dataint3 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN dataint4 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN dataint5 INTEGER DEFAULT 0");

            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext0 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext1 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext2 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext3 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext4 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext6 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext7 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext8 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN datatext9 TEXT");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN dataint0 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN dataint1 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN dataint2 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN dataint3 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN dataint4 INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE 'Feed' ADD COLUMN dataint5 INTEGER DEFAULT 0");

            //удаляем старую таблицу статей
            database.execSQL("DROP TABLE IF EXISTS 'Posts'");
            database.execSQL("DROP TABLE IF EXISTS 'Top'");

            //создаем таблицу новую
            database.execSQL(DATABASE_POST_CREATE);
        }
        if (newVersion >= 4 && oldVersion < 4) {
            // Default 0 fills the new column for existing rows; step 5 reads it to build the new
            // category keys.
            database.execSQL("ALTER TABLE 'Categories' ADD COLUMN categoryId INTEGER DEFAULT 0");
        }
        if (newVersion >= 5 && oldVersion < 5) {
            // Replaces each category's text key with its numeric categoryId as a string, and
            // carries the same new key into Feed and Posts rows that used the old one. For
            // example, a category with key "news" and categoryId 7 gets key "7", and its feeds and
            // posts keyed "news" become "7". Afterwards every category and feed is tagged with
            // region "ru".
            database.beginTransaction();
            try {
                Cursor categories = database.query("Categories", new String[]{ "_id", "categoryKey", "categoryId" }, null, null, null, null, null);
                int _id, categoryId;
                String categoryKey;

                // On an empty table moveToFirst finds no row and isAfterLast is true, so the loop
                // body never runs.
                categories.moveToFirst();
                while (!categories.isAfterLast()) {
                    // The indexes come from the projection above and are the same on every pass.
                    int _idIndex = categories.getColumnIndex("_id");
                    _id = categories.getInt(_idIndex);
                    int categoryIdIndex = categories.getColumnIndex("categoryId");
                    categoryId = categories.getInt(categoryIdIndex);
                    int categoryKeyIndex = categories.getColumnIndex("categoryKey");
                    categoryKey = categories.getString(categoryKeyIndex);

                    ContentValues changeCategoryIdCV = new ContentValues();
                    changeCategoryIdCV.put("categoryKey", String.valueOf(categoryId));

                    database.update("Categories", changeCategoryIdCV, "_id = ? ", new String[]{String.valueOf(_id)});

                    // The old key was read from the cursor before the update, so Feed and Posts
                    // are matched by the key they still hold.
                    database.update("Feed", changeCategoryIdCV, "categoryKey = ? ", new String[]{categoryKey});
                    database.update("Posts", changeCategoryIdCV, "categoryKey = ? ", new String[]{categoryKey});
                    categories.moveToNext();
                }
                categories.close();

                // With a null where clause the update touches every row: datatext0 of each
                // category and datatext1 of each feed become "ru", the values steps 8's converters
                // later move into regionCatalog and regionSource.
                ContentValues contentValuesCatalog = new ContentValues();
                contentValuesCatalog.put("datatext0", "ru");
                database.update("Categories", contentValuesCatalog, null, null);

                ContentValues contentValuesFeed = new ContentValues();
                contentValuesFeed.put("datatext1", "ru");
                database.update("Feed", contentValuesFeed, null, null);
                database.setTransactionSuccessful();
            } catch(Exception e) {
                //если будет ошибка - то удаляем все данные
                database.delete("Categories", null, null);
                database.delete("Feed", null, null);
                database.delete("Posts", null, null);
            }
            database.endTransaction();
            // Runs after the transaction ends whether or not the block above threw, so the user's
            // region is always set to "ru" on this step.
            User.getInstance(mContext).setRegion("ru");

        }
        // Creates the new tables first, since the converters insert into them, and drops the
        // legacy ones only after both copies have run. Posts are not copied, so legacy posts are
        // lost at this step.
        if (newVersion >= 8 && oldVersion < 8) {//Вносим большие изменения
            //создаем новые таблицы
            database.execSQL(DATABASE_CATEGORY_CREATE2);
            database.execSQL(DATABASE_FEEDS_CREATE2);
            database.execSQL(DATABASE_POST_CREATE2);

            //переносим данные из старых таблиц в новые
            convertCategories(database);
            convertFeeds(database);

            //удаляем старые таблицы
            database.execSQL("DROP TABLE IF EXISTS Categories");
            database.execSQL("DROP TABLE IF EXISTS Feed");
            database.execSQL("DROP TABLE IF EXISTS Posts");

        }

        if (newVersion >= 9 && oldVersion < 9) {
            // Only adds the table; no existing data is moved into it.
            database.execSQL(DATABASE_COMMENTS_CREATE);
        }
        if (newVersion >= 10 && oldVersion < 10) {
            // Recreating PostsTable empties it. An install below version 8 creates PostsTable at
            // step 8 and gets it rebuilt empty here.
            database.execSQL(DATABASE_POST_SUPPORT_CREATE2);

            database.execSQL("DROP TABLE IF EXISTS PostsTable");
            database.execSQL(DATABASE_POST_CREATE2);
        }
    }


    /**
     * Reads every legacy Categories row, removes _id so CategoriesTable assigns new ids, strips
     * the legacy-only columns, renames datatext0 to regionCatalog and inserts the rest by column
     * name. A row with datatext0 "ru" and title "News" becomes a row with regionCatalog "ru" and
     * title "News". If anything throws, the stack trace is printed and the transaction ends
     * without being marked successful, so its inserts are not committed.
     */
    private void convertCategories(SQLiteDatabase database) {
        Cursor oldCategoriesCursor = database.query("Categories", null, null, null, null, null, null);
        database.beginTransaction();
        try {

            oldCategoriesCursor.moveToFirst();

            while(!oldCategoriesCursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                // Copies every column of the current row, non-blob values as strings; INTEGER
                // columns in the target table turn numeric text back into integers on insert.
                DatabaseUtils.cursorRowToContentValues(oldCategoriesCursor, cv);
                cv.remove(BaseColumns._ID);
                cv.remove("categoryKey");
                cv.remove("url");
                cv.remove("count");
                cv.remove("type");
                String regionCatalog = cv.getAsString("datatext0");
                cv.remove("datatext0");
                cv.put("regionCatalog", regionCatalog);
                // dataint1 has no counterpart in the new row and is dropped.
                cv.remove("dataint1");
                database.insert("CategoriesTable", null, cv);
                oldCategoriesCursor.moveToNext();
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.endTransaction();
        oldCategoriesCursor.close();
    }

    /**
     * Same copy pattern as convertCategories, but the cursor reads the legacy Feed table:
     * datatext1 becomes regionSource, dataint0 becomes isHidden, and datatext0 is dropped.
     */
    private void convertFeeds(SQLiteDatabase database) {
        Cursor oldCategoriesCursor = database.query("Feed", null, null, null, null, null, null);
        database.beginTransaction();
        try {

            oldCategoriesCursor.moveToFirst();

            while(!oldCategoriesCursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(oldCategoriesCursor, cv);
                cv.remove(BaseColumns._ID);
                cv.remove("categoryKey");
                cv.remove("count");
                String regionSource = cv.getAsString("datatext1");
                cv.remove("datatext1");
                cv.put("regionSource", regionSource);
                cv.remove("datatext0");
                // Read as a string because cursorRowToContentValues stored it that way; isHidden
                // has INTEGER affinity, so "1" is saved as 1 and a missing value is saved as null.
                String isHidden = cv.getAsString("dataint0");
                cv.remove("dataint0");
                cv.put("isHidden", isHidden);
                database.insert("FeedsTable", null, cv);
                oldCategoriesCursor.moveToNext();
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.endTransaction();
        oldCategoriesCursor.close();
    }
}
