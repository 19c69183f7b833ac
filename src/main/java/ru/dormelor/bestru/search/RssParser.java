/*
 * Handles two jobs. parse turns a feed-finder JSON response into Feed objects in category -5,
 * reusing stored feeds matched by source URL and building new disabled ones otherwise. parsePosts
 * reads an RSS XML stream into ContentValues rows for the post table. It walks the pull-parser
 * events, fills fields while inside an item, and emits a row at each closing item tag, numbering
 * positions in document order.
 */
package ru.dormelor.bestru.search;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostBuilder;
import ru.dormelor.bestru.utill.QueryBuilder;

public class RssParser {

    private Context mContext;

    public RssParser(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Missing responseStatus gives an empty list and a non-200 status gives null; a JSONException
     * also leaves the list empty, because feeds are added only after every entry has parsed.
     */
    public List<Feed> parse(JSONObject jObj) {
        List<Feed> rssFeedList = new ArrayList<Feed>();

        if (jObj.has("responseStatus")) {
            try {
                int responseCode = jObj.getInt("responseStatus");
                if (200 == responseCode) {
                    if (jObj.has("responseData")) {
                        JSONObject jsonObjAC = jObj.getJSONObject("responseData");
                        if ((null != jsonObjAC) && (jsonObjAC.has("entries"))) {
                            JSONArray jsonArray = jsonObjAC.getJSONArray("entries");
                            if ((null != jsonArray) && (jsonArray.length() > 0)) {
                                List<RssModel> modelList = new ArrayList<RssModel>();
                                int length = jsonArray.length();
                                RssModel model;
                                for (int i = 0; i < length; i++) {
                                    model = parseJsonToModel(jsonArray.getJSONObject(i));
                                    // contains relies on RssModel.equals, which compares url, so
                                    // for repeated URLs the first entry wins.
                                    if (!modelList.contains(model)) {
                                        modelList.add(model);
                                    }
                                }
                                Map<String, Feed> feedMap = getFeedByUrlFromDb();

                                int size = modelList.size();
                                for (int i = 0; i < size; i++) {
                                    model = modelList.get(i);
                                    boolean isEmptyUrl = TextUtils.isEmpty(model.url);
                                    // Entries with an empty URL are dropped; a stored feed with
                                    // the same source link is returned as loaded, and any other
                                    // entry becomes a new Feed.
                                    if (feedMap.containsKey(model.url) && !isEmptyUrl) {
                                        rssFeedList.add(feedMap.get(model.url));
                                    } else if (!isEmptyUrl){
                                        rssFeedList.add(createFeedElement(model));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    rssFeedList = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return rssFeedList;
    }

    private Feed createFeedElement(RssModel model) {
        // The title is used both as the feed id and as the name, and category -5 is the one
        // getFeedByUrlFromDb reads back.
        Feed feedElement = new Feed("default_region", Integer.valueOf(-5), model.title, false, model.title, model.description,
                Feed.Enabled.FALSE, false, model.url);
        return feedElement;
    }

    private RssModel parseJsonToModel(JSONObject jsonObject) throws JSONException {
        RssModel model = new RssModel();
        model.url = jsonObject.getString("url");
        // Html.fromHtml strips markup and decodes entities in the title and snippet; all four keys
        // are required, and a missing one throws JSONException.
        model.title = Html.fromHtml(jsonObject.getString("title")).toString();
        model.description = Html.fromHtml(jsonObject.getString("contentSnippet")).toString();
        model.link = jsonObject.getString("link");
        return model;
    }

    private Map<String, Feed> getFeedByUrlFromDb() {
        final QueryBuilder queryBuilder = new QueryBuilder();
        // Feeds whose getSourceLink throws are left out of the map, and feeds sharing a link keep
        // only the last.
        queryBuilder.whereColumnEquals("categoryId", -5);
        List<Feed> feedlist = Feed.getFeeds(mContext, queryBuilder);
        Map<String, Feed> feedMap = new HashMap<String, Feed>();
        Feed value;
        int feedSize = feedlist.size();
        for (int i = 0; i < feedSize; i++) {
            value = feedlist.get(i);
            try {
                feedMap.put(value.getSourceLink(), value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return feedMap;
    }

    public List<ContentValues> parsePosts(InputStream in, String feedId) throws XmlPullParserException, IOException {
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(false);
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setInput(in, "UTF-8");
        List<ContentValues> listForDb = new ArrayList<ContentValues>();

        // "kk" is the 1–24 hour field, and Locale.US lets English day and month names parse
        // whatever the device locale is.
        String pubdatePattern = "EEE, dd MMM yyyy kk:mm:ss Z";

        // The flag keeps channel-level title, link and description tags from being taken as post
        // fields.
        boolean insideItem = false;

        String title = "";
        String link = "";
        String description = "";
        // Values are reset at the start of each item.
        Long pubdate = 0L;
        SimpleDateFormat sdf = new SimpleDateFormat(pubdatePattern, Locale.US);

        // Returns the type of current event: START_TAG, END_TAG, etc..
        int eventType = parser.getEventType();
        PostBuilder postJsonModel;
        // Counts finished items from 0, giving each row its order in the document.
        int position = 0;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("item")) {
                    insideItem = true;
                    title = "";
                    link = "";
                    description = "";
                    pubdate = 0L;
                } else if (parser.getName().equalsIgnoreCase("title") && insideItem) {
                    // nextText returns the element's text and moves the parser to its end tag, so
                    // the next() call below moves past it.
                    title = parser.nextText();
                } else if (parser.getName().equalsIgnoreCase("link") && insideItem) {
                    link = parser.nextText();
                } else if (parser.getName().equalsIgnoreCase("description") && insideItem) {
                    description = parser.nextText();
                } else if (parser.getName().equalsIgnoreCase("pubDate") && insideItem) {
                    String pubDate = parser.nextText();
                    try {
                        // Stored in seconds; a date that fails to parse leaves the value at 0.
                        pubdate = sdf.parse(pubDate).getTime() / 1000L;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equalsIgnoreCase("item")) {
                    insideItem = false;
                    postJsonModel = new PostBuilder();
                    // Full text is copied from the announce, so both hold the description with
                    // HTML stripped; the id is the title, so items with the same title share an
                    // id.
                    postJsonModel.setLink(link).setTitle(title).setAnnounce(Html.fromHtml(description).toString()).setFullText(postJsonModel.getAnnounce())
                            .setId(title).setPublicationDate(pubdate).setCategoryId(-5).setFeedId(feedId)
                            .setPosition(position).setSourceId(feedId).setNew(false);
                    listForDb.add(postJsonModel.getContentValues());
                    position++;
                }
            }
            eventType = parser.next();
        }
        return listForDb;
    }

    /**
     * One entry from the feed-finder response; equals compares url only, which the duplicate check
     * in parse depends on.
     */
    static class RssModel {
        public String url;
        public String title;
        public String description;
        public String link;

        @Override
        public boolean equals(Object o) {
            if (o instanceof RssModel) {
                RssModel other = (RssModel) o;
                return this.url.equals(other.url);
            } else {
                return false;
            }
        }
    }

}
