/*
 * Turns a search response JSON into Feed objects. parse reads the "feeds" array and then the
 * "streams" array into SearchFeedModel entries, flagging the stream entries. createFeedList then
 * loads the referenced categories and the already stored feeds, one database query each. For each
 * model whose category exists, it returns the stored Feed with that id, or else builds a new
 * disabled Feed. Models whose category is not in the database are dropped, and output order
 * follows the response.
 */
package ru.dormelor.bestru.search;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.utill.QueryBuilder;

public class AnewsSearchParser {
    private Context mContext;

    public AnewsSearchParser(Context context) {
        mContext = context;
    }

    /**
     * A null object or missing arrays give an empty list, although the category and feed lookups
     * still run with empty id sets.
     */
    public List<Feed> parse(JSONObject jObj) throws JSONException {
        List<SearchFeedModel> searchModelList = new ArrayList<SearchFeedModel>();
        if (jObj != null) {
            if (jObj.has("feeds")) {
                JSONArray jsonArray = jObj.getJSONArray("feeds");
                if (jsonArray != null) {
                    JSONObject curF;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        curF = jsonArray.getJSONObject(i);
                        searchModelList.add(parseJsonObject(curF, false));
                    }

                }
            }
            if (jObj.has("streams")) {
                JSONArray jsonArray = jObj.getJSONArray("streams");
                // The length check only skips an empty streams array; an empty feeds array just
                // runs no iterations.
                if ((jsonArray != null) && (jsonArray.length() > 0)) {
                    JSONObject curF;

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        curF = jsonArray.getJSONObject(i);
                        searchModelList.add(parseJsonObject(curF, true));
                    }

                }
            }
        }
        List<Feed> feedList = new ArrayList<Feed>();
        feedList.addAll(createFeedList(searchModelList));

        return feedList;

    }


    /**
     * Absent keys keep the defaults: null for strings and 0 for cid and id.
     */
    private SearchFeedModel parseJsonObject(JSONObject curF, boolean isStream) throws JSONException {
        SearchFeedModel feedElementModel = new SearchFeedModel();

        if (curF.has("img"))
            feedElementModel.img = curF.getString("img");
        if (curF.has("title"))
            feedElementModel.title = curF.getString("title");
        if (curF.has("cid"))
            feedElementModel.cid = curF.getInt("cid");
        if (curF.has("id"))
            feedElementModel.id = curF.getInt("id");
        if (curF.has("desc"))
            feedElementModel.description = curF.getString("desc");
        if (curF.has("region"))
            feedElementModel.region = curF.getString("region");

        feedElementModel.isStream = isStream;
        return feedElementModel;
    }

    private List<Feed> createFeedList(List<SearchFeedModel> searchModelList) {
        if (null == searchModelList) {
            return null;
        } else {
            SparseArrayCompat<Category> categoryList = getCategoriesByIdFromDb(searchModelList);
            List<Feed> feedElementList = new ArrayList<Feed>();
            Feed feedElement;
            SearchFeedModel searchFeedModel;
            Category category;
            Map<String, Feed> feedMap = getFeedsByIdFromDb(searchModelList);
            int sizeFeed = searchModelList.size();
            for (int i = 0; i < sizeFeed; i++) {
                searchFeedModel = searchModelList.get(i);
                // Example: if a model has cid 7 and getCategoriesById returned no category 7, the
                // model is skipped entirely.
                category = categoryList.get(searchFeedModel.cid);
                if (category != null) {
                    // Stored feeds are keyed by their String id, so the numeric model id is
                    // converted, for example 15 becomes "15"; a stored Feed is returned as loaded,
                    // so it keeps its saved enabled state.
                    if (feedMap.containsKey(String.valueOf(searchFeedModel.id))) {
                        feedElement = feedMap.get(String.valueOf(searchFeedModel.id));
                        feedElementList.add(feedElement);
                    } else {
                        // A new feed takes its region and category id from the database category,
                        // not from the model, and starts disabled with the search image as its
                        // icon.
                        feedElement = new Feed(category.getRegion(), category.getId(), String.valueOf(searchFeedModel.id),
                                searchFeedModel.isStream, searchFeedModel.title, searchFeedModel.description, Feed.Enabled.FALSE);
                        feedElement.setIcon(searchFeedModel.img);
                        feedElementList.add(feedElement);
                    }
                }
            }
            return feedElementList;
        }
    }

    /**
     * The set collapses duplicate ids so each appears once in the IN clause; if two stored feeds
     * share an id, the later one overwrites the earlier in the map.
     */
    private Map<String, Feed> getFeedsByIdFromDb(List<SearchFeedModel> searchModelList) {
        int sizeFeed = searchModelList.size();
        Set<Integer> idSet = new HashSet<Integer>();
        SearchFeedModel searchFeedModel;
        for (int i = 0; i < sizeFeed; i++) {
            searchFeedModel = searchModelList.get(i);
            idSet.add(searchFeedModel.id);
        }

        final QueryBuilder queryBuilder = new QueryBuilder();
        Integer[] ids = new Integer[idSet.size()];
        idSet.toArray(ids);
        queryBuilder.whereColumnInSet("feedId", ids);
        List<Feed> feedList = Feed.getFeeds(mContext, queryBuilder);
        int size = feedList.size();
        Map<String, Feed> feedMaps = new HashMap<String, Feed>();
        for (int i = 0; i < size; i++) {
            feedMaps.put(feedList.get(i).getId(), feedList.get(i));
        }

        return feedMaps;
    }

    /**
     * Collects distinct category ids, including the default 0 from models without "cid", and
     * indexes the returned categories by int id in a SparseArrayCompat.
     */
    private SparseArrayCompat<Category> getCategoriesByIdFromDb(List<SearchFeedModel> searchModelList) {

        int sizeFeed = searchModelList.size();
        Set<Integer> idSet = new HashSet<Integer>();
        SearchFeedModel searchFeedModel;
        for (int i = 0; i < sizeFeed; i++) {
            searchFeedModel = searchModelList.get(i);
            idSet.add(searchFeedModel.cid);
        }

        Integer[] ids = new Integer[idSet.size()];
        idSet.toArray(ids);
        List<Category> categoryList = Category.getCategoriesById(mContext, ids);
        int size = categoryList.size();
        SparseArrayCompat<Category> sparseArrayCompat = new SparseArrayCompat<Category>();
        for (int i = 0; i < size; i++) {
            sparseArrayCompat.put(categoryList.get(i).getId(), categoryList.get(i));
        }

        return sparseArrayCompat;
    }

    /**
     * One search hit, with its title, category id, feed id, image, description, region and whether
     * it came from the streams array.
     */
    static class SearchFeedModel {
        public String title;
        public int cid;
        public int id;
        public String img;
        public String description;
        public boolean isStream;
        public String region;
    }

}
