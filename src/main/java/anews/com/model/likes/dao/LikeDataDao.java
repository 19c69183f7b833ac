/*
 * ORMLite data access for LikeData rows keyed by post id. addLikedMetaInfo writes one post's flag
 * with createOrUpdate, so a repeated call replaces the earlier row.
 */
package anews.com.model.likes.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import anews.com.model.likes.dto.LikeData;

public class LikeDataDao extends BaseDaoImpl<LikeData, Integer> {

    public LikeDataDao(ConnectionSource connectionSource, Class<LikeData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void addLikedMetaInfo(int postId, boolean isLiked) {
        try {
            createOrUpdate(new LikeData(postId, isLiked));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
