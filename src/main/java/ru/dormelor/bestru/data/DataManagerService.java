/*
 * Runs queued data operations in a multi-threaded background service, and each call answers with a
 * local broadcast whose action is the caller's broadcast name. Callers use sendOperation, which
 * packs an operation code, a nested data Intent and the broadcast name. Each onHandleIntent call
 * first replays persisted tasks through sendTasks, then runs its own operation against the local
 * content provider and the server's REST endpoints. Server changes that fail are wrapped in a Task
 * and appended to TasksStack, which persists the queue to a file through the static mInstance
 * context. Fixed category ids choose the path: -2 is social (flags only, no feed requests), -3 is
 * skipped entirely, -5 is RSS.
 */
package ru.dormelor.bestru.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestClientException;

import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.exceptions.CategoryNotFoundException;
import ru.dormelor.bestru.data.sync.SyncHelper;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.LoaderBuilder;
import ru.dormelor.bestru.loader.PortionLoader;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.logger.LB;
import ru.dormelor.bestru.utill.FileUtil;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.http.HttpUtil;

import tm.lib.multithreadservice.HandlerQueue;
import tm.lib.multithreadservice.MultiThreadIntentService;

public class DataManagerService extends MultiThreadIntentService {

    private static final String TAG = DataManagerService.class.getSimpleName();
    /**
     * Key of the nested Intent that carries an operation's arguments; it is also copied into the
     * reply broadcast unchanged.
     */
    public static final String INTENT_DATA = "INTENT_DATA";
    /**
     * When this extra is absent, OPERATION_NONE is read; it matches no case, so only the queue
     * replay and the final broadcast happen.
     */
    public static final String PARAM_OPERATION = "INTENT_OPERATION";
    public static final int OPERATION_UPDATE = 1;
    public static final int OPERATION_NONE = -1;
    public static final String PARAM_CATEGORY_KEY = "CATEGORY_KEY";
    public static final String PARAM_CATEGORY = "CATEGORY";
    public static final String PARAM_WITH_TOP = "WITH_TOP";
    public static final String PARAM_ONLY_ENABLED = "ONLY_ENABLED";
    // Категории и фиды
    public static final String PARAM_CATEGORIES_LIST = "CATEGORIES";
    public static final String PARAM_ANNOUNCES_LIST = "PARAM_ANNOUNCES";
    public static final String PARAM_POSTS_LIST = "PARAM_POSTS";
    public static final String PARAM_FEED = "FEED";
    public static final String PARAM_FEEDS_LIST = "FEEDS";
    public static final String PARAM_POST_ID = "POST";
    public static final String PARAM_POST_IS_FAVORITES = "POST_IS_FAVORITES";
    //VK
    public static final String PARAM_VK_NEED_CAPTCHA = "PARAM_VK_NEED_CAPTCHA";
    public static final String PARAM_STOP_TIME = "STOP_TIME";
    public static final String PARAM_CACHED = "CACHED";
    public static final String PARAM_PRELOAD = "PRELOAD";
    public static final String PARAM_IS_UPDATE = "PARAM_IS_UPDATE";
    public static final String PARAM_IS_ERROR = "IS_ERROR";
    /**
     * Filled only by sendOperation; onHandleIntent uses it as the action of the reply broadcast.
     */
    private static final String PARAM_BROADCAST_NAME = "PARAM_BROADCAST_NAME";
    public static final String PARAM_CATEGORY_TYPE = "PARAM_CATEGORY_TYPE";
    public static final String PARAM_ANNOUNCE_MAP = "announce_map";
    public static final String PARAM_IS_NEW_ANNOUNCE = "IS_NEW_ANNOUNCE";
    public static final String PARAM_UPDATE_FROMSERVER = "UPDATE_FROMSERVER";
    public static final String PARAM_UPDATE_POSITION = "UPDATE_POSITION";
    /**
     * Handled directly inside sendOperation, so it never reaches onHandleIntent.
     */
    public static final int OPERATION_CLEAR = 10;
    public static final int OPERATION_CLEAR_DATA = 11;
    public static final int OPERATION_UPDATE_POST_FAVORITE_FLAG = 12;
    public static final int OPERATION_LOAD_FEEDS = 13; // загрузить фиды для категории
    public static final int OPERATION_UPDATE_RSS_FEED = 14; // обновить rss фид
    public static final int OPERATION_UPDATE_POS = 15; // сохранение позиций (при неудаче попадает в очередь)

    // данные операции должны отправляться на сервер. В случае неудачи операция попадет в очередь и будет запущена после успешного инета
    public static final int OPERATION_UPDATE_CATEGORY = 6;
    public static final int OPERATION_UPDATE_FEED = 7;
    public static final int OPERATION_UPDATE_POSTS = 9;


    private static final String STREAMS = "streams";
    /**
     * Assigned in the constructor and read by static sendOperation and by TasksStack, which needs
     * a Context for its file.
     */
    static DataManagerService mInstance;
    private InternetStatus internetStatus;
    /**
     * Shared by all worker threads; sendTasks holds its lock for the whole replay, so only one
     * thread drains it at a time.
     */
    private TasksStack mTasksQueue = new TasksStack();
    private SharedPreferences mPreferences;
    private HttpUtil mHttp;
    private User mUser;
    private L mLogger;
    Map<String, Map<String, Integer>> updateCategories = new HashMap<String, Map<String, Integer>>();

