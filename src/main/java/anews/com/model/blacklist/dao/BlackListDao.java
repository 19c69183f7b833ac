package anews.com.model.blacklist.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import anews.com.model.blacklist.dto.BlackListData;
import anews.com.model.blacklist.dto.BlackListSyncState;

public class BlackListDao extends BaseDaoImpl<BlackListData, Integer> {

    public BlackListDao(ConnectionSource connectionSource, Class<BlackListData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Ids of the hidden feeds, entries waiting for deletion left out.
     */
    public List<Integer> getBlackListId() {
        List<Integer> ids = new ArrayList<>();
        try {
            for (BlackListData data : queryBuilder().where().ne(BlackListData.DB_COLUMN_SYNC_STATE, BlackListSyncState.DELETE).query()) {
                ids.add(data.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * The hidden feeds the user sees in the settings, entries waiting for deletion left out.
     */
    public List<BlackListData> getBlackList() {
        try {
            return queryBuilder().where().ne(BlackListData.DB_COLUMN_SYNC_STATE, BlackListSyncState.DELETE).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Entries the user removed that the server still holds.
     */
    public List<BlackListData> getDeleted() {
        try {
            return queryBuilder().where().eq(BlackListData.DB_COLUMN_SYNC_STATE, BlackListSyncState.DELETE).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Entries the server has not been told of yet.
     */
    public List<BlackListData> getNotSynchronized() {
        try {
            return queryBuilder().where().eq(BlackListData.DB_COLUMN_SYNC_STATE, BlackListSyncState.NEW).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The server's list replaces the synchronized entries; unsent ones and pending deletions are kept.
     */
    public void replaceSynchronized(List<BlackListData> serverList) {
        try {
            List<BlackListData> notSynchronized = getNotSynchronized();
            List<BlackListData> deleted = getDeleted();
            deleteBuilder().delete();
            for (BlackListData data : serverList) {
                data.setSyncState(BlackListSyncState.SYNCHRONIZED);
                createOrUpdate(data);
            }
            for (BlackListData data : notSynchronized) {
                createOrUpdate(data);
            }
            for (BlackListData data : deleted) {
                createOrUpdate(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
