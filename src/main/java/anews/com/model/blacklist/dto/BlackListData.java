/*
 * ORMLite row of the black_list table: a hidden feed keyed by its feed id, with its title and a
 * sync state telling whether the server must still be told to add or drop it.
 */
package anews.com.model.blacklist.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A hidden feed: its posts are left out of the announce lists.
 */
@DatabaseTable(tableName = "black_list")
public class BlackListData extends BaseDaoEnabled<BlackListData, Integer> {
    public static final String DB_COLUMN_ID = "id";
    public static final String DB_COLUMN_TITLE = "title";
    public static final String DB_COLUMN_SYNC_STATE = "sync_state";

    @DatabaseField(columnName = DB_COLUMN_ID, id = true)
    private int id;

    @DatabaseField(columnName = DB_COLUMN_TITLE)
    private String title;

    /**
     * A row inserted without a state gets NEW, so it counts as not yet sent.
     */
    @DatabaseField(columnName = DB_COLUMN_SYNC_STATE, defaultValue = "NEW")
    private BlackListSyncState syncState;

    /**
     * ORMLite needs this no-argument constructor to build rows read from the table.
     */
    public BlackListData() {
    }

    public BlackListData(int id, String title, BlackListSyncState syncState) {
        this.id = id;
        this.title = title;
        this.syncState = syncState;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public BlackListSyncState getSyncState() {
        return syncState;
    }

    public void setSyncState(BlackListSyncState syncState) {
        this.syncState = syncState;
    }
}
