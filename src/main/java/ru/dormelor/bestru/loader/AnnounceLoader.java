/*
 * Fetches one page of a feed's or stream's posts from the server and bulk-inserts them into the
 * post table through the content resolver. getItem picks the anchor from the stored posts: the
 * first by position when newPost is set, otherwise the last. load then asks the server for posts
 * since or before that anchor's id. Positions of inserted posts are counted from the anchor, and
 * new posts carry the support_table_is_new flag. With nothing stored yet, the plain posts url is
 * used and positions start at 0.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostBuilder;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.http.HttpUtil;

/**
 * Loads the posts of one feed (or stream) of a category: newer than the first stored one, or with
 * newPost false the page after the last stored one, as TopAnnounceLoader does for the top.
 */
public class AnnounceLoader extends PortionLoader {

    private static final String URL_FEED_POSTS = "http://www.feedhost.example/api/v2/feeds/%s/posts/";
    private static final String URL_STREAM_POSTS = "http://www.feedhost.example/api/v2/streams/%s/posts/";

    public AnnounceLoader(final Context context, final Feed feed) {
        super(context, feed);
    }

    @Override
    public boolean load() {
        // Being offline is reported through errorLoadOffline before any request is made.
        if (!new InternetStatus(getContext()).isOnline()) {
            errorLoadOffline();
            return false;
        }
        try {
            // The stream url is chosen for streams, and String.format puts the id into its path.
            StringBuilder url = new StringBuilder(String.format(mFeed.isStream() ? URL_STREAM_POSTS : URL_FEED_POSTS, mFeed.getId()));
            long position = 0;
            ImplPostItem postItem = getItem();
            if (postItem != null) {
                // The anchor's server id goes into the path, for example .../posts/since_id/42/
                // for new posts or .../posts/max_id/42/ for older ones.
                url.append(newPost ? "since_id" : "max_id").append("/").append(postItem.id).append("/");
                // older posts follow the last stored one
                position = newPost ? 0 : postItem.position + 1;
            }
            ResponseEntity<String> response = new HttpUtil(getContext()).getRequest(url.toString());
            // An invalid status returns false without calling errorLoadOffline and without marking
            // the loader updated.
            if (!HttpUtil.isValidStatusCode(response)) {
                return false;
            }
            JSONArray jArrPosts = new JSONArray(response.getBody());
            List<ContentValues> values = new LinkedList<ContentValues>();
            for (int i = 0; i < jArrPosts.length(); i++) {
                JSONObject jObj = jArrPosts.getJSONObject(i);
                PostBuilder post = new PostBuilder();
                post.initFromJSONObj(jObj);
                // Each post is made likeable and commentable, tied to this feed and category, and
                // placed at the base position plus its index: if the last stored post is at 19, an
                // older page gets 20, 21 and so on.
                post.setCanLike(true)
                        .setCanPostComment(true)
                        .setCategoryId(mFeed.getCategoryId())
                        .setFeedId(mFeed.getId())
                        .setPosition(position + i);
                ContentValues cv = post.getContentValues();
                // Only posts fetched as new get the new flag column.
                if (newPost) {
                    cv.put("support_table_is_new", true);
                }
                values.add(cv);
            }
            // An empty page inserts nothing and leaves setHasNew uncalled; bulkInsert returns the
            // number of rows inserted.
            if (values.size() > 0) {
                setHasNew(getContext().getContentResolver().bulkInsert(DBProvider.CONTENT_URI_POST_ENTITY,
                        values.toArray(new ContentValues[values.size()])));
            }
            // Marked as updated even when the page was empty.
            setIsUpdated(true);
            return true;
        } catch (Exception e) {
            // Parse and network errors are logged and also reported as offline.
            L.e(e);
            errorLoadOffline();
            return false;
        }
    }

    /**
     * The first (newPost) or last stored post of this feed.
     */
    private ImplPostItem getItem() {
        ImplPostItem postItem = null;
        // Ascending order gives the first stored post and descending the last; the limit rides on
        // the sort clause, so only one row comes back.
        Cursor cursor = getContext().getContentResolver().query(DBProvider.CONTENT_URI_POST,
                new String[]{"bestruid", "feedId", "position", "published"},
                "feedId = ? AND categoryId = ?", new String[]{mFeed.getId(), String.valueOf(mFeed.getCategoryId())},
                "position" + (newPost ? " ASC " : " DESC ") + " Limit 1");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                postItem = new ImplPostItem();
                postItem.id = cursor.getLong(cursor.getColumnIndex("bestruid"));
                postItem.position = cursor.getLong(cursor.getColumnIndex("position"));
                postItem.timePublished = cursor.getLong(cursor.getColumnIndex("published"));
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return postItem;
    }
}
