/*
 * ORMLite DAO for the event_push_data table with integer keys; it adds nothing to BaseDaoImpl,
 * whose queries EventsInfo uses.
 */
package anews.com.model.events.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import anews.com.model.events.dto.EventPushData;

public class EventPushDataDao extends BaseDaoImpl<EventPushData, Integer> {

    public EventPushDataDao(ConnectionSource connectionSource, Class<EventPushData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
