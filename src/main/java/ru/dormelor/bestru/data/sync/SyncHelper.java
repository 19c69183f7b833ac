/*
 * Merges the server's category catalogue and the user's subscriptions into the locally stored
 * categories and feeds. updateDataFromInternet fetches the catalogue and hands its body to sync.
 * sync first loads every stored category and feed into in-memory maps and makes sure the built-in
 * social (-2), favorites (-3) and RSS (-5) categories exist. It then merges region topics through
 * syncCategory and syncDefaultFeeds, fetches subscriptions and merges subscribed feeds, RSS feeds
 * and social positions. Finally it writes everything back in one DataHelper.updateAll call, but
 * only if something changed. The public updateXInDb helpers move feed states between TRUE and
 * LAST_TRUE, so the feeds that were on when a category was switched off can be restored later.
 */
package ru.dormelor.bestru.data.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import anews.com.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.db.DataHelper;
import ru.dormelor.bestru.data.exceptions.CategoryNotFoundException;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.logger.LB;
import ru.dormelor.bestru.utill.Ads;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.http.HttpUtil;

/**
 * Stateless helper with static methods only; it shares data between steps through the maps that
 * sync creates and passes down, and through the User singleton (ETag, last-sort timestamp,
 * first-start flag).
 */
public class SyncHelper {
    /**
     * JSON keys read from each topic object in the categories response; ID is also read from RSS
     * entries, and NAME reads the "title" field.
     */
    private static final String NAME = "title";
    private static final String COUNT = "count";
    private static final String SOURCES = "sources";
    private static final String ID = "id";
    private static final String IMG = "img";

    /**
     * Returns true only when sync found changes and reached its write; returns false when offline
     * or when the request or sync throws, since every exception is logged and swallowed here.
     */
    public static boolean updateDataFromInternet(Context context) {
        LB logBuilder = L.getDefaultLogBuilder().setLogSymbol("*");
        L mLogger = new L(logBuilder);
        mLogger.start("update data from internet");
        boolean isUpdated = false;
        User mUser = User.getInstance(context);

        InternetStatus internetStatus = new InternetStatus(context);
        // When offline nothing is requested at all, including ads, and the method returns false
        // without touching stored data.
        if (internetStatus.isOnline()) {
            Ads.getInstance(context).loadFromInternet();

            // загруж темы и их источники с новости
            HttpUtil httpUtil = new HttpUtil(context);
            long time = System.currentTimeMillis();
            try {
                mLogger.start("categories");
                // Sends the stored ETag and saves the response's Last-Modified and ETag before the
                // body is parsed, so the new headers are kept even if sync later fails.
                ResponseEntity<String> httpResp = httpUtil.getRequest("https://www.newsapp.example/api/v2/categories/", mUser.getETag());
                mLogger.end("categories");
                mUser.setLastModified(httpResp.getHeaders().getLastModified());
                mUser.setETag(httpResp.getHeaders().getETag());
                String strResponse = httpResp.getBody();
                mLogger.start("sync");
                isUpdated = sync(context, strResponse, mLogger);
                mLogger.end("sync");
            } catch (Exception e) {
                L.e(e);
            }
        }
        mLogger.end("update data from internet");
        return isUpdated;

    }

    /**
     * Fills the caller's two maps in place and returns categoryMap itself. Categories come ordered
     * by categoryId ascending, and the LinkedHashMap keeps that order. The options ask for
     * disabled and hidden feeds too, so feedMap holds every stored feed. A null cursor leaves both
     * maps empty.
     */
    private static Map<Integer, Category> getCategories(Context context, ContentResolver contentResolver,
                                                        Map<Integer, Category> categoryMap, Map<String, Feed> feedMap, L mLogger) {
        Cursor categoriesCursor = null;
        QueryBuilder queryBuilder = new QueryBuilder();
        try {
            mLogger.start("query get categories");
            categoriesCursor =
                    queryBuilder.orderBy("categoryId").ASC().query(context, DBProvider.CONTENT_URI_CATEGORY);
            mLogger.end("query end categories");

            if (categoriesCursor != null) {
                Category.CategoryBuilderOptions options = new Category.CategoryBuilderOptions();
                options.withFeeds(true).withDisableFeeds(true).withHiddenFeeds(true);

                mLogger.start("init categories from cursor");
                List<Category> listCategories = Category.initCategoriesFromCursor(context, options, categoriesCursor);
                mLogger.end("init categories from cursor");

                mLogger.start("iterator for listcategories");
                for (Category category: listCategories) {
                    // A feed id present in two categories ends up mapped to the one met last,
                    // because put overwrites.
                    categoryMap.put(category.getId(), category);
                    for (Feed feed: category.getFeedsList()) {
                        feedMap.put(feed.getId(), feed);
                    }
                }
                mLogger.end("iterator for listcategories");
            }
        } finally {
            // The cursor is closed in finally, so it is released even when building categories
            // from it throws.
            if (categoriesCursor != null)
                categoriesCursor.close();
        }

        return categoryMap;

    }

    /**
     * Unlike the social and favorites helpers, this one does not put a new category into
     * categoryMap; the caller places it only in the write set. An existing RSS category is
     * returned unchanged.
     */
    private static Category createRssCategory(Context context, Map<Integer, Category> categoryMap) {
        // rss
        Category rssFavorite = categoryMap.get(-5);
        // MAX_VALUE - 2 sits just below social (MAX_VALUE - 1) and favorites (MAX_VALUE) in
        // numeric order.
        if (rssFavorite == null) {
            rssFavorite = new Category(
                    -5,
                    "default_region",
                    "Rss");
            rssFavorite.setPosition(Integer.MAX_VALUE - 2);
            rssFavorite.setDefaultPosition(Integer.MAX_VALUE - 2);
        }
        return rssFavorite;
    }

