/*
 * An ORMLite DAO for TopPostsIds rows keyed by Integer that adds no behaviour to BaseDaoImpl; its
 * constructor passes the connection source and entity class through.
 */
package anews.com.model.news.dao;

import anews.com.model.news.dto.TopPostsIds;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class TopPostsIdsDao extends BaseDaoImpl<TopPostsIds, Integer> implements Dao<TopPostsIds, Integer> {

    public TopPostsIdsDao(ConnectionSource connectionSource, Class<TopPostsIds> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
