/*
 * Creates and versions the SQLite file named Category that DBProvider opens, defining its four
 * tables Categories, Feed, Posts and Top. SQLiteOpenHelper calls onCreate when the file does not
 * exist yet, and onUpgrade when its stored version is lower than the one passed to the
 * constructor. None of the key columns carries a unique constraint, so duplicates are avoided only
 * by the update-then-insert logic in DBProvider's bulk inserts.
 */
package ru.dormelor.bestru.utill;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.dormelor.bestru.loader.Constants;

public class DatabaseHelper extends SQLiteOpenHelper implements Constants {

  /**
   * Columns declared not null here (title, title_lowercase and type) make an insert lacking them
   * fail; through DBProvider.insert that surfaces as SQLException, while in a bulk insert the row
   * is simply not counted.
   */
  private static final String DATABASE_CATEGORY_CREATE =
      "create table Categories (_id integer primary key autoincrement, " +
          "position integer, " +
          "default_position integer, " +
          "title text not null, " +
          "title_lowercase text not null, " +
          "categoryKey text, " +
          "url text, " +
          "lastUpdate integer, " +
          "lastUpdateInDb integer default 0, " +
          "icon text, " +
          "img text, " +
          "enabled integer default 0, " +
          "type text not null, " +
          "count integer default 0" +
          ");";

  /**
   * Feed rows require categoryKey, title and title_lowercase; feedKey may be null here even though
   * DBProvider's feed upsert skips values without it.
   */
  private static final String DATABASE_FEEDS_CREATE =
      "create table Feed (_id integer primary key autoincrement, " +
          "position integer, " +
          "default_position integer, " +
          "categoryKey text not null, " +
          "title text not null, " +
          "title_lowercase text not null, " +
          "description text," +
          "lastUpdate integer default 0, " +
          "feedKey text, " +
          "isStream integer default 0, " +
          "sourceUrl text, " +
          "img text, " +
          "enabled integer, " +
          "def_enabled integer, " +
          "follower_count integer default 0," +
          "count integer default 0" +
          ");";

  /**
   * Posts need title, categoryKey and loadDate; feedKey stays nullable, which top-category posts
   * rely on.
   */
  private static final String DATABASE_POST_CREATE =
      "create table Posts (_id integer primary key autoincrement, " +
          "title text not null, " +
          "categoryKey text not null, " +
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
          "feedKey text, " +
          "mainFeedKey text, " +
          "avatar text, " +
          "reading integer default 0" +
          ");";

  private static final String DATABASE_TOP_CREATE =
      "create table Top (_id integer primary key autoincrement, " +
          "url text);";

  /**
   * Version 1 is the schema version; raising it makes the next open run onUpgrade and wipe all
   * data.
   */
  DatabaseHelper(Context context) {
    super(context, "Category", null, 1);
  }

  @TargetApi(11) @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL(DATABASE_CATEGORY_CREATE);
    db.execSQL(DATABASE_FEEDS_CREATE);
    db.execSQL(DATABASE_POST_CREATE);
    db.execSQL(DATABASE_TOP_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Logger.logWarning("Content provider database",
        "Upgrading database from version " +
            oldVersion + " to " +
            newVersion + ", which will destroy all old data");
    // Each table is dropped with IF EXISTS so the upgrade works even if some tables were never
    // created, and onCreate then rebuilds the empty schema.
    db.execSQL("DROP TABLE IF EXISTS Categories");
    db.execSQL("DROP TABLE IF EXISTS Feed");
    db.execSQL("DROP TABLE IF EXISTS Posts");
    db.execSQL("DROP TABLE IF EXISTS Top");
    onCreate(db);
  }
}
