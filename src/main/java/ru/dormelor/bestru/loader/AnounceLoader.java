/*
 * Loads one page of post announcements for a category feed from the server and stores them through
 * the post content provider. dispatchLoading first asks getItem for the newest or oldest stored
 * non-top post, depending on the newPost flag, and adds that post's publish time to the request
 * URL. The JSON reply is streamed with JsonReader, and Gson maps each post object. New posts,
 * changed posts, blocked ids and untoped ids are gathered while reading, then written as inserts
 * and deletes. Going offline or any failure ends in errorLoadOffline and a false result.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.loader.model.PostItem;
import ru.dormelor.bestru.loader.model.PostJsonModel;
import ru.dormelor.bestru.utill.DBProvider;
import ru.dormelor.bestru.utill.HttpUtil;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.Logger;

public class AnounceLoader extends PortionLoader implements Constants {

    private static final String POSTS = "posts";
    private static final String UNTOPED = "untoped";
    private static final String CHANGED = "changed";
    private static final String BLOCKED = "blocked";
    private static final String TIMESTAMP = "timestamp";
    /**
     * Three days in milliseconds is 259,200,000, which fits in an int, so the int product does not
     * overflow before it is widened to long.
     */
    private static final long THREE_DAYS = 1000 * 60 * 60 * 24 * 3;
    /**
     * Sent as the limit parameter and reused below as the size that counts as a full page.
     */
    private static final int POSTS_LIMIT = 10;
    private static final int TOP_LIMIT = 20;
    private static final String TAG = AnounceLoader.class.getSimpleName();

    private boolean mFromFullNews;
    private boolean mParseChanged = false;
    private boolean mParseBlocked = false;

    public AnounceLoader(Context context, ICategoryElement cat, FeedElement feed, boolean fromFullNews) {
        super(context, cat, feed);
        mFromFullNews = fromFullNews;
    }

    /**
     * Builds one provider row from a parsed post. POSITION is put only when withPos is true, so
     * rows for changed posts carry no position. FEED_KEY falls back to the post's own feed key
     * when feedKey is null, while LINK_FEED_KEY always holds the post's own. LOAD_DATE is the
     * current time as a decimal string, which the three-day delete compares against. IS_TOP is
     * always 0, which matches the filter in getItem.
     */
    private ContentValues getValuesNewApi(PostJsonModel post, String categoryKey, String feedKey, boolean withPos, int position) {
        ContentValues cv = new ContentValues();
        cv.put(BESTRUID, post.getId());
        if (withPos) {
            cv.put(POSITION, position);
        }
        cv.put(TITLE, post.getTitle());
        cv.put(PUBLISHED, post.getPublished());
        cv.put(HTML, post.getFullText());
        cv.put(IMG, post.getImgUrl());
        cv.put(IS_TOP, 0);
        cv.put(ANNOUNCE, post.getAnnounce());
        cv.put(LINK, post.getLink());
        cv.put(FEED_KEY, feedKey == null ? post.getFeedKey() : feedKey);
        cv.put(LINK_FEED_KEY, post.getFeedKey());
        cv.put(CATEGORY_KEY, categoryKey);
        cv.put(LOAD_DATE, String.valueOf(System.currentTimeMillis()));
        return cv;
    }

    /**
     * Returns true only after the reply is fully parsed and every write is done. It returns false
     * for the TOP100 category, when offline, or after any exception; the last two cases also call
     * errorLoadOffline.
     */
    @Override
    protected boolean dispatchLoading(ICategoryElement category, FeedElement feed) {
        String feedKey = null;
        if (feed != null)
            feedKey = feed.getKey();

        InternetStatus internetStatus = new InternetStatus(getContext());
        List<ContentValues> anouncesValues = new LinkedList<>();
        List<ContentValues> updatePostsValues = new LinkedList<>();
        // preload picks how positions are numbered, and loadNew picks whether stored rows are
        // deleted before the insert.
        boolean preload = false;
        boolean loadNew = false;
        if (internetStatus.isOnline()) {
            try {
                String categoryKey = category.getKey();
                HttpUtil httpUtil = new HttpUtil(getContext());
                StringBuilder urlBuilder = new StringBuilder(1024);
                // This loader does not load the top category, so it returns before making any
                // network call.
                if (categoryKey.equals(TOP100)) {
                    return false;
                } else {
                    // For feed key 42 this gives API_URL_POSTS?ids=42&limit=10. A stream feed uses
                    // the stream endpoint with the same query.
                    urlBuilder
                            .append(feed.isStream() ? "http://www.portal.example/api/v0/streamposts.json" : API_URL_POSTS)
                            .append("?ids=")
                            .append(feedKey)
                            .append("&limit=")
                            .append(POSTS_LIMIT);

                    ImplPostItem postItem = getItem();

                    // With no stored post, the query has no time bound. Otherwise newPost picks
                    // fromts, asking from the stored post's publish time, or tots, asking up to
                    // it. last_ts carries the same time in both cases.
                    if (postItem != null) {
                        if (newPost) {
                            urlBuilder.append("&").append("fromts").append("=").append(postItem.timePublished);
                            urlBuilder.append("&").append("last_ts").append("=").append(postItem.timePublished);
                        } else {
                            urlBuilder.append("&").append(TO_TIMESTAMP).append("=").append(postItem.timePublished);
                            urlBuilder.append("&").append("last_ts").append("=").append(postItem.timePublished);
                        }
                    }
                }

                String url = urlBuilder.toString();
                final Reader reader = new InputStreamReader(httpUtil.sendHttpIS(url, null));

                final JsonReader jr = new JsonReader(reader);


                final Gson gson = new Gson();

                try {
                // The reply is one top-level object whose keys may come in any order; each key is
                // handled as it is read.
                jr.beginObject();

                List<String> blockedIds = new ArrayList<>();
                List<String> untopedIds = new ArrayList<>();
                List<PostItem> posts = new ArrayList<>();

                ContentResolver contentResolver = getContext().getContentResolver();
                String name;

                while (jr.hasNext()) {
                    name = jr.nextName();
                    if (TIMESTAMP.equals(name)) {
                        jr.nextLong();
                        continue;
                    }
                    if (CHANGED.equals(name)) {
                        jr.beginArray();
                        while (jr.hasNext()) {
                            PostJsonModel post = gson.fromJson(jr, PostJsonModel.class);
                            updatePostsValues.add(getValuesNewApi(post, categoryKey, feedKey, false, 0));
                        }
                        jr.endArray();
                        continue;
                    }

                    if (BLOCKED.equals(name)) {
                        jr.beginArray();
                        while (jr.hasNext()) {
                            String id = jr.nextString();
                            blockedIds.add(id);
                        }
                        jr.endArray();
                        continue;
                    }

                    if (POSTS.equals(name)) {
                        jr.beginArray();
                        while (jr.hasNext()) {
                            PostJsonModel post = gson.fromJson(jr, PostJsonModel.class);
                            posts.add(new PostItem(post, categoryKey, feedKey));
                        }
                        jr.endArray();
                        continue;
                    }

                    if (UNTOPED.equals(name)) {
                        jr.beginArray();
                        while (jr.hasNext()) {
                            String id = jr.nextString();
                            untopedIds.add(id);
                        }
                        jr.endArray();
                        continue;
                    }
                    // Unknown keys are skipped whole, so the reader stays aligned on the next
                    // name.
                    jr.skipValue();
                }


                jr.endObject();
                jr.close();

                // Positions depend on the page size n. Without preload they start at -1 - n and
                // rise by one, so 3 posts get -3, -2, -1. With preload they start at n - 1, so 3
                // posts get 3, 4, 5.
                int position;
                if (preload) {
                    position = posts.size() - 1;
                } else {
                    position = -1 - posts.size();
                }
                for (PostItem item : posts) {
                    position++;
                    anouncesValues.add(getValuesNewApi(item.post, item.categoryKey, item.feedKey, true, position));
                }

                if (anouncesValues.size() > 0) {
                    long anounces3daysAgo = System.currentTimeMillis() - THREE_DAYS;
                    ContentValues[] array = anouncesValues.toArray(new ContentValues[anouncesValues.size()]);
                    // With loadNew, a page of 10 or more posts clears every stored row for this
                    // category and feed. A shorter page clears only rows whose LOAD_DATE is older
                    // than three days.
                    if (loadNew) {
                        if (array.length >= POSTS_LIMIT) {
                            String where = String.format("%s = \"%s\" and %s = \"%s\" ", CATEGORY_KEY, categoryKey, FEED_KEY, feedKey);
                            contentResolver.delete(DBProvider.CONTENT_URI_POST, where, null);
                        } else {
                            String where = String.format("%s = \"" + categoryKey + "\" and %s = \"" + feedKey + "\" and %s < " + anounces3daysAgo, CATEGORY_KEY, FEED_KEY, LOAD_DATE);
                            contentResolver.delete(DBProvider.CONTENT_URI_POST, where, null);
                        }
                    }
                    // bulkInsert returns the number of rows it inserted, and that count goes to
                    // setHasNew.
                    setHasNew(contentResolver.bulkInsert(DBProvider.CONTENT_URI_POST, array));
                }
                if (updatePostsValues.size() > 0) {
                    contentResolver.bulkInsert(DBProvider.CONTENT_URI_POST, updatePostsValues.toArray(new ContentValues[updatePostsValues.size()]));
                }

                // Blocked ids and untoped ids are both removed by server id, with one bound
                // argument for each placeholder in the IN clause.
                if (blockedIds.size() > 0) {
                    contentResolver.delete(DBProvider.CONTENT_URI_POST, getIdsInQuery(blockedIds),
                            blockedIds.toArray(new String[blockedIds.size()]));
                }
                if (untopedIds.size() > 0) {
                    contentResolver.delete(DBProvider.CONTENT_URI_POST, getIdsInQuery(untopedIds),
                            untopedIds.toArray(new String[untopedIds.size()]));
                }
                setIsUpdated(true);
                return true;
                } finally {
                    // This close also runs when parsing throws, so the reader is released before
                    // the outer catch logs the error.
                    jr.close();
                }
            } catch (Exception e) {
                Logger.logError(TAG, e);
                errorLoadOffline();
            }
        } else {
            errorLoadOffline();
        }
        return false;
    }

    /**
     * Builds a BESTRUID IN clause with one ? per id; for example, 3 ids give bestruid IN (?, ?,
     * ?). The ids are passed as selection arguments. Callers only pass non-empty lists, because an
     * empty one would give IN ().
     */
    String getIdsInQuery(List<String> blockedIds) {
        final StringBuilder sb = new StringBuilder();
        boolean start = true;

        sb.append(BESTRUID);
        sb.append(" IN (");
        for (String id : blockedIds) {
            if (!start) {
                sb.append(", ");
            }
            start = false;
            sb.append("?");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Reads the one stored non-top post of this category and feed with the latest publish time
     * when newPost is true, or the earliest otherwise. LIMIT 1 is appended to the sort-order
     * string. Returns null when no row matches, and the cursor is closed in every case.
     */
    private ImplPostItem getItem() {
        ImplPostItem postItem = null;
        boolean first = newPost;
        Cursor cursor = null;
        ContentResolver contentResolver = getContext().getContentResolver();
        try {
            cursor = contentResolver.query(DBProvider.CONTENT_URI_POST,
                    new String[]{BESTRUID, POSITION, PUBLISHED},
                    IS_TOP + " = " + 0 + " AND " + CATEGORY_KEY + " = \"" + getCategory().getKey() + "\" AND " + FEED_KEY + " = " + mFeedElement.mFeedKey,
                    null,
                    PUBLISHED + (first ? " DESC " : " ASC ") + " Limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                final int id = cursor.getColumnIndex(BESTRUID);
                final int pos = cursor.getColumnIndex(POSITION);
                final int published = cursor.getColumnIndex(PUBLISHED);
                postItem = new ImplPostItem();
                postItem.id = cursor.getInt(id);
                postItem.position = (cursor.getInt(pos));
                postItem.timePublished = cursor.getLong(published);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return postItem;
    }
}