    public DataManagerService() {
        super("Categorymanager", 3);
        // TasksStack loads its file lazily, on first access, so mInstance is already set when the
        // file is first read.
        mInstance = this;
    }

    /**
     * Called at the start of every onHandleIntent; each dependency is created only while still
     * null, so repeated calls cost little. It is synchronized so that parallel worker threads
     * cannot build two copies.
     */
    private synchronized void init() {
        if (mPreferences == null) {
            mPreferences = getSharedPreferences("tasks", Context.MODE_PRIVATE);
        }

        if (mUser == null)
            mUser = User.getInstance(this);

        if (internetStatus == null)
            internetStatus = new InternetStatus(this);

        if (mLogger == null) {
            LB builder = L.getDefaultLogBuilder();
            builder.setLogSymbol("*");
            mLogger = new L(builder);
        }

        if (mHttp == null)
            mHttp = new HttpUtil(this);
    }


    /**
     * Reconciles feed flags after a replayed category update succeeds. For an enabled category
     * with no TRUE feed it restores the LAST_TRUE feeds, or falls back to the default-enabled
     * ones, then subscribes them and stores them. For a disabled category it unsubscribes the
     * feeds still marked TRUE.
     */
    private void checkEnabledStatusCategory(Category category) throws Exception {
        if (category.isEnabled()) {
            Feed.FeedOptionsBuilder options = new Feed.FeedOptionsBuilder();
            options.withHidden(true);
            List<Feed> feeds = Feed.getFeeds(this, category.getId(), options, Feed.Enabled.TRUE.value);
            if (feeds == null || feeds.size() <= 0) {
                feeds = Feed.getFeeds(this, category.getId(), options, Feed.Enabled.LAST_TRUE.value);
                if (feeds == null || feeds.size() == 0) {
                    Feed.FeedOptionsBuilder ooptions = new Feed.FeedOptionsBuilder();
                    ooptions.withDefEnabled(true).withHidden(true);
                    feeds = Feed.getFeeds(this, category.getId(), ooptions);
                }
                // For ordinary category ids, updateFeedOnServer rewrites each feed's enabled flag
                // before sending, so the following database write stores the new flags.
                updateFeedOnServer(category.getId(), true, feeds);
                Feed.updateFeed(getBaseContext(), feeds.toArray(new Feed[feeds.size()]));
            }
        } else {
            Feed.FeedOptionsBuilder options = new Feed.FeedOptionsBuilder();
            options.withHidden(true);
            List<Feed> feeds = Feed.getFeeds(this, category.getId(), options, Feed.Enabled.TRUE.value);
            if (feeds == null || feeds.size() == 0) {
                return;
            }
            updateFeedOnServer(category.getId(), false, feeds);
            Feed.updateFeed(getBaseContext(), feeds.toArray(new Feed[feeds.size()]));
        }
    }

    /**
     * Returns true without any request for a null category or id -3. For -5 it syncs every stored
     * RSS feed. A disabled category unsubscribes its feeds; an enabled one is placed after the
     * enabled categories and subscribes its chosen feeds. Returns false when the server rejects a
     * feed; a thrown error surfaces as a generic Exception.
     */
    private boolean updateCategoriesOnServer(Category category, boolean setDefaultsIfNeeded, String... names) throws Exception {
        if (category == null || category.getId() == -3)
            return true;
        mLogger.start("update category on server");
        // For RSS, every feed row with categoryId -5 is created on or deleted from the server,
        // following the category's flag. The method returns true whatever each call returns, but
        // an exception still propagates.
        if (category.getId() == -5) {
            mLogger.start("update rss category");

            QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder.AND().whereColumnEquals("categoryId", -5);

            List<Feed> categoryFeeds = Feed.getFeeds(mInstance, queryBuilder);
            for (Feed feed : categoryFeeds) {
                mLogger.start("update rss feed on server");
                updateRssFeedOnServer(feed, category.isEnabled());
                mLogger.end("update rss feed on server");
            }
            mLogger.end("update rss category");
            mLogger.end("update category on server");
            return true;
        }

        // The throw is deferred to the end of the method so that the closing step runs first.
        boolean isException = false;
        if (!category.isEnabled()) {
            List<Feed> feeds = category.getFeedsList();

            try {
                mLogger.start("update feed on server");
                if (!updateFeedOnServer(category.getId(), false, feeds)) {
                    mLogger.end("update feed on server");
                    return false;
                } else {
                    mLogger.end("update feed on server");
                }

            } catch (Exception e) {
                isException = true;
            }


        } else {
            Category.CategoryBuilderOptions options = new Category.CategoryBuilderOptions();
            options.justEnabled(true);

            mLogger.start("init categories from cache");
            ArrayList<Category> categories = Category.getCategories(this, options);
            mLogger.end("init categories from cache");

            // Uses the count of enabled categories in the cache; with three of them the position
            // becomes 3, the next zero-based slot (updatePosition later sends it as 4).
            category.setPosition(categories.size());
            List<Feed> feeds = category.getFeedList(Feed.Enabled.TRUE);
            // When setDefaultsIfNeeded is false and no feed is TRUE, an empty list goes to
            // updateFeedOnServer, which loops zero times and returns true.
            if (feeds.size() == 0 && setDefaultsIfNeeded) {
                feeds = category.getFeedList(Feed.Enabled.LAST_TRUE);
                if (feeds.size() == 0) {
                    Feed.FeedOptionsBuilder options2 = new Feed.FeedOptionsBuilder();
                    options2.withDefEnabled(true);
                    mLogger.start("get feeds");
                    feeds = Feed.getFeeds(this, category.getId(), options2);
                    mLogger.end("get feeds");
                }
            }
            try {
                mLogger.start("update feed on server");
                if (!updateFeedOnServer(category.getId(), true, feeds)) {
                    mLogger.end("update feed on server");
                    return false;
                } else {
                    mLogger.end("update feed on server");
                }
                if (feeds.size() > 0)
                    Feed.updateFeed(getBaseContext(), feeds.toArray(new Feed[feeds.size()]));
            } catch (Exception e) {
                e.printStackTrace();
                isException = true;
            }
        }

        mLogger.end("update category on server");
        if (isException) {
            throw new Exception("can't update category");
        }
        return true;
    }

