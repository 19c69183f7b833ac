/*
 * Stores stream sources per category and tracks each one's subscription in subscribe_state, along
 * with default/additional flags and view_position. Local actions set rows to NEW (subscribe),
 * DELETE (removal pending) or straight to UNSUBSCRIBED. getSyncSubscribes collects the NEW and
 * DELETE rows, and updateSubscribeState later confirms NEW into SUBSCRIBED and DELETE into
 * UNSUBSCRIBED. Incoming category data is merged through createOrUpdateDefaultStream and
 * createOrUpdateStream, which refresh descriptive columns but keep the subscription columns.
 * Errors are printed and mapped to a default value instead of thrown.
 */
package anews.com.model.news.dao;

import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.SourceSyncState;
import anews.com.model.news.dto.StreamData;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StreamDataDao extends BaseDaoImpl<StreamData, Integer> implements Dao<StreamData, Integer> {

    public StreamDataDao(ConnectionSource connectionSource, Class<StreamData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * First every stream of the category loses its default flag, so afterwards only streams in the
     * incoming default list carry it; a stream that was default but is now missing stays in the
     * table as non-default. The additional flag is only ever set here, never cleared. Each
     * incoming stream is tagged with the category id before merging.
     */
    public void createOrUpdateDefaultStream(CategoryData categoryData) {
        try {
            UpdateBuilder<StreamData, Integer> update = updateBuilder();
            update.where().in("category_id", categoryData.getId());
            update.updateColumnValue("is_default_source", false);
            update.update();

            if (categoryData.getDefaultData() != null && categoryData.getDefaultData().getStreams() != null &&
                    categoryData.getDefaultData().getStreams().size() > 0) {
                List<StreamData> streamsList = categoryData.getDefaultData().getStreams();
                for (StreamData streamData : streamsList) {
                    streamData.setCategoryId(categoryData.getId());
                    streamData.setDefaultSource(true);
                    createOrUpdateStream(streamData);
                }
            }

            if (categoryData.getAdditionalData() != null && categoryData.getAdditionalData().getStreams() != null &&
                    categoryData.getAdditionalData().getStreams().size() > 0) {
                List<StreamData> streamsList = categoryData.getAdditionalData().getStreams();
                for (StreamData streamData : streamsList) {
                    streamData.setCategoryId(categoryData.getId());
                    streamData.setAdditionalSource(true);
                    createOrUpdateStream(streamData);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void subscribeStreams(List<StreamData> streams, SourceSyncState subscribeState) {
        for (StreamData stream : streams) {
            subscribeStream(stream, subscribeState);
        }
    }

    /**
     * Saves the whole StreamData with the new state through createOrUpdate, so every column takes
     * the object's values. The CategorySourceData overload, by contrast, changes only two columns.
     */
    public void subscribeStream(StreamData stream, SourceSyncState subscribeState) {
        try {
            stream.setSubscribeState(subscribeState);
            createOrUpdate(stream);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only subscribe_state and category_id, and does nothing when no row has that source
     * id, so it never creates a stream.
     */
    public void subscribeStream(CategorySourceData stream, SourceSyncState subscribeState) {
        try {
            StreamData streamData = queryForId(stream.getSourceId());
            if (streamData != null) {
                UpdateBuilder<StreamData, Integer> update = updateBuilder();
                update.where().idEq(stream.getSourceId());
                update.updateColumnValue("subscribe_state", subscribeState);
                update.updateColumnValue("category_id", stream.getCategoryId());
                update.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing row and a query error both read as UNSUBSCRIBED.
     */
    public SourceSyncState isSubscribed(int streamID) {
        try {
            StreamData streamData = queryForId(streamID);
            if (streamData != null) return streamData.getSubscribeState();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return SourceSyncState.UNSUBSCRIBED;
    }

    /**
     * For an existing id, only created, img and title are overwritten, wrapped in SelectArg so the
     * values are bound as arguments instead of written into the SQL. The default and additional
     * flags can be raised here but never lowered, and subscribe_state and view_position keep their
     * values. An unknown id inserts the full object.
     */
    public void createOrUpdateStream(StreamData streamData) {
        try {
            if (idExists(streamData.getId())) {
                UpdateBuilder<StreamData, Integer> update = updateBuilder();
                update.where().idEq(streamData.getId());
                update.updateColumnValue("created", new SelectArg(streamData.getCreated()));
                update.updateColumnValue("img", new SelectArg(streamData.getImg()));
                update.updateColumnValue("title", new SelectArg(streamData.getTitle()));

                if (streamData.isDefaultSource()) update.updateColumnValue("is_default_source", true);
                if (streamData.isAdditionalSource()) update.updateColumnValue("is_additional_source", true);

                update.update();
            } else create(streamData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<StreamData> getUserStreams(int categoryId) {
        try {
            QueryBuilder<StreamData, Integer> streamBuilder = queryBuilder();
            Where<StreamData, Integer> streamWhere = streamBuilder.where();
            // Each line pushes one AND clause onto the where stack, and or(2) joins the last two
            // into (category AND NEW) OR (category AND SUBSCRIBED). An error returns null.
            streamWhere.in("category_id", categoryId).and().in("subscribe_state", SourceSyncState.NEW);
            streamWhere.in("category_id", categoryId).and().in("subscribe_state", SourceSyncState.SUBSCRIBED);
            streamWhere.or(2);
            return streamWhere.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the category's default streams, or null on error.
     */
    public List<StreamData> getDefaultStreams(int categoryId) {
        try {
            QueryBuilder<StreamData, Integer> streamQueryBuilder = queryBuilder();
            Where<StreamData, Integer> where = streamQueryBuilder.where();
            where.in("category_id", categoryId).and().in("is_default_source", true);

            return streamQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks each default stream NEW and uses its index in the query result as view_position; three
     * defaults get positions 0, 1 and 2.
     */
    public void subscribeDefaultStreams(int categoryId) {
        List<StreamData> defaultStreams = getDefaultStreams(categoryId);
        for (int i = 0; i < defaultStreams.size(); i++) {
            subscribeStream(defaultStreams.get(i).getId(), i);
        }
    }

    /**
     * Returns the streams flagged as additional for the category, or null on error.
     */
    public List<StreamData> getAdditionalStreams(int categoryId) {
        try {
            QueryBuilder<StreamData, Integer> streamQueryBuilder = queryBuilder();
            Where<StreamData, Integer> where = streamQueryBuilder.where();
            where.in("category_id", categoryId).and().in("is_additional_source", true);

            return streamQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<StreamData> getSubscribedStreams(int categoryId) {
        try {
            QueryBuilder<StreamData, Integer> streamBuilder = queryBuilder();
            Where<StreamData, Integer> streamWhere = streamBuilder.where();

            // Same (category AND NEW) OR (category AND SUBSCRIBED) filter as getUserStreams, but
            // an error yields an empty list instead of null.
            streamWhere.in("category_id", categoryId).and().in("subscribe_state", SourceSyncState.NEW);
            streamWhere.in("category_id", categoryId).and().in("subscribe_state", SourceSyncState.SUBSCRIBED);
            streamWhere.or(2);
            return streamWhere.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns every stream of the category whatever its state, or an empty list on error.
     */
    public List<StreamData> getCategorySources(int categoryId) {
        try {
            QueryBuilder<StreamData, Integer> streamBuilder = queryBuilder();
            Where<StreamData, Integer> streamWhere = streamBuilder.where();
            streamWhere.in("category_id", categoryId);
            return streamWhere.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void clearCategorySubscribes(int categoryId, boolean deleteSubscribes) {
        try {
            QueryBuilder<StreamData, Integer> streamBuilder = queryBuilder();
            Where<StreamData, Integer> streamWhere = streamBuilder.where();
            // Selects the category's NEW and SUBSCRIBED rows with the same OR pattern, and that
            // where clause is reused for the update below.
            streamWhere.in("category_id", categoryId).and().in("subscribe_state", SourceSyncState.NEW);
            streamWhere.in("category_id", categoryId).and().in("subscribe_state", SourceSyncState.SUBSCRIBED);
            streamWhere.or(2);

            UpdateBuilder<StreamData, Integer> updateBuilder = updateBuilder();
            updateBuilder.setWhere(streamWhere);

            updateBuilder.updateColumnValue("view_position", 0);
            // deleteSubscribes chooses DELETE, which getSyncSubscribes will report for syncing,
            // over UNSUBSCRIBED, which it will not. view_position is reset to 0 either way.
            updateBuilder.updateColumnValue("subscribe_state", deleteSubscribes ? SourceSyncState.DELETE : SourceSyncState.UNSUBSCRIBED);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearSubscribes() {
        try {
            // With no where clause, every row in the table becomes UNSUBSCRIBED with position 0,
            // and no DELETE markers are left for syncing.
            UpdateBuilder<StreamData, Integer> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("subscribe_state", SourceSyncState.UNSUBSCRIBED);
            updateBuilder.updateColumnValue("view_position", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same for one source: DELETE or UNSUBSCRIBED, position reset to 0. An unknown id
     * updates nothing.
     */
    public void unsubscribeSource(int sourceId, boolean deleteSubscribes) {
        try {
            UpdateBuilder<StreamData, Integer> updateBuilder = updateBuilder();
            updateBuilder.where().idEq(sourceId);
            updateBuilder.updateColumnValue("subscribe_state", deleteSubscribes ? SourceSyncState.DELETE : SourceSyncState.UNSUBSCRIBED);
            updateBuilder.updateColumnValue("view_position", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the stream to NEW at the given view_position without reading it first. An unknown id
     * updates nothing.
     */
    public void subscribeStream(int streamId, int position) {
        try {
            UpdateBuilder<StreamData, Integer> updateBuilder = updateBuilder();
            updateBuilder.where().idEq(streamId);
            updateBuilder.updateColumnValue("subscribe_state", SourceSyncState.NEW);
            updateBuilder.updateColumnValue("view_position", position);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<StreamData> getSyncSubscribes() {
        List<StreamData> syncSubscribes = new ArrayList<>();
        try {
            // Two eq clauses joined by or(2) match rows whose state is NEW or DELETE, across all
            // categories. An error returns the empty list created up front.
            QueryBuilder<StreamData, Integer> queryBuilder = queryBuilder();
            Where<StreamData, Integer> where = queryBuilder.where();
            where.eq("subscribe_state", SourceSyncState.NEW);
            where.eq("subscribe_state", SourceSyncState.DELETE);
            where.or(2);

            syncSubscribes = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return syncSubscribes;
    }

    public void updateSubscribeState(int sourceId, SourceSyncState state) {
        try {
            StreamData source = queryForId(sourceId);
            // Only two transitions are accepted: NEW to SUBSCRIBED and DELETE to UNSUBSCRIBED.
            // Anything else is ignored; for example, a row already SUBSCRIBED that receives
            // UNSUBSCRIBED stays SUBSCRIBED. A confirmation therefore only lands on a row still
            // waiting for it.
            if (source != null)
                if (((source.getSubscribeState() == SourceSyncState.NEW) && (state == SourceSyncState.SUBSCRIBED)) ||
                        ((source.getSubscribeState() == SourceSyncState.DELETE) && (state == SourceSyncState.UNSUBSCRIBED))) {
                    source.setSubscribeState(state);
                    source.update();
                }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row is NEW; false on error.
     */
    public boolean hasNewSubscribes() {
        try {
            List<StreamData> sources = queryForEq("subscribe_state", SourceSyncState.NEW);
            return sources.size() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
