/*
 * Reads and writes CategoryData rows through ORMLite and coordinates them with FeedDataDao and
 * StreamDataDao, which it fetches from DBHelperFactory.getHelper() on each use. Writes store
 * categories together with their default feed and stream. Reads turn each category's feeds and
 * streams into one list of CategorySourceData, or into per-region groups. A category's
 * subscription lives in its is_subscribed and view_position columns, and the methods here set
 * those columns directly or recompute them from the category's subscribed feeds and streams. Most
 * methods catch SQLException, print it, and return an empty or partly built result instead of
 * throwing.
 */
package anews.com.model.categories.dao;

import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dao.FeedDataDao;
import anews.com.model.news.dao.StreamDataDao;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.SourceSyncState;
import anews.com.model.news.dto.StreamData;
import anews.com.model.profile.dto.UserSubscriptionsOrderCategoriesData;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * DAO keyed by the Integer category id; besides the inherited CRUD, it joins each category to its
 * feeds and streams.
 */
public class CategoryDataDao extends BaseDaoImpl<CategoryData, Integer> implements Dao<CategoryData,
        Integer> {


    /**
     * Called by ORMLite's DAO creation with the connection source and the entity class.
     */
    public CategoryDataDao(ConnectionSource connectionSource, Class<CategoryData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * For each category, the default feed and default stream are upserted first, then the category
     * row itself. An existing id is updated column by column, so is_subscribed and view_position
     * keep their stored values across a refresh; a new id is inserted with whatever the object
     * carries. The first SQLException ends the loop and reaches the caller, with earlier
     * categories already written.
     */
    public void createOrUpdate(ArrayList<CategoryData> categories) throws SQLException {
        FeedDataDao feedDataDao = DBHelperFactory.getHelper().getFeedDataDao();
        StreamDataDao streamDataDao = DBHelperFactory.getHelper().getStreamDataDao();
        for (CategoryData category : categories) {
            feedDataDao.createOrUpdateDefaultFeed(category);
            streamDataDao.createOrUpdateDefaultStream(category);

            if (idExists(category.getId())) {
                UpdateBuilder<CategoryData, Integer> updateBuilder = updateBuilder();
                updateBuilder.where().idEq(category.getId());

                // The id is rewritten with the same value it is matched on, so the row key does
                // not change.
                updateBuilder.updateColumnValue("id", category.getId());
                // SelectArg binds each value as a statement argument rather than putting it into
                // the SQL text.
                updateBuilder.updateColumnValue("count", new SelectArg(category.getCount()));
                updateBuilder.updateColumnValue("created", new SelectArg(category.getCreated()));
                updateBuilder.updateColumnValue("img", new SelectArg(category.getImg()));
                updateBuilder.updateColumnValue("title", new SelectArg(category.getTitle()));
                updateBuilder.updateColumnValue("region", new SelectArg(category.getRegion()));
                updateBuilder.update();
            } else {
                create(category);
            }
        }
    }


    /**
     * Returns true when the table has at least one row; a query error is reported as false.
     */
    public boolean isHasCategories() {
        try {
            return queryBuilder().queryForFirst() == null ? false : true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the subscribed categories in ascending view_position, each with its user feeds and
     * streams merged and sorted by CategorySourceData's natural order. A category with neither
     * user feeds nor user streams is dropped. Example: A (position 0, two feeds) and B (position
     * 1, nothing) give [A].
     */
    public ArrayList<CategoryData> getUserSubs() {
        try {
            List<CategoryData> result = queryBuilder().orderBy("view_position", true).where().eq("is_subscribed", true).query();
            if (result != null) {

                // An explicit Iterator is used so categories can be removed from the result while
                // it is being walked, which a for-each loop would reject.
                for (Iterator<CategoryData> iterator = result.iterator(); iterator.hasNext(); ) {
                    CategoryData category = iterator.next();
                    List<FeedData> feeds = DBHelperFactory.getHelper().getFeedDataDao().getUserFeeds(category.getId());
                    List<StreamData> streams = DBHelperFactory.getHelper().getStreamDataDao().getUserStreams(category.getId());
                    if ((feeds != null && feeds.size() != 0) || (streams != null && streams.size() != 0)) {
                        List<CategorySourceData> sources = new ArrayList<>();
                        if (feeds != null && feeds.size() > 0) {
                            for (FeedData feed : feeds) {
                                sources.add(new CategorySourceData(feed));
                            }
                        }
                        if (streams != null && streams.size() > 0) {
                            for (StreamData stream : streams) {
                                sources.add(new CategorySourceData(stream));
                            }
                        }
                        Collections.sort(sources);
                        category.setCategorySourceData(sources);
                    } else {
                        iterator.remove();
                    }
                }
                // Copied into an ArrayList to match the declared return type; on error an empty
                // list is returned instead.
                return new ArrayList<>(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Flips one feed or stream, then recomputes the owning category's flag. A subscribed source is
     * marked NEW and an unsubscribed one DELETE. The source must be written before the recount, or
     * the count would not reflect this change. A source that is neither feed nor stream changes
     * nothing but still triggers the recount.
     */
    public void subscribeCategory(CategorySourceData source) {
        try {
            if (source.isFeed()) {
                DBHelperFactory.getHelper().getFeedDataDao().subscribeFeed(source, source.isSubscribed() ? SourceSyncState.NEW : SourceSyncState.DELETE);
            } else if (source.isStream()) {
                DBHelperFactory.getHelper().getStreamDataDao().subscribeStream(source, source.isSubscribed() ? SourceSyncState.NEW : SourceSyncState.DELETE);
            }

            CategoryData category = queryForId(source.getCategoryId());

            List<FeedData> feeds = DBHelperFactory.getHelper().getFeedDataDao().getSubscribedFeeds(category.getId());
            List<StreamData> streams = DBHelperFactory.getHelper().getStreamDataDao().getSubscribedStreams(category.getId());
            // The category stays subscribed while at least one feed or stream in it is still
            // subscribed; removing the last one unsubscribes the category.
            if (
                    (feeds != null && feeds.size() > 0) ||
                            (streams != null && streams.size() > 0)
                    ) {
                category.setSubscribed(true);
            } else {
                category.setSubscribed(false);
            }

            // Saves the changed flag through the entity's own update method, which writes the
            // whole row.
            category.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads migrated categories and their sources inside one callBatchTasks call. Each category
     * goes through the inherited single-entity createOrUpdate, not the list overload above, so no
     * default feed or stream is created here. Sources are stored as SUBSCRIBED or UNSUBSCRIBED,
     * not as the NEW and DELETE states that subscribeCategory uses.
     */
    public void subscribeMigrationCategories(final ArrayList<CategoryData> migrationSources, boolean isContains) {
        try {
            callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Inside the Callable, exceptions are thrown up to callBatchTasks; a
                    // SQLException from it is caught and printed below.
                    for (int i = 0; i < migrationSources.size(); i++) {
                        CategoryData category = migrationSources.get(i);
                        createOrUpdate(category);
                        List<CategorySourceData> sources = category.getCategorySourceData();
                        for (int k = 0; k < sources.size(); k++) {
                            CategorySourceData source = sources.get(k);
                            if (source.isFeed()) {
                                FeedData data = new FeedData();
                                data.setTitle(source.getTitle());
                                data.setCategoryId(source.getCategoryId());
                                // The source's id becomes the feed's primary key, so repeated
                                // migration updates the same row rather than adding one.
                                data.setId(source.getSourceId());
                                data.setImg(source.getImg());
                                data.setSubscribeState(source.isSubscribed() ? SourceSyncState.SUBSCRIBED : SourceSyncState.UNSUBSCRIBED);
                                data.setViewPosition(source.getSourceViewPosition());
                                DBHelperFactory.getHelper().getFeedDataDao().createOrUpdate(data);
                            } else if (source.isStream()) {
                                StreamData data = new StreamData();
                                data.setTitle(source.getTitle());
                                data.setCategoryId(source.getCategoryId());
                                data.setId(source.getSourceId());
                                data.setImg(source.getImg());
                                data.setSubscribeState(source.isSubscribed() ? SourceSyncState.SUBSCRIBED : SourceSyncState.UNSUBSCRIBED);
                                data.setViewPosition(source.getSourceViewPosition());
                                DBHelperFactory.getHelper().getStreamDataDao().createOrUpdate(data);
                            }
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Groups every category by region, keyed in order of first appearance since the map is a
     * LinkedHashMap. Example: news/ru, sport/ua, tech/ru give {ru: [news, tech], ua: [sport]}.
     * Each category's sources are listed as default feeds, default streams, additional feeds, then
     * additional streams, and are not sorted. On error the groups built so far are returned.
     */
    public LinkedHashMap<String, ArrayList<CategoryData>> getAllDefaultCategories() {
        LinkedHashMap<String, ArrayList<CategoryData>> body = new LinkedHashMap<>();
        try {
            List<CategoryData> categories = queryForAll();
            for (CategoryData category : categories) {
                ArrayList<CategorySourceData> sources = new ArrayList<>();
                List<FeedData> defaultFeeds = DBHelperFactory.getHelper().getFeedDataDao().getDefaultFeeds(category.getId());
                List<FeedData> feeds = DBHelperFactory.getHelper().getFeedDataDao().getAdditionalFeeds(category.getId());
                List<StreamData> defaultStreams = DBHelperFactory.getHelper().getStreamDataDao().getDefaultStreams(category.getId());
                List<StreamData> streams = DBHelperFactory.getHelper().getStreamDataDao().getAdditionalStreams(category.getId());


                if (defaultFeeds != null && defaultFeeds.size() > 0) {
                    for (FeedData feed : defaultFeeds) {
                        sources.add(new CategorySourceData(feed));
                    }
                }
                if (defaultStreams != null && defaultStreams.size() > 0) {
                    for (StreamData stream : defaultStreams) {
                        sources.add(new CategorySourceData(stream));
                    }
                }
                if (feeds != null && feeds.size() > 0) {
                    for (FeedData feed : feeds) {
                        sources.add(new CategorySourceData(feed));
                    }
                }
                if (streams != null && streams.size() > 0) {
                    for (StreamData stream : streams) {
                        sources.add(new CategorySourceData(stream));
                    }
                }


                category.setCategorySourceData(sources);
                if (body.containsKey(category.getRegion())) {
                    body.get(category.getRegion()).add(category);
                } else {
                    // Wraps the singleton in a new ArrayList because later categories of the same
                    // region are added to it, and the singleton set cannot grow.
                    body.put(category.getRegion(), new ArrayList<>(Collections.singleton(category)));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Maps each subscribed category to its subscribed feeds followed by its subscribed streams.
     * Categories come in query order, not view_position. Unlike getUserSubs, a category with no
     * sources is kept with an empty list.
     */
    public LinkedHashMap<CategoryData, List<CategorySourceData>> getUserSubscriptions() {
        LinkedHashMap<CategoryData, List<CategorySourceData>> body = new LinkedHashMap<>();
        try {
            List<CategoryData> categories = queryForEq("is_subscribed", true);
            for (CategoryData category : categories) {
                List<CategorySourceData> sources = new ArrayList<>();

                List<FeedData> feeds = DBHelperFactory.getHelper().getFeedDataDao().getSubscribedFeeds(category.getId());
                List<StreamData> streams = DBHelperFactory.getHelper().getStreamDataDao().getSubscribedStreams(category.getId());

                if (feeds != null && feeds.size() > 0) {
                    for (FeedData feed : feeds) {
                        sources.add(new CategorySourceData(feed));
                    }
                }
                if (streams != null && streams.size() > 0) {
                    for (StreamData stream : streams) {
                        sources.add(new CategorySourceData(stream));
                    }
                }

                body.put(category, sources);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Feeds come before streams in the result, even though streams are fetched first. Null or
     * empty lists from either DAO add nothing, so the result is never null.
     */
    public List<CategorySourceData> getCategorySources(int categoryId) {
        List<CategorySourceData> sources = new ArrayList<>();
        List<StreamData> streams = DBHelperFactory.getHelper().getStreamDataDao().getCategorySources(categoryId);
        List<FeedData> feeds = DBHelperFactory.getHelper().getFeedDataDao().getCategorySources(categoryId);

        if (feeds != null && feeds.size() > 0) {
            for (FeedData feed : feeds) {
                sources.add(new CategorySourceData(feed));
            }
        }
        if (streams != null && streams.size() > 0) {
            for (StreamData stream : streams) {
                sources.add(new CategorySourceData(stream));
            }
        }
        return sources;
    }

    /**
     * The UpdateBuilder has no where clause, so every category is unsubscribed and its position
     * reset to 0; feeds and streams are left as they are.
     */
    public void clearSubscribes() {
        try {
            UpdateBuilder<CategoryData, Integer> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("is_subscribed", false);
            updateBuilder.updateColumnValue("view_position", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reset as clearSubscribes, limited to the category with the given id.
     */
    public void clearSubscribeCategory(int id) {
        try {
            UpdateBuilder<CategoryData, Integer> updateBuilder = updateBuilder();
            updateBuilder.where().idEq(id);
            updateBuilder.updateColumnValue("is_subscribed", false);
            updateBuilder.updateColumnValue("view_position", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks one category subscribed at the given position without touching its feeds or streams.
     */
    public void subscribeCategory(int id, int pos) {
        try {
            UpdateBuilder<CategoryData, Integer> updateBuilder = updateBuilder();
            updateBuilder.where().idEq(id);
            updateBuilder.updateColumnValue("is_subscribed", true);
            updateBuilder.updateColumnValue("view_position", pos);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list index becomes the view_position. Example: [5, 9, 2] subscribes category 5 at 0, 9
     * at 1 and 2 at 2, and also subscribes the default feeds and streams of each. A null list does
     * nothing; the first SQLException stops the remaining ids.
     */
    public void subscribeDefaultCategories(ArrayList<Integer> defaultCategories) {
        if (defaultCategories != null) {
            try {
                UpdateBuilder<CategoryData, Integer> updateBuilder = updateBuilder();
                for (int i = 0; i < defaultCategories.size(); i++) {
                    updateBuilder.where().idEq(defaultCategories.get(i));
                    updateBuilder.updateColumnValue("is_subscribed", true);
                    updateBuilder.updateColumnValue("view_position", i);
                    updateBuilder.update();

                    DBHelperFactory.getHelper().getFeedDataDao().subscribeDefaultFeeds(defaultCategories.get(i));
                    DBHelperFactory.getHelper().getStreamDataDao().subscribeDefaultStreams(defaultCategories.get(i));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same selection and filtering as getUserSubs, but each kept category becomes an order entry
     * holding its id and position plus id-to-position maps of its user feeds and streams, grouped
     * by region. Regions appear in the order of their lowest-positioned subscribed category.
     */
    public LinkedHashMap<String, ArrayList<UserSubscriptionsOrderCategoriesData>> getUserSubscriptionsForOrder() {
        LinkedHashMap<String, ArrayList<UserSubscriptionsOrderCategoriesData>> body = new LinkedHashMap<>();
        try {
            List<CategoryData> result = queryBuilder().orderBy("view_position", true).where().eq("is_subscribed", true).query();
            if (result != null) {

                for (Iterator<CategoryData> iterator = result.iterator(); iterator.hasNext(); ) {
                    CategoryData category = iterator.next();
                    List<FeedData> feeds = DBHelperFactory.getHelper().getFeedDataDao().getUserFeeds(category.getId());
                    List<StreamData> streams = DBHelperFactory.getHelper().getStreamDataDao().getUserStreams(category.getId());
                    if ((feeds != null && feeds.size() != 0) || (streams != null && streams.size() != 0)) {
                        UserSubscriptionsOrderCategoriesData order = new UserSubscriptionsOrderCategoriesData();
                        order.setId(category.getId());
                        order.setPos(category.getViewPosition());
                        if (feeds != null && feeds.size() > 0) {
                            // Keyed by feed id, so a duplicate id keeps the position of its last
                            // occurrence; the map is set only when there are feeds, and the
                            // streams map follows the same rule.
                            Map<Integer, Integer> feedIds = new HashMap<>();
                            for (FeedData feed : feeds) {
                                feedIds.put(feed.getId(), feed.getViewPosition());
                            }
                            order.setFeeds(feedIds);
                        }
                        if (streams != null && streams.size() > 0) {
                            Map<Integer, Integer> streamIds = new HashMap<>();
                            for (StreamData stream : streams) {
                                streamIds.put(stream.getId(), stream.getViewPosition());
                            }
                            order.setStreams(streamIds);
                        }

                        if (body.containsKey(category.getRegion())) {
                            body.get(category.getRegion()).add(order);
                        } else {
                            body.put(category.getRegion(), new ArrayList<>(Collections.singleton(order)));
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return body;
    }
}