    /**
     * A new favorites category is registered in both maps, and its feeds are added to feedMap. It
     * is enabled only if that feed list has at least one entry, because setEnabled is called
     * inside the loop.
     */
    private static Category addFavoritesCategory(Context context,
                                                 Map<Integer, Category> categoryMap, Map<String, Feed> feedMap) {
        // favorites
        Category catFavorite = categoryMap.get(-3);
        if (catFavorite == null) {
            catFavorite = createFavorites(context);
            categoryMap.put(-3, catFavorite);
            List<Feed> feedsList = catFavorite.getFeedsList();
            for (Feed feed: feedsList) {
                feedMap.put(feed.getId(), feed);
                catFavorite.setEnabled(true);
            }
        } else {
            // An existing favorites category is enabled exactly when it has a non-empty feed list,
            // and its position is reset to MAX_VALUE on every sync, overriding whatever was
            // stored.
            List<Feed> feedsList = catFavorite.getFeedsList();
            if ((feedsList != null) && (feedsList.size() > 0))
                catFavorite.setEnabled(true);
            else
                catFavorite.setEnabled(false);

            // у нас собственно такая позиция в категории
            catFavorite.setPosition(Integer.MAX_VALUE);
            catFavorite.setDefaultPosition(Integer.MAX_VALUE);

        }
        return catFavorite;
    }

    /**
     * Only a newly created social category gets its feeds added and its default position set; an
     * existing one keeps its stored position and feeds.
     */
    private static Category addSocialCategory(Context context,
                                              Map<Integer, Category> categoryMap, Map<String, Feed> feedMap) {
        // social
        Category curSocial = categoryMap.get(-2);
        if (curSocial == null) {
            curSocial = createSocial(context, Integer.MAX_VALUE - 1);
            categoryMap.put(-2, curSocial);
            for (Feed feed: curSocial.getFeedsList()) {
                feedMap.put(feed.getId(), feed);
            }
            curSocial.setDefaultPosition(Integer.MAX_VALUE - 1);
        }
        return curSocial;
    }

