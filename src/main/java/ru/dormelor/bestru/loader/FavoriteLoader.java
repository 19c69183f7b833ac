/*
 * Syncs the locally stored favorite posts with the server's favorites list. load fetches the list,
 * and updateDataChanges reads the favorites cursor into items. It hands both item lists to
 * ListsCompare.doWork, whose callback downloads newly added posts, unmarks removed ones and
 * refreshes changed ones. Every write targets category -3, the same id LoaderBuilder maps to this
 * loader. hasNew ends up holding only the count from the last write that set it.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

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
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class FavoriteLoader extends PortionLoader {
    private static final String TAG = FavoriteLoader.class.getSimpleName();

    public FavoriteLoader(Context context, Feed feed) {
        super(context, feed);
    }

    @Override
    public boolean load() {
        boolean result = true;
        try {
            // A fresh HttpUtil is built per call; the region is read but the formatted list
            // address takes no argument from it.
            HttpUtil httpUtil = new HttpUtil(getContext());
            String region = User.getInstance(getContext()).getRegion();
            String topListUrl = String.format("http://www.newsapp.example/api/v2/profile/favorites/list/", region);
            ResponseEntity<String> requestList = httpUtil.getRequest(topListUrl);
            // A response whose status is not valid falls through to return false without setting
            // the offline error flag.
            if (HttpUtil.isValidStatusCode(requestList)) {
                String listBody = requestList.getBody();
                JSONArray jsonArrTopList = new JSONArray(listBody);
                // A JSONException rethrown unchecked from here is caught below, so a malformed
                // list still ends in the offline error flag and false.
                updateDataChanges(jsonArrTopList);
                return result;
            }
        } catch (Exception e) {
            // Any failure, network or parsing, is logged, and errorLoadOffline sets the flag that
            // isOfflineError reports.
            L.e(e);
            errorLoadOffline();
        }
        return false;
    }


    /**
     * Returns false once a comparison has run and true when the favorites cursor is null; a
     * JSONException while reading the server list is rethrown unchecked to the caller.
     */
    private boolean updateDataChanges(JSONArray jsonArrTopList) {
        boolean result = true;
        try {
            // Items are matched by id alone through ImplPostItem.equals, so each list keeps its
            // own position and timestamp for doCompare to weigh.
            LinkedList<ImplPostItem> inDb = new LinkedList<ImplPostItem>();
            LinkedList<ImplPostItem> onServer = new LinkedList<ImplPostItem>();
            PostCursor posts = PostCursor.getFavoritesPosts(getContext());
            if (posts != null) {
                // The whole favorites cursor is read from first to last row and then closed before
                // the server list is parsed.
                posts.moveToFirst();
                while (!posts.isAfterLast()) {
                    ImplPostItem implPostItem = new ImplPostItem();
                    // The cursor's id is parsed as an Integer and widened to the long id, so it
                    // must be numeric text.
                    implPostItem.id = Integer.valueOf(posts.getId());
                    implPostItem.position = posts.getPositionPost();
                    implPostItem.timeModified = posts.getModifiedDate();
                    inDb.add(implPostItem);
                    posts.moveToNext();
                }
                posts.close();

                // A server item's position is its index in the array: the third object gets
                // position 2, whatever the stored order was.
                int length = jsonArrTopList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = jsonArrTopList.getJSONObject(i);
                    ImplPostItem item = new ImplPostItem();
                    item.id = obj.getLong("id");
                    item.timeModified = obj.getLong("ts");
                    item.position = i;
                    onServer.add(item);
                }

                ListComarator<ImplPostItem> comaratorCallback = getPostItemListComarator();
                ListsCompare<ImplPostItem> listComarator = new ListsCompare<FavoriteLoader.ImplPostItem>();
                // doWork runs its callbacks in this order: additions, then removals, then a
                // comparison of each matching pair.
                listComarator.doWork(inDb, onServer, comaratorCallback);
                result = false;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return result;
    }


    private ListComarator<ImplPostItem> getPostItemListComarator() {
        return new ListComarator<ImplPostItem>() {

            @Override
            public void updateAge() {

            }

            @Override
            public void doRemove(Collection<ImplPostItem> removed) {
                Iterator<ImplPostItem> iterRemoved = removed.iterator();
                while (iterRemoved.hasNext()) {
                    ImplPostItem postItem = iterRemoved.next();
                    PostCursor.updateFavorites(getContext(),
                            String.valueOf(postItem.id),
                            false,
                            0L);
                }

            }

            @Override
            public void doAdd(Collection<ImplPostItem> added) {

                // Posts that fail to download (invalid status) or fail to parse are skipped, and
                // the remaining ones are still inserted.
                LinkedList<ContentValues> toDownloadPosts = new LinkedList<ContentValues>();
                HttpUtil http = new HttpUtil(getContext());
                Iterator<ImplPostItem> iterAdd = added.iterator();
                while (iterAdd.hasNext()) {
                    ImplPostItem postItem = iterAdd.next();
                    try {
                        String postUrl = String.format("http://www.newsapp.example/api/v2/posts/%s/", postItem.id);
                        ResponseEntity<String> responseEntity = http.getRequest(postUrl);
                        if (HttpUtil.isValidStatusCode(responseEntity)) {
                            JSONObject jObj = new JSONObject(responseEntity.getBody());
                            toDownloadPosts.add(getContentValues(jObj, true, postItem.position, postItem.timeModified));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Post bodies are bulk-inserted first, and only then are the favorite marks and
                // positions written, so each mark refers to a stored post.
                if (toDownloadPosts.size() > 0) {
                    ContentResolver contentResolver = getContext().getContentResolver();
                    int countNew = contentResolver.bulkInsert(
                            DBProvider.CONTENT_URI_POST,
                            PostCursor.getOnlyPostBodyValues(toDownloadPosts.toArray(new ContentValues[toDownloadPosts.size()])));

                    // The position key is present because getContentValues was called with withPos
                    // true; bestruid holds the post id.
                    for (ContentValues cv : toDownloadPosts) {
                        PostCursor.updateFavorites(getContext(), cv.getAsString("bestruid"),
                                true,
                                cv.getAsInteger("position"));
                    }
                    L.d("Favorite content added " + countNew);
                    setHasNew(countNew);
                }
            }

            @Override
            public void doCompare(ImplPostItem f1, ImplPostItem f2) {
                // There are four cases. The same position and timestamp does nothing. A changed
                // timestamp always triggers a full refresh from the server. A changed position
                // alone only rewrites the position row.
                if (f1.position == f2.position) {///// все хорошо только обновление контента
                    if (f1.timeModified != f2.timeModified) {
                        updateFromServer(f1, f2);
                    }
                } else {
                    if (f1.timeModified != f2.timeModified) {
                        updateFromServer(f1, f2);
                    } else {
                        // For example, a stored entry {id 7, pos 0, ts 100} against a server entry
                        // {id 7, pos 2, ts 100} updates only the category -3 position row of post
                        // 7 to 2.
                        String id = String.valueOf(f2.id);
                        ContentValues cv = new PostBuilder()
                                .setId(id)
                                .setCategoryId(-3)
                                .setPosition(f2.position)
                                .getContentValues();
                        QueryBuilder qb = new QueryBuilder()
                                .whereColumnEquals("position_post_id", id)
                                .AND()
                                .whereColumnEquals("categoryId", -3);
                        int countNew = qb.update(getContext(), PostCursor.getOnlyPostPositionValue(cv), DBProvider.CONTENT_URI_POST_POSITIONS);
                        setHasNew(countNew);

                    }
                }
            }

            @Override
            public void afterDoCompare(Collection<ImplPostItem> t1,
                                       Collection<ImplPostItem> t2) {
            }
        };
    }

    /**
     * Fetches the post by f1's id, which equals f2's id because the pair matched. It then writes
     * the body and the position with f2's server position and timestamp. hasNew receives the count
     * of position rows updated.
     */
    private void updateFromServer(ImplPostItem f1, ImplPostItem f2) {
        HttpUtil http = new HttpUtil(getContext());
        String topListUrl = String.format("http://www.newsapp.example/api/v2/posts/%s/", f1.id);
        ResponseEntity<String> request = http.getRequest(topListUrl);
        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            JSONObject jObj = new JSONObject(request.getBody());
            ContentValues contentValues = getContentValues(jObj, true, f2.position, f2.timeModified);
            // The body and the position live under separate provider addresses, so the same values
            // are split and written twice, each keyed by the post id.
            contentResolver.update(DBProvider.CONTENT_URI_POST,
                    PostCursor.getOnlyPostBodyValue(contentValues),
                    "bestruid =? ",
                    new String[]{String.valueOf(f2.id)});
            int countNew = contentResolver.update(DBProvider.CONTENT_URI_POST_POSITIONS,
                    PostCursor.getOnlyPostPositionValue(contentValues),
                    "position_post_id =? ",
                    new String[]{String.valueOf(f2.id)});
            setHasNew(countNew);
            L.d("Favorite content update from server " + countNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the post JSON and then overrides its flags, category (-3), feed and modified time, so
     * favorites always file under the favorites feed; the position is set only when withPos is
     * true.
     */
    private ContentValues getContentValues(JSONObject jObj, boolean withPos, long position, long ts) throws JSONException {
        PostBuilder post = new PostBuilder();
        post.initFromJSONObj(jObj);
        post
                .setCanLike(true)
                .setCanPostComment(true)
                .setCategoryId(-3)
                .setFeedId("favorites_feed")
                .setModifiedDate(ts);
        if (withPos) {
            post.setPosition(position);
        }
        return post.getContentValues();
    }

    /**
     * Builds only the id, category and feed columns from a cursor row.
     */
    private ContentValues getContentValues(PostCursor post) {
        ContentValues values = new ContentValues();
        values.put("bestruid", post.getId());
        values.put("categoryId", post.getCategoryId());
        values.put("feedId", post.getfeedId());
        return values;
    }
}
