/*
 * Fetches the regional top-posts list from the server and keeps the local top rows (feed FEED_TOP,
 * category -1) in step with it. load() picks a path from the inherited newPost flag and the number
 * of cached rows. When fetching new posts, updateDataChanges compares the server list with the
 * stored rows through ListsCompare, whose callbacks from getPostItemListComarator delete, insert,
 * re-fetch or reposition rows; if that comparison returns false, the first page is downloaded in
 * full. When paging older posts, downloadPosts continues after the highest stored position. All
 * writes go through the ContentResolver to DBProvider URIs, and insert or update counts are passed
 * to setHasNew.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostBuilder;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.adapter.AbsAnnouncePagerAdapter;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class TopAnnounceLoader extends PortionLoader {

    /**
     * Number of cached top rows that counts as a full cache in load and updateDataChanges; it is
     * also passed to ListsCompare.doWork.
     */
    public static final int LIMIT = 10;

    private static final String TAG = TopAnnounceLoader.class.getSimpleName();


    public TopAnnounceLoader(final Context context, final Feed feed) {
        super(context, feed);
    }

    /**
     * Returns true only when a network path finishes without an exception. When online but the
     * feed's category id is not -1, nothing is done and false is returned.
     */
    @Override
    public boolean load() {
        boolean retValue = false;
        AbsAnnouncePagerAdapter.logTop(getContext());
        InternetStatus internetStatus = new InternetStatus(getContext());


        if (!internetStatus.isOnline()) {
            errorLoadOffline();
        } else if (mFeed.getCategoryId() == -1) {
            // Counts cached posts with age 1 for this feed; the cursor is closed as soon as the
            // count is read.
            final PostCursor cursor = PostCursor.getWithAgePosts(getContext(), mFeed, 1);

            boolean hasEnoughPosts = cursor.getCount() >= LIMIT;
            cursor.close();

            // Goes to the network when fewer than LIMIT rows are cached or when paging older
            // posts; only a new-posts request with a full cache takes the age-only branch.
            if (!hasEnoughPosts || !newPost) {
                try {

                    HttpUtil httpUtil = new HttpUtil(getContext());
                    String region = User.getInstance(getContext()).getRegion();

                    if (newPost) {
                        final String topListUrl = String.format("http://www.feedhost.example/api/v2/regions/%s/top/list/", region);
                        final ResponseEntity<String> requestList = httpUtil.getRequest(topListUrl);

                        if (HttpUtil.isValidStatusCode(requestList)) {

                            final String listBody = requestList.getBody();
                            final JSONArray jsonArrTopList = new JSONArray(listBody);

                            // updateDataChanges returns false when fewer than LIMIT rows are
                            // stored, on a JSON error, or when ListsCompare reports false; each
                            // case reloads the first page with positions from 0, flagged as new.
                            final boolean hasChanges = updateDataChanges(jsonArrTopList);
                            if (hasChanges == false) {
                                downloadPosts(httpUtil, region, true);
                            }

                            // Prunes the stored top posts after every successful new-posts
                            // refresh, whichever branch ran above.
                            PostCursor.deleteTopPostsGraterThen100(getContext());


                            retValue = true;
                        }

                    } else {
                        downloadPosts(httpUtil, region, false);
                        retValue = true;
                    }
                } catch (final Exception e) {
                    L.e(e);
                    errorLoadOffline();
                }
            } else {
                // Enough cached top posts: only refresh their age
                PostCursor.updateAge(getContext(), getFeed().getCategoryId(), getFeed().getId());
            }
        }

        return retValue;
    }

    /**
     * The parameter newPost only decides whether inserted rows are flagged new; the paging
     * decision below reads the field this.newPost.
     */
    private void downloadPosts(HttpUtil httpUtil, String region, boolean newPost) throws JSONException {


        StringBuilder urlTop = new StringBuilder(String.format("http://www.feedhost.example/api/v2/regions/%s/top/", region));
        long position = 0;
        // When paging older posts, the request continues from the stored row with the highest
        // position; addUrlParams is reached only with the field false, so it appends max_id/<id>/.
        if (!this.newPost) {
            final ImplPostItem postItem = getItem();
            if (postItem != null) {
                position = postItem.position;
                addUrlParams(urlTop, postItem);
            }
        }

        final ResponseEntity<String> requestCount = httpUtil.getRequest(urlTop.toString());

        // A response with a non-valid status leaves the database unchanged and throws nothing.
        if (HttpUtil.isValidStatusCode(requestCount)) {

            final String body = requestCount.getBody();
            final JSONArray jsonArr = new JSONArray(body);

            updateData(jsonArr, position, newPost);
        }
    }

    /**
     * Returns true when the stored top rows need no full reload: either the cursor was null or
     * ListsCompare returned true after its callbacks applied the differences.
     */
    private boolean updateDataChanges(JSONArray jsonArrTopList) {

        boolean retValue = false;
        try {

            final LinkedList<ImplPostItem> itemsInDbList = new LinkedList<ImplPostItem>();
            final LinkedList<ImplPostItem> itemsOnSeverList = new LinkedList<ImplPostItem>();


            final PostCursor posts = PostCursor.getTopPosts(getContext());
            // A null cursor yields true, which makes load skip the full download.
            if (posts == null) {
                retValue = true;
            } else
            {
                for (posts.moveToFirst(); !posts.isAfterLast(); posts.moveToNext()) {


                    final ImplPostItem impl = new ImplPostItem();
                    impl.id = Integer.valueOf(posts.getId());
                    impl.position = posts.getPositionPost();
                    impl.timeModified = posts.getModifiedDate();

                    itemsInDbList.add(impl);

                }
                posts.close();

                // With fewer than LIMIT stored rows the comparison is skipped, and load reloads
                // the first page.
                if (itemsInDbList.size() < LIMIT) {
                    retValue = false;
                } else {



                    // Only as many server entries are compared as the position of the last stored
                    // row allows, capped at the list end: last position 14 with 30 entries reads
                    // indices 0..14; with 8 entries it reads 0..7.
                    int length = (int) itemsInDbList.getLast().position;
                    if (length >= jsonArrTopList.length()) {
                        length = (jsonArrTopList.length()) - 1;
                    }

                    for (int i = 0; i <= length; i++) {
                        final JSONObject obj = jsonArrTopList.getJSONObject(i);
                        final ImplPostItem item = new ImplPostItem();
                        item.id = obj.getLong("id");
                        item.timeModified = obj.getLong("ts");
                        // Server positions are list indices, matching the 0-based positions
                        // written when the first page is loaded.
                        item.position = i;
                        itemsOnSeverList.add(item);
                    }


                    final ListComarator<ImplPostItem> comaratorCallback = getPostItemListComarator();

                    retValue = new ListsCompare<ImplPostItem>().doWork(itemsInDbList, itemsOnSeverList, comaratorCallback, LIMIT);
                }

            }


        } catch (JSONException e) {
            // A JSON error before ListsCompare runs leaves the result false, so load falls back to
            // the full download.
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Callbacks for ListsCompare; every write targets rows of category -1.
     */
    private ListComarator<ImplPostItem> getPostItemListComarator() {
        return new ListComarator<ImplPostItem>() {
            @Override
            public void doRemove(Collection<ImplPostItem> removed) {

                // Issues one delete per removed item, matched on feed, category and the post id
                // stored in position_post_id.
                final Iterator<ImplPostItem> iterRemoved = removed.iterator();

                while (iterRemoved.hasNext()) {
                    final ImplPostItem postItem = iterRemoved.next();

                    QueryBuilder queryBuilder = new QueryBuilder();
                    queryBuilder = queryBuilder.AND()
                            .whereColumnEquals("feedId", "FEED_TOP")
                            .AND()
                            .whereColumnEquals("categoryId", -1)
                            .AND()
                            .whereColumnEquals("position_post_id", String.valueOf(postItem.id));


                    PostCursor.deletePosts(getContext(), queryBuilder);
                }
            }

            @Override
            public void doAdd(Collection<ImplPostItem> added) {
                // Fetches each added post's full JSON in turn; a bad status or JSON error skips
                // only that item. The rest keep the compared position and ts, are flagged new, and
                // are written in a single bulkInsert.
                final LinkedList<ContentValues> toDownloadPosts = new LinkedList<ContentValues>();

                final HttpUtil http = new HttpUtil(getContext());

                final Iterator<ImplPostItem> iterAdd = added.iterator();

                while (iterAdd.hasNext()) {
                    final ImplPostItem postItem = iterAdd.next();
                    try {

                        String postUrl = String.format("http://www.feedhost.example/api/v2/posts/%s/", postItem.id);
                        ResponseEntity<String> responseEntity = http.getRequest(postUrl);
                        if (HttpUtil.isValidStatusCode(responseEntity)) {
                            String body = responseEntity.getBody();
                            final JSONObject jObj = new JSONObject(body);
                            final ContentValues cv = getContentValues(jObj, true, postItem.position, postItem.timeModified);
                            cv.put("support_table_is_new", true);
                            toDownloadPosts.add(cv);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // setHasNew is called only when at least one post was fetched.
                if (toDownloadPosts.size() > 0) {
                    final ContentResolver contentResolver = getContext().getContentResolver();
                    final int countNew = contentResolver.bulkInsert(DBProvider.CONTENT_URI_POST_ENTITY, toDownloadPosts.toArray(new ContentValues[toDownloadPosts.size()]));

                    L.d("Top content added " + countNew);
                    setHasNew(countNew);
                }
            }

            @Override
            public void doCompare(ImplPostItem f1, ImplPostItem f2) {

                // At the same position a post is re-fetched only when timestamps differ. At a
                // different position, differing timestamps also trigger a re-fetch, while equal
                // ones rewrite just the position row with no request. Equal position and timestamp
                // change nothing.
                if (f1.position == f2.position) {
                    if (f1.timeModified != f2.timeModified) {
                        updateFromServer(f1, f2);
                    }
                } else {

                    if (f1.timeModified != f2.timeModified) {
                        updateFromServer(f1, f2);
                    } else {
                        final String id = String.valueOf(f2.id);
                        final ContentValues cv = new PostBuilder()
                                .setId(id)
                                .setPosition(f2.position)
                                .getContentValues();

                        final int countNew = getContext().getContentResolver().update(DBProvider.CONTENT_URI_POST_POSITIONS,
                                PostCursor.getOnlyPostPositionValue(cv),"position_post_id =? AND categoryId=?", new String[]{id, String.valueOf(-1)});

                        L.d("Top content update from db " + countNew);
                    }

                }

            }

            @Override
            public void afterDoCompare(Collection<ImplPostItem> oldSet, Collection<ImplPostItem> newSet) {
            }


            @Override
            public void updateAge() {
                // Refreshes the age of this feed's cached rows.
                PostCursor.updateAge(getContext(), mFeed.getCategoryId(), mFeed.getId());
            }
        };
    }

    /**
     * Requests the post by f1.id and returns quietly on a non-valid status. It writes body fields
     * into the post table where bestruid is f2.id, then the full values, with f2's position and
     * timestamp, into the positions table for category -1. Only the positions update count reaches
     * setHasNew.
     */
    private void updateFromServer(ImplPostItem f1, ImplPostItem f2) {
        final HttpUtil http = new HttpUtil(getContext());

        String topListUrl = String.format("http://www.feedhost.example/api/v2/posts/%s/", f1.id);
        ResponseEntity<String> request = http.getRequest(topListUrl);
        if (!HttpUtil.isValidStatusCode(request)) {
            return;
        }

        try {

            final ContentResolver contentResolver = getContext().getContentResolver();
            // A failed request returns early above; only JSONException is caught here.
            final JSONObject jObj = new JSONObject(request.getBody());
            final ContentValues contentValues = getContentValues(jObj, true, f2.position, f2.timeModified);

            contentResolver.update(DBProvider.CONTENT_URI_POST, PostCursor.getOnlyPostBodyValue(contentValues), "bestruid =? ", new String[]{String.valueOf(f2.id)});
            final int countNew = contentResolver.update(DBProvider.CONTENT_URI_POST_POSITIONS, contentValues, "position_post_id =? AND categoryId=?", new String[]{String.valueOf(f2.id), String.valueOf(-1)});
            setHasNew(countNew);
            L.d("Favorite content update from server " + countNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends since_id/<id>/ or max_id/<id>/ as path segments, chosen by the field newPost.
     */
    private void addUrlParams(StringBuilder urlBuilder, ImplPostItem postItem) {

        if (newPost) {
            urlBuilder.append("since_id").append("/").append(postItem.id).append("/");
        } else {
            urlBuilder.append("max_id").append("/").append(postItem.id).append("/");
        }
    }

    @Override
    public void setHasNew(int newCount) {
        super.setHasNew(newCount);
    }

    /**
     * When paging, positions continue after the given one: with position 19 and three posts, rows
     * get 20, 21 and 22. For new posts they start at the given value. Passing -1 as ts leaves the
     * modified date unset.
     */
    private void updateData(JSONArray jArrPosts, long position, boolean newPost) throws JSONException {

        final ContentResolver contentResolver = getContext().getContentResolver();
        final List<ContentValues> announcesValues = new LinkedList<ContentValues>();

        if (!this.newPost) {
            position += 1;
        }

        // A null array writes nothing and does not call setHasNew.
        if (jArrPosts != null) {
            final int lenArrPosts = jArrPosts.length();
            for (int i = 0; i < lenArrPosts; i++) {
                final JSONObject jObj = jArrPosts.getJSONObject(i);
                final ContentValues cv = getContentValues(jObj, true, (position + i), -1);

                if (newPost) {
                    cv.put("support_table_is_new", true);
                }

                announcesValues.add(cv);
            }
        }

        if (announcesValues.size() > 0) {
            final int countNew = contentResolver.bulkInsert(DBProvider.CONTENT_URI_POST_ENTITY, announcesValues.toArray(new ContentValues[announcesValues.size()]));
            setHasNew(countNew);
        }

    }


    /**
     * Every row is forced to feed FEED_TOP and category -1, with liking and commenting enabled; a
     * ts of -1 leaves the modified date as initFromJSONObj set it.
     */
    private ContentValues getContentValues(JSONObject jObj, boolean withPos, long position, long ts) throws JSONException {

        final PostBuilder post = new PostBuilder();
        post.initFromJSONObj(jObj);

        post.setCanLike(true)
                .setCanPostComment(true)
                .setCategoryId(-1)
                .setFeedId("FEED_TOP");

        if (withPos) {
            post.setPosition(position);
        }

        if (ts != -1) {
            post.setModifiedDate(ts);
        }


        return post.getContentValues();
    }

    /**
     * Reads one FEED_TOP row, with no category filter: the lowest position when the field newPost
     * is true, otherwise the highest. It returns null when no row exists, and the cursor is closed
     * in finally.
     */
    private ImplPostItem getItem() {

        ImplPostItem postItem = null;
        boolean first = newPost;
        final ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(DBProvider.CONTENT_URI_POST,
                    new String[]{"bestruid", "feedId", "position", "published"},
                    "feedId='FEED_TOP'", null, "position"
                            + (first ? " ASC " : " DESC ") + " Limit 1");

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    final int id = cursor.getColumnIndex("bestruid");
                    final int pos = cursor.getColumnIndex("position");
                    final int published = cursor.getColumnIndex("published");

                    postItem = new ImplPostItem();
                    postItem.id = cursor.getInt(id);
                    postItem.position = cursor.getLong(pos);
                    postItem.timePublished = cursor.getLong(published);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return postItem;
    }


}