    /**
     * Returns true when any merge step reported a change and DataHelper.updateAll was called. Any
     * exception (JSON shape, network, missing object) is caught and turns the result into false.
     * Since the write is the last step, a failure before it means nothing is written in this run.
     */
    private static boolean sync(Context context, String strResponse, L mLogger) throws ParseException {
        long time = System.currentTimeMillis();
        boolean result;
        try {
            result = false;
            ContentResolver contentResolver = context.getContentResolver();

            // categoryMap holds every stored category, and categoryMapToInsert holds only what
            // will be written back: the three built-ins plus each existing or new category named
            // by the server. feedMap holds every feed by id; the merge helpers update or replace
            // its entries, and the whole map is written at the end.
            Map<Integer, Category> categoryMap = new LinkedHashMap<>();
            Map<Integer, Category> categoryMapToInsert = new LinkedHashMap<>();
            Map<String, Feed> feedMap = new LinkedHashMap<>();

            mLogger.start("get categories");
            getCategories(context, contentResolver, categoryMap, feedMap, mLogger);
            mLogger.end("get categories");

            if (categoryMap.size() == 0) {
                // чистый запуск
            }

            // The built-ins go into the write set first, so the later subscription, RSS and social
            // passes can look them up by -2, -3 and -5.
            categoryMapToInsert.put(-2, addSocialCategory(context, categoryMap, feedMap));
            categoryMapToInsert.put(-3, addFavoritesCategory(context, categoryMap, feedMap));
            categoryMapToInsert.put(-5, createRssCategory(context, categoryMap));

            JSONObject jsResponse = new JSONObject(strResponse);
            List<String> movedFeedList = new ArrayList<>();

            mLogger.start("sync category");
            // Each top-level key is a region name whose value is an array of topic objects.
            for (Iterator<?> iterator = jsResponse.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                JSONArray jsTopics = jsResponse.getJSONArray(key);
                int topicsLength = jsTopics.length();

                // Нужно учесть кастомные регионы
                ArrayList<String> regions = new ArrayList<>(Arrays.asList(context.getApplicationContext()
                        .getResources()
                        .getStringArray(R.array.region_settings)));

                // Only keys listed in R.array.region_settings are merged; any other region key in
                // the response is skipped entirely. The topic's index in the array becomes its
                // default position.
                if (topicsLength > 0 && regions.contains(key)) {
                    // Тут бежим по категориям в регионе
                    for (int pos = 0; pos < topicsLength; pos++) {
                        JSONObject jsTopic = jsTopics.getJSONObject(pos);
                        // result turns true when any topic is new or its default position or icon
                        // changed.
                        if (syncCategory(context, key, categoryMap, categoryMapToInsert, feedMap, movedFeedList, jsTopic, pos))
                            result = true;

                    }
                }// topicsLength > 0
            } // for key in jsResponse.keys
            mLogger.end("sync category");


            String apiUrlSubscriptions = "https://www.newsapp.example/api/v3/profile/subscriptions/";

            // заргужаем ленты по подпискам
            mLogger.start("API_SUBCRIPTIONS");
            HttpUtil httpUtil = new HttpUtil(context);
            // This request carries no ETag. A null response returns false before any write, so
            // changes found in the category pass above are not saved in this run.
            ResponseEntity<String> strFeedResponse = httpUtil.getRequest(apiUrlSubscriptions);
            mLogger.end("API_SUBCRIPTIONS");

            if (strFeedResponse == null)
                return false;

            JSONObject jsResponseSubscriptions = new JSONObject(strFeedResponse.getBody());
            User user = User.getInstance(context);
            // The local timestamp is kept in milliseconds and the server's in seconds. For
            // example, stored 5,000,900 ms becomes 5,000 s; a server value of 5,001 sets needSort
            // and stores 5,001,000 ms. Without needSort, server positions are ignored and local
            // ones are kept.
            long lastSort = user.getLastSendOrderTimestamp() / 1000;
            long serverLastSort = jsResponseSubscriptions.optLong("last_sort");
            boolean needSort = false;
            if (serverLastSort > lastSort) {
                needSort = true;
                user.setLastSendOrderTimestamp(serverLastSort * 1000);
            }

            JSONObject jsRegions = jsResponseSubscriptions.getJSONObject("regions");
            // Snapshot of the feeds currently enabled in server categories. syncSubscriptionsFeed
            // removes each one the server sends back, so whatever remains afterwards was
            // unsubscribed and is disabled below.
            LinkedHashMap<String, Feed> enabledFeeds = getEnabledFeeds(feedMap);
            for (Iterator<?> iterator = jsRegions.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                JSONArray jsSubscriptions = jsRegions.getJSONArray(key);
                int sourcesLength = jsSubscriptions.length();

                for (int j = 0; j < sourcesLength; j++) {
                    boolean updated = false;
                    JSONObject jsCategory = jsSubscriptions.getJSONObject(j);
                    // Despite its name, this holds the integer category id used to look up
                    // categories in the write set.
                    Integer categoryName = jsCategory.getInt("id");

                    int categoryPos = jsCategory.optInt("pos", 0);

                    // optInt returns 0 when "pos" is absent, so 0 never overwrites a position.
                    // Only categories already in the write set can be reordered.
                    if (needSort && categoryMapToInsert.containsKey(categoryName) && categoryPos != 0) {
                            if (categoryMapToInsert.get(categoryName).getPosition() != categoryPos) {
                                result = true;
                                categoryMapToInsert.get(categoryName).setPosition(categoryPos);
                            }
                    }

                    JSONArray jsFeeds = jsCategory.getJSONArray("feeds");
                    for (int k = 0, length = jsFeeds.length(); k < length; k++) {
                        JSONObject jsFeed = jsFeeds.getJSONObject(k);
                        // The index k becomes the feed's position; feeds and streams are each
                        // counted from 0, so a feed and a stream at the same index get the same
                        // position.
                        updated |= syncSubscriptionsFeed(
                                context, key, categoryMapToInsert, feedMap, movedFeedList, jsFeed, false, categoryName, needSort, enabledFeeds, k);
                    }

                    JSONArray jsStreams = jsCategory.getJSONArray("streams");
                    for (int k = 0, length = jsStreams.length(); k < length; k++) {
                        JSONObject jsStream = jsStreams.getJSONObject(k);
                        updated |= syncSubscriptionsFeed(
                                context, key, categoryMapToInsert, feedMap, movedFeedList, jsStream, true, categoryName, needSort, enabledFeeds, k);
                        L.d("");
                    }

                    // result is sticky, so once any change has been found, every later
                    // subscription category also gets Category.updateCategoryEnable called, not
                    // only those whose own feeds changed.
                    if (updated || result) {
                        result = true;
                        if (categoryMapToInsert.containsKey(categoryName))
                            Category.updateCategoryEnable(context, categoryMapToInsert.get(categoryName).getId());
                    }
                }
            }

            // Leftover entries in enabledFeeds were enabled locally but absent from every
            // subscription list.
            if (disableFeedsIfNeeded(enabledFeeds, feedMap))
                result = true;

            mLogger.start("sync rss");
            // RSS
            JSONObject jsRssPositions = jsResponseSubscriptions.getJSONObject("rss");
            JSONArray jsonArray = jsRssPositions.optJSONArray("feeds");

            if (jsonArray != null && jsonArray.length() > 0) {
                int size = jsonArray.length();
                // Stale RSS feeds are deleted before the merge. This runs only for a non-empty
                // server list, so an empty or missing "feeds" array leaves the local RSS feeds
                // untouched.
                removeRssIfNoOnServer(context, jsonArray, categoryMapToInsert, feedMap);

                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (syncRssFeed(context, "default_region",
                            categoryMapToInsert, feedMap, movedFeedList, jsonObject, -5, needSort)) {
                        result = true;
                    }
                }
            }
            int rssCategoryPosition = jsRssPositions.optInt("pos");
            if (needSort && rssCategoryPosition != 0) {
                // get(-5) always finds the RSS category, because it was put into the write set
                // before any merging.
                if (categoryMapToInsert.get(-5).getPosition() != rssCategoryPosition) {
                    result = true;
                    categoryMapToInsert.get(-5).setPosition(rssCategoryPosition);
                }
            }
            mLogger.end("sync rss");

            mLogger.start("sync socials");
            // Social
            Feed.FeedOptionsBuilder foBuilder = new Feed.FeedOptionsBuilder();
            // Reloads only the enabled feeds of category -2 from the database. Server positions
            // are applied to these fresh copies and copied onto the feedMap instances that will be
            // written, but only under needSort.
            List<Feed> feeds = Feed.getFeeds(context, -2, foBuilder, Feed.Enabled.TRUE.value);
            JSONObject jsSocialsPositions = jsResponseSubscriptions.optJSONObject("social");

            if (jsSocialsPositions != null) {
                JSONObject jsSocialsFeeds = jsSocialsPositions.optJSONObject("feeds");
                if (jsSocialsFeeds != null) {
                    int jsSocialsPosition = jsSocialsPositions.optInt("pos");

                    // The keys fb, vk and tw map to the three social feed ids checked below; a 0
                    // (absent) leaves that feed's position alone.
                    int fbPosition = jsSocialsFeeds.optInt("fb");
                    int vkPosition = jsSocialsFeeds.optInt("vk");
                    int twPosition = jsSocialsFeeds.optInt("tw");

                    for (Feed socFeed : feeds) {
                        if (socFeed.getId().equals("facebook") && fbPosition != 0) {
                            socFeed.setPosition(fbPosition);
                        } else if (socFeed.getId().equals("vk-oauth") && vkPosition != 0) {
                            socFeed.setPosition(vkPosition);
                        } else if (socFeed.getId().equals("twitter") && twPosition != 0) {
                            socFeed.setPosition(twPosition);
                        }
                        Feed mapFeed = feedMap.get(socFeed.getId());
                        if (needSort && mapFeed != null && mapFeed.getPosition() != socFeed.getPosition()) {
                            mapFeed.setPosition(socFeed.getPosition());
                            result = true;
                        }
                    }

                    if (needSort && jsSocialsPosition != 0) {
                        if (categoryMapToInsert.get(-2).getPosition() != jsSocialsPosition) {
                            result = true;
                            categoryMapToInsert.get(-2).setPosition(jsSocialsPosition);
                        }
                    }
                }
            }
            mLogger.end("sync socials");

            // A single write covers the category write set, every feed in feedMap and the ids of
            // feeds that changed category.
            if (result) {
                mLogger.start("update all");
                DataHelper.updateAll(context, categoryMapToInsert, feedMap, movedFeedList);
                mLogger.end("update all");
            }

            // Logs the elapsed milliseconds of this sync under the tag "123".
            Log.d("123", "" + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            L.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Sets every leftover feed to FALSE in feedMap and returns true if there was at least one.
     * Each key is present in feedMap, because the snapshot came from it and syncSubscriptionsFeed
     * removes an id only to put it straight back.
     */
    private static boolean disableFeedsIfNeeded(LinkedHashMap<String, Feed> enabledFeeds, Map<String, Feed> feedMap) {
        for (String key : enabledFeeds.keySet()) {
            feedMap.get(key).setEnabled(Feed.Enabled.FALSE);
        }
        return enabledFeeds.size() > 0 ? true : false;
    }

    /**
     * Only feeds in server categories (positive ids) are taken, so the social, favorites and RSS
     * feeds are never disabled by the unsubscribe pass.
     */
    private static LinkedHashMap<String, Feed> getEnabledFeeds(Map<String, Feed> feeds) {
        LinkedHashMap<String, Feed> resultList = new LinkedHashMap<>();
        for (Feed feed: feeds.values()) {
            if (feed.getEnabled().isEnabled() && feed.getCategoryId() > 0) {
                resultList.put(feed.getId(), feed);
            }
        }
        return resultList;
    }

    // этот метод удяляет из базы данных ленты которые удалил пользователь на сайте
    private static void removeRssIfNoOnServer(Context context,
                                              JSONArray jsonArray,
                                              Map<Integer, Category> categoryMapToInsert,
                                              Map<String, Feed> feedMapToInsert) {
        // Server RSS ids are collected as decimal strings. A JSONException stops collection at the
        // failing entry; ids read before it are kept, and the deletion pass runs with that shorter
        // list.
        ArrayList<String> idsList = new ArrayList<>();
        int i = 0;
        try {
            for (; i < jsonArray.length(); i++) {
                idsList.add(String.valueOf(jsonArray.getJSONObject(i).getInt(ID)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Category rssCategory = categoryMapToInsert.get(-5);
        // выбираем все rss ленты в базе
        List<Feed> rssFeeds = rssCategory.getFeedsList();
        for (i = 0; i < rssFeeds.size(); i++) {
            Feed rss = rssFeeds.get(i);
            // Local RSS ids carry the "feed_rss_" prefix, which is stripped before comparing;
            // "feed_rss_42" is compared as "42".
            if (!idsList.contains(rss.getId().replaceFirst("feed_rss_", ""))) {
                // ленты которые не пришли с сервера удаляем
                QueryBuilder queryBuilder = new QueryBuilder();
                // Deletes the stored feed row whose feedId matches, in addition to dropping it
                // from the in-memory list and map.
                queryBuilder.AND().whereColumnEquals("feedId", rss.getId());
                queryBuilder.delete(context, DBProvider.CONTENT_URI_FEED);
                rssFeeds.remove(rss);
                feedMapToInsert.remove(rss.getId());
                // The removal shifts the next element into index i; stepping back makes the loop
                // check it instead of skipping it. With [a, b] and a removed, i returns to 0 and b
                // is checked.
                i--;
            }
        }
    }

    /**
     * Loads the stored feeds of one category, merges that category's server sources into them
     * through syncFeed, writes every feed back and returns the merged list. On any exception it
     * logs and returns whatever the map holds at that moment, which may not have been written.
     */
    public static ArrayList<Feed> loadFeedsFromInternet(Context context, Category category) {
        HttpUtil httpUtil = new HttpUtil(context);
        Map<String, Feed> feedMap = new HashMap<>();
        List<String> movedFeedList = new ArrayList<>();

        try {


            // Seeds the map with what is stored, so syncFeed can tell existing feeds from new ones
            // and keep local enabled state and positions.
            for (Feed feedElement : Feed.getFeeds(context, category.getId(), new Feed.FeedOptionsBuilder())) {
                feedMap.put(feedElement.getId(), feedElement);
            }

            String strUrl = "https://www.newsapp.example/api/v2/categories/" + category.getId() + "/sources/";
            // шлем запрос на сервер

            ResponseEntity<String> strFeedResponse = httpUtil.getRequest(strUrl);

            JSONObject jsSources = new JSONObject(strFeedResponse.getBody());
            JSONArray jsFeeds = jsSources.getJSONArray("feeds");

            int feedsLength = jsFeeds.length();
            if (feedsLength > 0) {
                for (int j = 0; j < feedsLength; j++) {
                    JSONObject jsFeed = jsFeeds.getJSONObject(j);
                    // The index j is passed as the position, counted separately for feeds and for
                    // streams.
                    syncFeed(context, category.getRegion(), category, feedMap, movedFeedList, jsFeed, false, category.getId(), j);
                }
            }

            JSONArray jsStreams = jsSources.getJSONArray("streams");
            int streamsLength = jsStreams.length();
            if (streamsLength > 0) {
                for (int j = 0; j < streamsLength; j++) {
                    JSONObject jsStream = jsStreams.getJSONObject(j);
                    syncFeed(context, category.getRegion(), category, feedMap, movedFeedList, jsStream, true, category.getId(), j);
                }
            }

            // Every feed in the map is written, whether or not syncFeed changed it.
            Feed.updateFeed(context, feedMap.values().toArray(new Feed[feedMap.size()]));
        } catch (Exception e) {
            L.e(e);
        }

        return new ArrayList<>(feedMap.values());
    }

    /**
     * Merges one server RSS entry into feedMap; server RSS feeds are always treated as enabled. An
     * existing feed is updated in place: its enabled state always, its position only under
     * needSort. A new feed is added with the server position. Returns true when something was
     * added or changed.
     */
    private static boolean syncRssFeed(Context context,
                                       String region,
                                       Map<Integer, Category> categoryMap,
                                       Map<String, Feed> feedMap,
                                       List<String> movedFeedList,
                                       JSONObject rssFeed,
                                       int topicKey,
                                       boolean needSort) throws JSONException {
        boolean updated = false;
        String title = rssFeed.getString("title");
        String description = rssFeed.getString("desc");
        String url = rssFeed.getString("url");
        int id = rssFeed.getInt("id");
        int position = rssFeed.optInt("pos");
        // Builds the same prefixed id that removeRssIfNoOnServer strips: id 42 gives
        // "feed_rss_42".
        String feedId = "feed_rss_" + String.valueOf(id);
        Feed serverFeed = new Feed(
                "default_region", -5, feedId,
                false, title, description, Feed.Enabled.TRUE, false, url, null, position, 0, 0L, false);

        if (feedMap.containsKey(feedId)) {
            Feed curFeed = feedMap.get(feedId);
            if (curFeed != null) {
                if (curFeed.getEnabled().isEnabled() !=
                        serverFeed.getEnabled().isEnabled()) {
                    updated = true;
                    curFeed.setEnabled(serverFeed.getEnabled());
                }

                if (needSort && serverFeed.getPosition() != curFeed.getPosition()) {
                    updated = true;
                    curFeed.setPosition(serverFeed.getPosition());
                }

                curFeed.setNew(false);
            }
        } else {
            feedMap.put(feedId, serverFeed);
            updated = true;
        }

        // Because the server feed is always TRUE, the RSS category (topicKey -5) is enabled
        // whenever it has at least one entry.
        if (serverFeed.getEnabled().isEnabled()) {
            Category curCategory = categoryMap.get(topicKey);
            if (curCategory != null) {
                curCategory.setEnabled(true);
            }
        }
        return updated;
    }

    /**
     * Parses a subscribed feed as TRUE and replaces the local object with it. Without needSort it
     * keeps the local position. It reports a change when the feed is new, moved to another
     * category, was not enabled in a server category before, or changes position under needSort.
     * It enables the owning write-set category and clears the user's first-start flag.
     */
    private static boolean syncSubscriptionsFeed(Context context,
                                                 String region,
                                                 Map<Integer, Category> categoryMap,
                                                 Map<String, Feed> feedMap,
                                                 List<String> movedFeedList,
                                                 JSONObject jsFeed,
                                                 boolean stream,
                                                 Integer categoryId,
                                                 boolean needSort,
                                                 LinkedHashMap<String, Feed> enabledFeeds,
                                                 int position) throws JSONException, ParseException {
        boolean updated = false;
        Feed serverFeed = Feed.parseAsFeed(region, categoryId, jsFeed, stream, Feed.Enabled.TRUE, position);
        String feedId = serverFeed.getId();

        if (feedMap.containsKey(feedId)) {
            Feed curFeed = feedMap.get(feedId);
            if (curFeed != null) {
                if (curFeed.getCategoryId() != serverFeed.getCategoryId()) {
                    movedFeedList.add(serverFeed.getId());
                    updated = true;
                }

                // An id missing from the snapshot was disabled locally before this run, or was
                // already matched earlier in this run; a duplicate in the response therefore also
                // counts as a change. The id is then removed from the snapshot, so it is not
                // disabled afterwards.
                if (!enabledFeeds.containsKey(feedId)) {
                    updated = true;
                }

                // Оставляет те ленты которые сервер не прислал
                enabledFeeds.remove(feedId);

                if (needSort) {
                    if (serverFeed.getPosition() != curFeed.getPosition()) {
                        updated = true;
                    }
                } else {
                    serverFeed.setPosition(curFeed.getPosition());
                }

                // Removing before putting moves the id to the end of the LinkedHashMap's insertion
                // order; put alone would keep the old slot.
                feedMap.remove(feedId);
                feedMap.put(serverFeed.getId(), serverFeed);
                curFeed.setNew(false);
            }
        } else {
            feedMap.put(feedId, serverFeed);
            updated = true;
        }

        if (serverFeed.getEnabled().isEnabled()) {
            Category curCategory = categoryMap.get(categoryId);
            if (curCategory != null) {
                curCategory.setEnabled(true);
                User mUser = User.getInstance(context);
                if (mUser.isFirstStart()) {
                    mUser.setFirstStart(false);
                }
            }
        }
        return updated;
    }

    /**
     * Merges one default feed of a topic, parsed as LAST_TRUE, and returns 1 if it was added and
     * marked new, otherwise 0. An existing feed is replaced by the server copy, which keeps the
     * local enabled state and position and is not new. A category change is recorded in
     * movedFeedList, but it is not reported as an update.
     */
    private static int syncDefaultFeeds(Context context,
                                        String region,
                                        Category curCategory,
                                        Map<String, Feed> feedMap,
                                        List<String> movedFeedList,
                                        JSONObject jsFeed,
                                        boolean stream,
                                        int position) throws JSONException, ParseException {
        int newFeeds = 0;
        Feed serverFeed = Feed.parseAsDefaultFeed(
                region, curCategory.getId(), jsFeed, 0, stream, Feed.Enabled.LAST_TRUE, position);
        String feedId = serverFeed.getId();
        if (feedMap.containsKey(feedId)) {
            Feed curFeed = feedMap.get(feedId);
            if (curFeed != null) {
                if (curFeed.getCategoryId() != serverFeed.getCategoryId()) {
                    movedFeedList.add(serverFeed.getId());
                }
                // When the states differ, the server copy takes the local one, so a default feed
                // never overrides what the user chose.
                if (curFeed.getEnabled().isEnabled() != serverFeed.getEnabled().isEnabled()) {
                    serverFeed.setEnabled(curFeed.getEnabled());
                }

                serverFeed.setNew(false);
                serverFeed.setPosition(curFeed.getPosition());
                feedMap.put(serverFeed.getId(), serverFeed);
            }


        } else {
            // условие выставления атрибута isNew
            if (curCategory != null && curCategory.getNewFeedsCount() != 0) {
                // A new feed is flagged as new only when the category currently expects new feeds
                // (a non-zero newFeedsCount from syncCategory).
                serverFeed.setNew(true);
                newFeeds++;
            }
            feedMap.put(serverFeed.getId(), serverFeed);
        }
        return newFeeds;
    }

    /**
     * Merges one source of a category, parsed as FALSE, and returns true when it is new or differs
     * from the stored feed. If the category, enabled state or default-enabled flag differs, the
     * server copy (carrying the local values) replaces the stored one. Otherwise the stored feed
     * is kept and only takes the server's disable position.
     */
    private static boolean syncFeed(Context context,
                                    String region,
                                    Category curCategory,
                                    Map<String, Feed> feedMap,
                                    List<String> movedFeedList,
                                    JSONObject jsFeed,
                                    boolean stream,
                                    Integer categoryId,
                                    int position) throws JSONException, ParseException {
        boolean updated = false;

        Feed serverFeed = Feed.parseAsFeed(region, categoryId, jsFeed, stream, Feed.Enabled.FALSE, position);
        String feedId = serverFeed.getId();

        int newFeeds = 0;

        if (feedMap.containsKey(feedId)) {

            Feed curFeed = feedMap.get(feedId);
            if (curFeed != null) {
                if (curFeed.getCategoryId() != serverFeed.getCategoryId()) {
                    movedFeedList.add(serverFeed.getId());
                    updated = true;
                }

                if (curFeed.getEnabled().isEnabled() != serverFeed.getEnabled().isEnabled()) {
                    serverFeed.setEnabled(curFeed.getEnabled());
                    updated = true;
                }

                if (curFeed.isDefaultEnabled() != serverFeed.isDefaultEnabled()) {
                    serverFeed.setDefaultEnabled(curFeed.isDefaultEnabled());
                    updated = true;
                }

                if (updated) {
                    feedMap.put(serverFeed.getId(), serverFeed);
                } else {
                    curFeed.setDisablePos(serverFeed.getDisablePos());
                }

                // The server copy is in the map only when updated is true; in that case this
                // carries the local position over to the stored object.
                serverFeed.setPosition(curFeed.getPosition());

                curFeed.setNew(false);
            }

        } else {
            // условие выставления атрибута isNew
            if (curCategory != null && curCategory.getNewFeedsCount() != 0) {
                serverFeed.setNew(true);
                newFeeds++;
            }
            feedMap.put(serverFeed.getId(), serverFeed);
            updated = true;
        }

        // отсеиваем только новые источники
        if (curCategory.getNewFeedsCount() != newFeeds) {
            // newFeeds is 0 or 1 per call, so any category count other than that clears isNew on
            // every feed in the map, across all categories. For example, a count of 3 with this
            // call adding 1 clears all flags.
            for (Map.Entry<String, Feed> pairs : feedMap.entrySet()) {
                pairs.getValue().setNew(false);
            }
        }

        // A source that ends up enabled, from the local state, enables its category.
        if (serverFeed.getEnabled().isEnabled()) {
            curCategory.setEnabled(true);
        }

        return updated;
    }


    /**
     * Merges one topic into the write set and its default feeds into feedMap. It returns true for
     * a new category or a changed default position or icon; name changes and feed-count changes
     * are not reported. The same Category object is shared by categoryMap and toInsert, so later
     * feed merges that enable it through either map affect what is written.
     */
    private static boolean syncCategory(Context context,
                                        String region,
                                        Map<Integer, Category> categoryMap,
                                        Map<Integer, Category> toInsert,
                                        Map<String, Feed> feedMap,
                                        List<String> movedFeedList,
                                        JSONObject jsTopic,
                                        int positionInJson) throws JSONException {
        boolean updated = false;

        int id = jsTopic.getInt(ID);
        String name = jsTopic.getString(NAME);
        String picture = jsTopic.getString(IMG);
        int count = jsTopic.getInt(COUNT);

        Category category;
        if (categoryMap.containsKey(id)) {
            category = categoryMap.get(id);
            // An existing category starts disabled on each sync; a later merge of an enabled feed
            // in that category, such as a subscription, switches it back on.
            category.setEnabled(false);
            if (category != null) {
                // A position of -1 means none was ever assigned, so the topic's index in the
                // region array is used.
                if (category.getPosition() == -1) {
                    category.setPosition(positionInJson);
                }
                if (category.getDefaultPosition() != positionInJson) {
                    category.setDefaultPosition(positionInJson);
                    updated = true;
                }
                if (!category.getIcon().equals(picture)) {
                    category.setIcon(picture);
                    updated = true;
                }
                // For example, a stored count of 10 with a server count of 13 sets newFeedsCount
                // to 3. A stored count of 0 (first fill) marks nothing as new, and an equal or
                // lower count leaves the previous newFeedsCount as it was.
                if (category.getFeedsCount() < count &&
                        category.getFeedsCount() != 0) {
                    category.setNewFeedsCount(count - category.getFeedsCount());
                }
                category.setFeedsCount(count);

                category.setId(id);
                category.setRegion(region);
                toInsert.put(category.getId(), category);
            }
        } else {
            category = new Category(id, region, name, picture, -1, positionInJson, 0L, false);
            category.setFeedsCount(count);
            category.setNewFeedsCount(0);
            toInsert.put(category.getId(), category);
            updated = true;
        }

        // если мы добавляем default

        try {
            // A missing "default" object or array throws, is printed and skipped; the category
            // stays in the write set and the updated flag already computed is still returned.
            JSONObject jsDefault = jsTopic.getJSONObject("default");

            JSONArray jsFeeds = jsDefault.getJSONArray("feeds");
            int length = jsFeeds.length();
            // Sums the 0 or 1 returned for each default feed, giving the number of feeds added and
            // marked new in this topic.
            Integer newFeeds = 0;
            for (int k = 0; k < length; k++) {
                JSONObject jsFeed = jsFeeds.getJSONObject(k);
                newFeeds += syncDefaultFeeds(context, region, category, feedMap, movedFeedList, jsFeed, false, k);

            }

            JSONArray jsStreams = jsDefault.getJSONArray("streams");
            int streamsLength = jsStreams.length();
            for (int k = 0; k < streamsLength; k++) {
                JSONObject jsStream = jsStreams.getJSONObject(k);
                newFeeds += syncDefaultFeeds(context, region, category, feedMap, movedFeedList, jsStream, true, k);

            }

            // отсеиваем только новые источники
            if (category.getNewFeedsCount() != newFeeds) {
                // If the feeds marked new do not match the category's expected count, isNew is
                // cleared on every feed in the map. For example, an expected 3 with only 2 added
                // clears all flags.
                for (Map.Entry<String, Feed> pairs : feedMap.entrySet()) {
                    pairs.getValue().setNew(false);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return updated;
    }


    /**
     * Builds the built-in social category with three feeds at positions 1, 2 and 3. Each feed is
     * TRUE when the user is authorized with that service, otherwise FALSE. The category is enabled
     * when at least one of them is authorized.
     */
    private static Category createSocial(Context context, int position) {

        // общая категория Соцсети
        Category socCategory = new Category(-2,
                "default_region",
                context.getString(R.string.str_social_title),
                null,
                position,
                position,
                0L,
                false);

        // The same feedEnabled variable is reassigned before each feed, so each feed reads only
        // its own authorization check.
        List<Feed> soclFeeds = new ArrayList<>();

        boolean isAuth = false;

        // Facebook
        Feed.Enabled feedEnabled;
        User mUser = User.getInstance(context);
        if (mUser.isAuthFacebook()) {
            feedEnabled = Feed.Enabled.TRUE;
            isAuth = true;
        } else
            feedEnabled = Feed.Enabled.FALSE;
        Feed feed = new Feed(socCategory.getRegion(),
                socCategory.getId(),
                "facebook",
                false, context.getString(R.string.str_facebook), "", feedEnabled);
        feed.setPosition(1);
        soclFeeds.add(feed);

        // Twitter
        if (mUser.isTwitterAuth()) {
            feedEnabled = Feed.Enabled.TRUE;
            isAuth = true;
        } else
            feedEnabled = Feed.Enabled.FALSE;

        feed = new Feed(socCategory.getRegion(),
                socCategory.getId(),
                "twitter",
                false, context.getString(R.string.str_twitter), "", feedEnabled);

        feed.setPosition(2);
        soclFeeds.add(feed);

        // Vkontakte
        if (mUser.isVkontakteAuth()) {
            feedEnabled = Feed.Enabled.TRUE;
            isAuth = true;
        } else
            feedEnabled = Feed.Enabled.FALSE;
        feed = new Feed(socCategory.getRegion(),
                socCategory.getId(),
                "vk-oauth",
                false, context.getString(R.string.str_vk), "", feedEnabled);
        feed.setPosition(3);
        soclFeeds.add(feed);

        socCategory.setFeedList(soclFeeds);
        socCategory.setEnabled(isAuth);

        return socCategory;
    }

    /**
     * Builds the built-in favorites category at MAX_VALUE with a single enabled feed
     * "favorites_feed" at position 1.
     */
    private static Category createFavorites(Context context) {
        Category favCategory;
        favCategory = new Category(-3,
                "default_region",
                context.getApplicationContext().getString(R.string.str_favorites_title),
                null,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                0L,
                false);

        List<Feed> favFeeds = new ArrayList<>();
        Feed feed = new Feed(favCategory.getRegion(), favCategory.getId(), "favorites_feed",
                false, context.getApplicationContext().getString(R.string.str_favorites_title),
                "", Feed.Enabled.TRUE, true, null, null, 1, 0, 0L, false);

        favFeeds.add(feed);
        favCategory.setFeedList(favFeeds);
        return favCategory;
    }



    /**
     * Loads the category with the withDisableFeeds(false) option and sets it enabled exactly when
     * the loaded feed list is non-empty. It writes only when that flips the stored flag, and
     * throws CategoryNotFoundException when the id is unknown.
     */
    public static void updateEnabledCategoryInDB(Context context, int id) throws CategoryNotFoundException {
        Category.CategoryBuilderOptions options = new Category.CategoryBuilderOptions().withDisableFeeds(false);
        Category cat = Category.getCategory(context, id, options);

        if (cat.getFeedsList().size() > 0) {
            // какие то справоцные источники найдены
            if (!cat.isEnabled()) {
                cat.setEnabled(true);
                Category.updateCategory(context, cat);
            }

        } else {
            if (cat.isEnabled()) {
                cat.setEnabled(false);
                Category.updateCategory(context, cat);
            }
        }

    }

    /**
     * Writes the RSS category directly and returns true. For other categories, it loads their
     * feeds by position, applies the category's enabled state to them through updateFeedInDb,
     * attaches the list and writes the given fields. updateFeedInDb returns true for any non-null
     * array, so this path writes the category too.
     */
    public static boolean updateCategoriesInDB(Context context,
                                               Category cat,
                                               boolean setDefaultsIfNeeded,
                                               String... fieldsForUpdate) {

        QueryBuilder queryBuilder = new QueryBuilder();
        boolean result;

        if (cat.getId() == -5) {
            Category.updateCategory(context, cat);
            result = true;
        } else {
            queryBuilder = queryBuilder.AND().whereColumnEquals("categoryId", cat.getId()).orderBy("position").ASC();
            List<Feed> feedsList = Feed.getFeeds(context, queryBuilder);
            boolean feedsWasUpdated = updateFeedInDb(context, cat.isEnabled(), feedsList.toArray(new Feed[feedsList.size()]));
            cat.setFeedList(feedsList);


            if (feedsWasUpdated) {
                Category.updateCategory(context, cat, fieldsForUpdate);
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * When enabling, LAST_TRUE feeds become TRUE and are counted. When disabling, TRUE becomes
     * LAST_TRUE and every other state becomes FALSE, so disabling twice turns LAST_TRUE into
     * FALSE. For example, [TRUE, FALSE] disabled gives [LAST_TRUE, FALSE] and re-enabled gives
     * [TRUE, FALSE]. Returns false only for a null array.
     */
    public static boolean updateFeedInDb(Context context, boolean enabled, Feed... feeds) {
        boolean result = false;
        if (feeds != null) {
            int countEnabled = 0;
            Set<Integer> categoriesIds = new HashSet<>();


            for (Feed feed : feeds) {
                if (enabled) {
                    if (feed.getEnabled() == Feed.Enabled.LAST_TRUE) {
                        feed.setEnabled(Feed.Enabled.TRUE);
                        countEnabled++;
                    }
                } else {
                    if (feed.getEnabled() == Feed.Enabled.TRUE) {
                        feed.setEnabled(Feed.Enabled.LAST_TRUE);
                    } else {
                        feed.setEnabled(Feed.Enabled.FALSE);
                    }
                }
                try {
                    // RSS feeds (category -5) change in memory but are not written here. An
                    // encoding failure is printed and the loop goes on with the next feed.
                    if (feed.getCategoryId() != -5) {
                        Feed.updateFeed(context, feed);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // no feed was re-enabled: fall back to the default-enabled ones
            if (enabled && countEnabled == 0) {
                // Reached only when enabling restored none of the remembered feeds; each
                // default-enabled feed is then turned on and written, so the category does not
                // come back with nothing enabled.
                for (Feed feed : feeds) {
                    if (feed.isDefaultEnabled()) {
                        feed.setEnabled(Feed.Enabled.TRUE);
                        try {
                            if (feed.getCategoryId() != -5) {
                                Feed.updateFeed(context, feed);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            for (Integer id : categoriesIds) {
                try {
                    updateEnabledCategoryInDB(context, id);
                } catch (CategoryNotFoundException e) {
                    // эта категория должна быть
                }
            }

            result = true;
        }
        return result;
    }

}