    /**
     * Enabling POSTs url, title and description; the returned JSON "id" becomes the local id
     * "feed_rss_<id>", which is then stored, and a response without "id" throws. Disabling DELETEs
     * by the numeric part of the id and returns true only on status 204.
     */
    private boolean updateRssFeedOnServer(Feed feed, boolean enable) throws Exception {

        System.gc();
        try {
            if (enable) {
                LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();

                // url 	Url адрес rss ленты
                params.add("url", feed.getSourceLink());
                // title 	Название rss ленты
                params.add("title", feed.getTitle());
                // desc 	Краткий текст описания
                params.add("desc", feed.getDescription());

                ResponseEntity<String> responseEntity = mHttp.postRequest("https://www.feedhub.example/api/v2/profile/rss/", params);
                JSONObject json = new JSONObject(responseEntity.getBody());
                if (json.has("id")) {
                    int id = json.getInt("id");
                    feed.setId("feed_rss_" + String.valueOf(id));
                    Feed.updateFeed(this, feed);
                    Category.updateCategoryEnable(getBaseContext(), -5);
                    return true;
                } else {
                    throw new Exception("no id");
                }
            } else {
                //удаление
                // при удалении должен использоваться id ленты.
                String url = String.format("https://www.feedhub.example/api/v2/profile/rss/%s/", feed.getId().replace("feed_rss_", ""));
                ResponseEntity<String> responseEntity = mHttp.deleteRequest(url);

                QueryBuilder queryBuilder = new QueryBuilder();
                queryBuilder.AND().whereColumnEquals("feedId", feed.getId());
                // The local row is deleted before the response status is checked, so the feed is
                // gone locally even when the method returns false.
                queryBuilder.delete(mInstance, DBProvider.CONTENT_URI_FEED);

                if (responseEntity != null
                        && responseEntity.getStatusCode().value() == 204) {
                    Category.updateCategoryEnable(getBaseContext(), -5);
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns true at once for category -3. For -5, only the first feed is sent, so the list must
     * not be empty or get(0) throws. Otherwise each feed's flag is set, then a subscribe (POST) or
     * unsubscribe (DELETE) goes to the streams or feeds endpoint. An empty list yields true.
     */
    private boolean updateFeedOnServer(Integer categoryId, boolean enable, List<Feed> feeds) throws Exception {
        if (categoryId == -3)
            return true;
        if (-5 == categoryId) { //RSS категория
            mLogger.start("update rss feed on server");
            boolean result = updateRssFeedOnServer(feeds.get(0), enable);
            mLogger.end("update rss feed on server");
            return result;
        }
        for (int i = 0; i < feeds.size(); i++) {
            Feed feed = feeds.get(i);
            if (enable) {
                feed.setEnabled(Feed.Enabled.TRUE);
            } else if (feed.getEnabled() == Feed.Enabled.TRUE) {
                feed.setEnabled(Feed.Enabled.LAST_TRUE);
            }

            // For the social category only the flags change; no request is made for these feeds.
            if (-2 == categoryId) // Соц. категория
                continue;
            try {
                mLogger.start("send http update feed on server");

                // Locking the shared HttpUtil keeps the worker threads from sending requests
                // through it at the same time.
                synchronized (mHttp) {
                    ResponseEntity<String> responce = null;

                    if (feed.isStream()) { //флоу
                        if (enable) {
                            // add to list
                            LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();

                            // id ленты
                            params.add("id", feed.getId());

                            responce = mHttp.postRequest("https://www.feedhub.example/api/v2/profile/subscriptions/streams/", params);

                        } else {
                            // remove from list
                            String url = String.format("https://www.feedhub.example/api/v2/profile/subscriptions/streams/%s/", feed.getId());

                            responce = mHttp.deleteRequest(url);
                        }
                    } else { //фид
                        if (enable) {
                            // add to list
                            LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();

                            // id ленты
                            params.add("id", feed.getId());

                            responce = mHttp.postRequest("https://www.feedhub.example/api/v2/profile/subscriptions/feeds/", params);

                        } else {
                            // remove from list
                            String url = String.format("https://www.feedhub.example/api/v2/profile/subscriptions/feeds/%s/", feed.getId());

                            responce = mHttp.deleteRequest(url);
                        }
                    }

                    mLogger.end("send http update feed on server");

                    // Stops at the first rejected feed: the feeds before it were already sent, and
                    // the flags of the feeds after it stay unchanged.
                    if (!HttpUtil.isValidStatusCode(responce))
                        return false;

                }
            } catch (Exception e) {
                throw e;
            }

        }
        return true;
    }

    /**
     * Builds the full order payload: "regions" maps each region to an array of {id, pos, feeds,
     * streams}, "rss" and "social" hold a pos plus a feed-to-position map, and "last_sort" holds
     * epoch milliseconds. Returns null once the server accepts the payload or building it fails.
     * Returns the payload when the server refuses it or throws RestClientException, so the caller
     * can queue it.
     */
    private JSONObject updatePosition() {

        Category.CategoryBuilderOptions options = new Category.CategoryBuilderOptions();
        options.justEnabled(true).withFeeds(true).withDisableFeeds(false).justNotEmpty(false).withoutFavorites(true).onlyFirst(false);

        ArrayList<Category> listCategories = Category.getCategories(this, options);
        //сортируем
        Collections.sort(listCategories, new Category.Comparator());

        Map<String, List<Category>> categoriesMap = initItems(listCategories);

            JSONObject json = new JSONObject();
        try {
            JSONObject regions_json = new JSONObject();

            for (String s : categoriesMap.keySet()) {
                // Categories of the "default_region" group are left out of the "regions" object.
                if (s.equals("default_region")){
                    continue;
                }
                List<Category> list = categoriesMap.get(s);
                JSONArray jsonArray = new JSONArray();

                for (Category item : list) {

                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("id", item.getId());
                    // Stored positions are zero-based and sent one-based: position 0 is sent as 1.
                    jsonItem.put("pos", item.getPosition() + 1);

                    List<Feed> feeds = item.getFeedsList();
                    JSONObject streams_json = new JSONObject();
                    JSONObject feeds_json = new JSONObject();

                    // One counter covers both maps. For feeds [a (feed), b (stream), c (feed)] the
                    // result is feeds {a:1, c:3} and streams {b:2}.
                    int index = 1;
                    for (Feed feed : feeds) {
                        if (!feed.isStream()) {
                            feeds_json.put(feed.getId(), index++);
                        } else {
                            streams_json.put(feed.getId(), index++);
                        }
                    }
                    jsonItem.put("feeds", feeds_json);
                    jsonItem.put("streams", streams_json);

                    jsonArray.put(jsonItem);
                }
                regions_json.put(s, jsonArray);
            }
            L.d("JSON POS: " + regions_json);

            //RSS
            JSONObject jsonObject = new JSONObject();

            Category rssCategory = getRssCategory(listCategories);
            JSONObject rssFeedJson = new JSONObject();
            if (rssCategory != null) {
                // An RSS feed with a non-zero stored position sends that position as stored; a
                // zero position sends its one-based place in the list instead. Keys drop the
                // "feed_rss_" prefix.
                int index = 0;
                for (Feed rssFeed : rssCategory.getFeedsList()) {
                    String id = rssFeed.getId().replace("feed_rss_", "");
                    ++index;
                    if (rssFeed.getPosition() == 0) {
                        rssFeedJson.put(id, index);
                    } else {
                        rssFeedJson.put(id, rssFeed.getPosition());
                    }
                }
                jsonObject.put("pos", rssCategory.getPosition() + 1);
                jsonObject.put("feeds", rssFeedJson);
            }
            //SOCIAL
            JSONObject social_json = new JSONObject();
            Category socialCategory = getSocialCategory(listCategories);
            JSONObject socialsFeedJson = new JSONObject();
            if (socialCategory != null) {
                int index = 0;
                String id = "";
                // Only enabled feeds with these three ids set a short key (fb, vk, tw). A non-zero
                // position is sent plus one, a zero position as the running index.
                for (Feed socialFeed : socialCategory.getFeedsList()) {
                    if (socialFeed.getId().equals("facebook") && socialFeed.getEnabled().isEnabled()) {
                        id = "fb";
                    } else if (socialFeed.getId().equals("vk-oauth") && socialFeed.getEnabled().isEnabled()) {
                        id = "vk";
                    } else if (socialFeed.getId().equals("twitter") && socialFeed.getEnabled().isEnabled()) {
                        id = "tw";
                    }
                    ++index;
                    if (socialFeed.getPosition() == 0) {
                        socialsFeedJson.put(id, index);
                    } else {
                        socialsFeedJson.put(id, socialFeed.getPosition() + 1);
                    }
                }
                // The social category's own position is sent as stored, without the +1 applied to
                // the other categories.
                social_json.put("pos", socialCategory.getPosition());
                social_json.put("feeds", socialsFeedJson);
            }

            // create main json
            json.put("social", social_json);
            json.put("rss", jsonObject);
            json.put("regions", regions_json);
            // The timestamp is saved on the User before the request, so it is recorded even when
            // the send fails.
            long last_sort = System.currentTimeMillis();
            json.put("last_sort", last_sort);

            User.getInstance(getBaseContext()).setLastSendOrderTimestamp(last_sort);

            // Setting json to null on success tells onHandleIntent that there is nothing to queue.
            if (updatePositionOnServer(json))
                json = null;

        } catch (RestClientException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }


        return json;
    }

    /**
     * Linear search for id -2. It returns null when the social category is not in the list, for
     * example when the list holds only enabled categories and it is disabled.
     */
    private Category getSocialCategory(ArrayList<Category> listCategories) {

        for (Category category : listCategories) {
            if (category.getId() == -2) {
                return category;
            }
        }
        return null;
    }

    /**
     * Same search as getSocialCategory, for the RSS id -5.
     */
    private Category getRssCategory(ArrayList<Category> listCategories) {
        for (Category category : listCategories) {
            if (category.getId() == -5) {
                return category;
            }
        }
        return null;
    }

    /**
     * Sends the whole order JSON as one form field named "data". Returns true only for a valid
     * status; a RestClientException gives false, and other runtime errors propagate.
     */
    private boolean updatePositionOnServer(JSONObject json) {
        try {
            LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
            params.add("data", json.toString());
            L.d("C.API3.API_URL_SUBSCRIPTIONS_ORDER = https://www.feedhub.example/api/v3/profile/subscriptions/order/");
            ResponseEntity<String> response = mHttp.postRequest("https://www.feedhub.example/api/v3/profile/subscriptions/order/", params);
            L.d("updatePositionOnServer response " + json.toString());
            if (HttpUtil.isValidStatusCode(response))
                return true;
        } catch (RestClientException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Groups enabled categories by region in a LinkedHashMap, so regions keep the order in which
     * they first appear and each list keeps the input order.
     */
    private Map<String, List<Category>> initItems(ArrayList<Category> list) {
        List<Category> listItem;
        Map<String, List<Category>> newItems = new LinkedHashMap<>();
        for (Category category : list) {
            if (category.isEnabled()) {
                String region = category.getRegion();
                listItem = newItems.get(String.valueOf(region));
                if (listItem == null) {
                    listItem = new ArrayList<>();
                }
                listItem.add(category);
                newItems.put(region, listItem);
            }
        }
        return newItems;
    }

    /**
     * Removes pending worker messages. With a non-empty tag, only messages whose key equals it are
     * removed; with a null or empty tag, all are removed. It goes through mInstance because
     * sendOperation calls it statically.
     */
    void clearOperations(final String broadcastTag) {
        HandlerQueue workerHandler = mInstance.getHandlerWorker();
        if (workerHandler != null) {
            // A copy is iterated so that removing messages cannot disturb the list being walked.
            List<HandlerQueue.ImplMessage> messages = new ArrayList<>(workerHandler.getMessagesArray());
            if (broadcastTag != null && broadcastTag.length() != 0) {
                for (HandlerQueue.ImplMessage message : messages) {
                    if (broadcastTag.equals(message.key))
                        workerHandler.removeWorkers(message);
                }
            } else
                for (HandlerQueue.ImplMessage message : messages)
                    workerHandler.removeWorkers(message);
        }
    }


    /**
     * Drains the queue oldest first. A task refused by the server goes back to the tail and the
     * method returns, so [A, B, C] with A refused becomes [B, C, A] and B waits for the next call.
     * A task that throws is also re-added, then the exception is rethrown so onHandleIntent
     * reports an error.
     */
    private void sendTasks() throws Exception { // отправляет неотправленные операции из очереди
        synchronized (mTasksQueue) {
            while (mTasksQueue.hasTask()) {
                Task task = mTasksQueue.pollTask();
                try {
                    switch (task.type) {
                        case OPERATION_UPDATE_POS: {
                            String json_str = (String) task.savedObjects[0];
                            // An empty payload string is dropped without a request.
                            if (!TextUtils.isEmpty(json_str)) {
                                if (!updatePositionOnServer(new JSONObject(json_str))) {
                                    mTasksQueue.add(task);
                                    return;
                                }
                            }
                            break;
                        }
                        case OPERATION_UPDATE_CATEGORY: {
                            boolean isCor = false;
                            Category category = (Category) task.savedObjects[0];
                            // A null category leaves isCor false, so the task counts as not sent
                            // and is put back.
                            if (category != null) {
                                isCor = updateCategoriesOnServer(category, true);
                            }
                            if (isCor) {
                                checkEnabledStatusCategory(category);
                            } else {
                                mTasksQueue.add(task);
                                return;
                            }
                            break;
                        }
                        case OPERATION_UPDATE_FEED: {

                            Category category = (Category) task.savedObjects[0];
                            if (category != null) {
                                Feed feed = (Feed) task.savedObjects[1];
                                List<Feed> feeds = new ArrayList<>();
                                feeds.add(feed);
                                // The direction (subscribe or unsubscribe) comes from the flag
                                // stored in the feed when the task was queued.
                                if (!updateFeedOnServer(category.getId(), feed.getEnabled() == Feed.Enabled.TRUE, feeds)) {
                                    mTasksQueue.add(task);
                                    return;
                                }
                            }
                            break;
                        }
                        case OPERATION_UPDATE_POST_FAVORITE_FLAG: {
                            String postid = (String) task.savedObjects[0];
                            boolean isFavorites = (Boolean) task.savedObjects[1];
                            if (!TextUtils.isEmpty(postid)) {
                                // The boolean result is not checked: only an exception escaping
                                // this call keeps the task, and a false return drops it.
                                updateFavoritesFlagOnServer(postid, isFavorites);
                            }
                            break;
                        }

                    }

                } catch (Exception e) {
                    mTasksQueue.add(task);
                    throw e;
                }

            }
            // Reached only after a full drain, so it persists the emptied queue; the early returns
            // rely on the save that add performs.
            mTasksQueue.save();
        }
    }

    /**
     * Stores only OPERATION_UPDATE_CATEGORY, UPDATE_FEED, UPDATE_POST_FAVORITE_FLAG and
     * UPDATE_POS; other codes are ignored, so callers may pass any operation. The lock is the
     * service's, while TasksStack methods lock the stack itself.
     */
    private synchronized void addTaskToQueue(int type, Serializable... savedObject) {
        switch (type) {
            case OPERATION_UPDATE_CATEGORY:
            case OPERATION_UPDATE_FEED: {
                Task task = new Task(type, savedObject);
                mTasksQueue.add(task);
                break;
            }
            case OPERATION_UPDATE_POST_FAVORITE_FLAG: {
                Task task = new Task(type, savedObject);
                mTasksQueue.add(task);
                break;
            }
            case OPERATION_UPDATE_POS: {
                Task task = new Task(type, savedObject);
                mTasksQueue.add(task);
                break;
            }
        }
    }

    /**
     * POSTs the post id to favourites, or DELETEs it by id, and returns true on a valid status. A
     * RestClientException becomes false; other exceptions propagate.
     */
    private boolean updateFavoritesFlagOnServer(String postId, boolean isFavorites) throws Exception {
        mLogger.start("update favorites on server");
        System.gc();
        try {

            if (isFavorites) {
                LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
                params.add("id", postId);

                ResponseEntity<String> responseEntity = mHttp.postRequest("https://www.feedhub.example/api/v2/profile/favorites/", params);

                boolean validStatusCode = HttpUtil.isValidStatusCode(responseEntity);

                if (validStatusCode) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // remove from list
                String url = String.format("https://www.feedhub.example/api/v2/profile/favorites/%s/", postId);

                ResponseEntity<String> entity = mHttp.deleteRequest(url);

                boolean validStatusCode = HttpUtil.isValidStatusCode(entity);
                if (validStatusCode) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (RestClientException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unpacks the arguments, prepares the reply Intent and replays queued tasks before running the
     * requested operation. Most operations run only when the replay succeeded. Cases that return
     * early either skip the final broadcast or have sent their own.
     */
    @Override
    protected void onHandleIntent(int thread, Intent intent) {
        init();

        final int operation = intent.getIntExtra(PARAM_OPERATION, OPERATION_NONE);
        final Intent data = intent.getParcelableExtra(INTENT_DATA);
        final String bcastName = intent.getStringExtra(PARAM_BROADCAST_NAME);
        Category category = null;
        // Integer.MIN_VALUE marks "no category given" when neither category extra is present.
        int category_id = Integer.MIN_VALUE;
        Feed feed = null;

        if (data != null) {
            // A full Category object takes precedence over a bare category key.
            if (data.hasExtra(PARAM_CATEGORY)) {
                category = (Category) data.getSerializableExtra(PARAM_CATEGORY);
                category_id = category.getId();
            } else if (data.hasExtra(PARAM_CATEGORY_KEY)) {
                category_id = data.getIntExtra(PARAM_CATEGORY_KEY, Integer.MIN_VALUE);
            }
            if (data.hasExtra(PARAM_FEED)) {
                feed = (Feed) data.getSerializableExtra(PARAM_FEED);
            }

        }

        Intent intentReceiver = new Intent(bcastName);
        intentReceiver.putExtra(PARAM_OPERATION, operation);
        intentReceiver.putExtra(INTENT_DATA, data);
        intentReceiver.putExtra(PARAM_CATEGORY, category); //категория
        intentReceiver.putExtra(PARAM_FEED, feed); //фид

        boolean isCorrectSendTasks;

        // If the replay fails, the reply is flagged as an error and the current operation is
        // queued (addTaskToQueue ignores unsupported codes). The favourite flag is excluded here
        // because its own case queues it with its own arguments.
        try {
            sendTasks();
            isCorrectSendTasks = true;
        } catch (Exception e) {
            L.e(e);
            intentReceiver.putExtra(PARAM_IS_ERROR, true);
            if (operation != OPERATION_UPDATE_POST_FAVORITE_FLAG) {
                addTaskToQueue(operation, category, feed);
            }
            isCorrectSendTasks = false;
        }
        switch (operation) {

            case OPERATION_UPDATE_POS: {
                if (isCorrectSendTasks) {
                    JSONObject jsonObject = updatePosition();
                    // A non-null result is the unsent payload; it is queued as a string, which
                    // sendTasks parses back into JSON.
                    if (jsonObject != null){
                        addTaskToQueue(operation, jsonObject.toString());
                    }

                }
                break;
            }
            // Runs whether or not the replay succeeded.
            case OPERATION_LOAD_FEEDS: { //загрузить фиды
                SyncHelper.loadFeedsFromInternet(this, category);
                break;
            }

            // Drops the persisted queue first, then pending worker messages, then wipes the
            // category, feed, post and post-position tables, so no queued work can touch the
            // emptied tables.
            case OPERATION_CLEAR_DATA: {
                mTasksQueue.removeTasks();
                clearOperations(null);

                getContentResolver().delete(DBProvider.CONTENT_URI_CATEGORY, null, null);
                getContentResolver().delete(DBProvider.CONTENT_URI_FEED, null, null);
                getContentResolver().delete(DBProvider.CONTENT_URI_POST, null, null);
                getContentResolver().delete(DBProvider.CONTENT_URI_POST_POSITIONS, null, null);
                break;
            }
            case OPERATION_UPDATE_POST_FAVORITE_FLAG: {
                // The unboxing cast needs data to be non-null and to carry a Boolean under
                // PARAM_POST_IS_FAVORITES.
                String postId = (String) data.getSerializableExtra(PARAM_POST_ID);
                boolean isFavorites = (Boolean) data.getSerializableExtra(PARAM_POST_IS_FAVORITES);
                if (!TextUtils.isEmpty(postId)) {
                    if (!isCorrectSendTasks) {
                        addTaskToQueue(operation, postId, isFavorites);
                        break;
                    } else {
                        // The reply is broadcast before the server call, and the method returns
                        // afterwards so that no second broadcast is sent. Posts whose feed belongs
                        // to category -2 are never sent to the server, and this branch needs feed
                        // to be non-null.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intentReceiver);
                        if (-2 != feed.getCategoryId()) {
                            try {
                                updateFavoritesFlagOnServer(postId, isFavorites);
                            } catch (Exception e) {
                                // The category id is stored as a fourth object; sendTasks reads
                                // only the first two.
                                addTaskToQueue(operation, postId, isFavorites, category.getId());
                                L.e(e);
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case OPERATION_UPDATE: {
                if (isCorrectSendTasks) {
                    boolean isUpdate = SyncHelper.updateDataFromInternet(this);
                    intentReceiver.putExtra(PARAM_IS_UPDATE, isUpdate);
                }
                break;
            }
            // No reply broadcast is sent for this operation. A failure or exception queues it with
            // its category and feed; success refreshes the category's enabled state.
            case OPERATION_UPDATE_CATEGORY: {
                boolean isCor = false;
                try {
                    isCor = updateCategoriesOnServer(category, true);
                } catch (Exception e) {
                    L.e(e);
                    addTaskToQueue(operation, category, feed);
                    return;
                }
                if (isCor) {
                    try {
                        Category.updateCategoryEnable(getBaseContext(), category.getId());
                    } catch (Exception e) {
                        L.e(e);
                    }
                } else {
                    addTaskToQueue(operation, category, feed);
                }

                return;
            }
            // Updates the database first and broadcasts at once with PARAM_IS_ERROR set to the
            // negated DB result, then contacts the server. A server exception reloads the category
            // from the database and queues the task; if that category no longer exists, the change
            // is dropped.
            case OPERATION_UPDATE_FEED: {
                List<Feed> feeds = new ArrayList<>();

                feeds.add(feed);

                mLogger.start("update feed in db");
                boolean update = SyncHelper.updateFeedInDb(this, feed.getEnabled() == Feed.Enabled.TRUE, feed);

                if (update) {
                    Category.updateCategoryEnable(getBaseContext(), feed.getCategoryId());
                } else {
                    String id = feed.getId();
                    getContentResolver().delete(DBProvider.CONTENT_URI_POST, String.format("%s = ?", "feedId"), new String[]{id});
                    //при отключении соцсети, надо так же разлогиниться из нее
                    if (-2 == category_id) {
                        User.getInstance(this).logout(id);
                    }
                }
                mLogger.end("update feed in db");

                intentReceiver.putExtra(PARAM_IS_ERROR, !update);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentReceiver);
                try {
                    mLogger.start("update feed on server");
                    updateFeedOnServer(category_id, feed.getEnabled() == Feed.Enabled.TRUE, feeds);
                    mLogger.end("update feed on server");
                    // Returning here keeps the final broadcast from repeating the one already
                    // sent.
                    return;
                } catch (Exception e) {
                    L.e(e);
                    try {
                        mLogger.start("get category");
                        category = Category.getCategory(getBaseContext(), category_id);
                        mLogger.end("get category");
                        addTaskToQueue(operation, category, feed);
                        return;
                    } catch (CategoryNotFoundException e1) {
                        return;
                    }
                }
            }
            case OPERATION_UPDATE_POSTS: {
                if (isCorrectSendTasks) {
                    // A missing stop time leaves Long.MIN_VALUE; that is passed to
                    // LoaderBuilder.build as true, and the loader then gets no stop time.
                    long nStopTime = data.getLongExtra(PARAM_STOP_TIME, Long.MIN_VALUE);
                    boolean onlyCachedPost = data.getBooleanExtra(PARAM_CACHED, false);
                    boolean needPreload = data.getBooleanExtra(PARAM_PRELOAD, false);

                    // When only cached posts are wanted, nothing is loaded and no error flag is
                    // set.
                    if (!onlyCachedPost) { //если не грузим только с кеша.
                        try {
                            PortionLoader loader = LoaderBuilder.build(this, feed, nStopTime == Long.MIN_VALUE);
                            if (loader != null) {
                                if (nStopTime != Long.MIN_VALUE) { //если указно время остановки
                                    loader.setStopTime(nStopTime);
                                    if (needPreload)
                                        loader.setNeedPreload(true);

                                }
                                // The error flag is the negation of load(), so a successful load
                                // sends false.
                                boolean status = !loader.load();
                                intentReceiver.putExtra(PARAM_IS_ERROR, status);
                            } else {
                                intentReceiver.putExtra(PARAM_IS_ERROR, true);
                            }
                        } catch (CategoryNotFoundException e) {
                            e.printStackTrace();
                            intentReceiver.putExtra(PARAM_IS_ERROR, true);
                        }
                    }
                }
                break;
            }
        }
        // The single reply for every operation that ends with break.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentReceiver);
    }

    /**
     * Builds the service Intent for an operation. OPERATION_CLEAR is handled inline by removing
     * pending messages tagged with this broadcast name, and the service is not started. Category
     * and feed updates carry an "array_thread_type" extra and OPERATION_UPDATE a "thread_type"
     * extra, both read by MultiThreadIntentService.
     */
    public static void sendOperation(Context ctx, int operation, String broadcastName, Intent intent) {
        Intent dataIntent = new Intent(ctx, DataManagerService.class);
        switch (operation) {

            case OPERATION_UPDATE_CATEGORY:
            case OPERATION_UPDATE_FEED: {
                int[] queues = new int[]{0, 1};
                dataIntent.putExtra("array_thread_type", queues);
                break;
            }
            case OPERATION_UPDATE: {
                dataIntent.putExtra("thread_type", 0);
                break;
            }
            case OPERATION_CLEAR: {
                if (mInstance != null)
                    mInstance.clearOperations(broadcastName);
                return;
            }
        }
        dataIntent.putExtra(PARAM_OPERATION, operation);
        // A missing data Intent is replaced with one whose action is the broadcast name, so
        // onHandleIntent always receives non-null data from this path.
        if (intent == null) {
            intent = new Intent(broadcastName);
        }
        dataIntent.putExtra(PARAM_BROADCAST_NAME, broadcastName);
        dataIntent.putExtra("task_key", broadcastName);
        dataIntent.putExtra(INTENT_DATA, intent);
        ctx.startService(dataIntent);
    }


    /**
     * Holds the operation code and the objects needed to replay it. Serialization writes
     * serialVersionUID as a long, then the type, the object count and each object. A null array is
     * written as count 0, so it reads back as an empty array, not null.
     */
    static class Task implements Serializable { //сериализованный таск.
        private static final long serialVersionUID = 5525524278314775281L;

        int type;
        Serializable[] savedObjects;

        public Task(int type, Serializable... savedObjects) {
            this.type = type;
            this.savedObjects = savedObjects;
        }

        private void writeObject(ObjectOutputStream out) throws IOException {

            out.writeLong(serialVersionUID);
            out.writeInt(this.type);
            if (savedObjects == null) {
                out.writeInt(0);
            } else {
                out.writeInt(savedObjects.length);
                for (Serializable s : savedObjects) {
                    out.writeObject(s);
                }

            }
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {


            final long id = in.readLong();
            // A leading value other than this class's serialVersionUID fails the read with an
            // IOException.
            if (id != serialVersionUID) {
                throw new IOException("id " + id + " does not equal serialVersionUID " + serialVersionUID);
            }
            this.type = in.readInt();
            final int size = in.readInt();
            this.savedObjects = new Serializable[size];
            for (int i = 0; i < size; i++) {
                this.savedObjects[i] = (Serializable) in.readObject();
            }

        }
    }

    /**
     * A FIFO queue (a LinkedList) loaded lazily from a file in mInstance's storage. Every add
     * rewrites the whole file, while pollTask changes only memory until the next save.
     */
    public static class TasksStack {

        private static final String FILE_NAME = "tasts.bin";
        private Queue<Task> mTask = null;

        public synchronized boolean hasTask() {
            if (mTask == null) {
                init();
            }
            return mTask.size() > 0;
        }

        public synchronized Task pollTask() {
            if (mTask == null) {
                init();
            }
            return mTask.poll();
        }

        public synchronized void add(Task task) {
            if (mTask == null) {
                init();
            }
            mTask.add(task);

            save();
        }

        /**
         * Replaces the in-memory queue with the file's contents, or leaves an empty queue when
         * nothing is read back.
         */
        public synchronized void init() {
            mTask = new LinkedList<>();
            Object savedTasks = FileUtil.readObjectFromFile(mInstance, FILE_NAME);
            if (savedTasks != null) {
                mTask.addAll((Collection<? extends Task>) savedTasks);
            }
        }

        public synchronized void save() {
            FileUtil.witeObjectToFile(mInstance, mTask, FILE_NAME);
        }

        /**
         * Deletes the file and clears the reference, so the next access calls init again.
         */
        public synchronized void removeTasks() {
            FileUtil.deleteFile(mInstance, FILE_NAME);
            mTask = null;
        }
    }
}
