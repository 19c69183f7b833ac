/*
 * Fetches the next portion of a Facebook feed with one multi-query FQL request, turns the returned
 * posts into post rows and bulk-inserts them through the app's content provider. load() checks
 * connectivity first, then reads the stored boundary post through getItem() to build a
 * created_time window for the timeline query. That query is sent with five subqueries that read
 * from #timeline, and their result sets are indexed into maps keyed by author id, photo pid or
 * link source URL. Each timeline post is then resolved against those maps, given an HTML body by
 * getFullText(), and the insert count is handed to the PortionLoader base through setHasNew and
 * setIsUpdated.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostBuilder;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.social.facebook.Author;
import ru.dormelor.bestru.social.facebook.Photo;
import ru.dormelor.bestru.utill.InternetStatus;

public class FacebookLoader extends PortionLoader {
    private static final String TAG = FacebookLoader.class.getSimpleName();

    private static final String GRAPH_FACEBOOK_URL = "https://graph.facebook.com/";
    /**
     * The timeline query selects only these four stream types, and the switch in load() branches
     * on them; only the link and photo types can yield an image or a link.
     */
    private static final int STREAM_TYPE_STATUS = 46;
    private static final int STREAM_TYPE_POST_ON_WALL = 56;
    private static final int STREAM_TYPE_LINK_POSTED = 80;
    private static final int STREAM_TYPE_PHOTOS_POSTED = 247;

    /**
     * Each named section of a multi-query response keeps its rows under this key, next to a "name"
     * key that equals the query's key in the request.
     */
    private static final String FQL_RESULT_SET = "fql_result_set";

    private static final String TIMELINE = "timeline";
    private static final String USERS = "users";
    /**
     * The users, groups and pages queries all read source_id from the timeline subquery, so
     * whichever kind of source wrote a post can be resolved; their ids go into one shared authors
     * map.
     */
    private static final String USERS_QUERY = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT source_id FROM #timeline)";
    private static final String GROUPS = "groups";
    private static final String GROUPS_QUERY = "SELECT gid, name, pic_square FROM group WHERE gid IN (SELECT source_id FROM #timeline)";
    private static final String PAGES = "pages";
    private static final String PAGES_QUERY = "SELECT page_id, name, pic_square FROM page WHERE page_id IN (SELECT source_id FROM #timeline)";
    private static final String PHOTOS = "photos";
    /**
     * Only attachments whose fb_object_type is photo or album are looked up, and the rows are
     * matched back to posts by pid.
     */
    private static final String PHOTOS_QUERY = "SELECT pid, images FROM photo WHERE pid IN (SELECT attachment.media.photo.pid FROM #timeline WHERE attachment.fb_object_type IN ('photo', 'album'))";
    private static final String LINK_PHOTOS = "link_photos";
    /**
     * Rows are matched to posts by source_url equal to attachment.media.src. type = 80 is the same
     * value as STREAM_TYPE_LINK_POSTED, and only three square size pairs are requested.
     */
    private static final String LINK_PHOTOS_QUERY = "SELECT url, source_url, max_width FROM link_image_src WHERE source_url IN (SELECT attachment.media.src FROM #timeline WHERE type = 80 AND attachment.caption != '') AND ((max_width = 3000 AND max_height = 3000) OR (max_width = 320 AND max_height = 320) OR (max_width = 640 AND max_height = 640))";

    private static final String DATA = "data";
    private static final String NAME = "name";
    private static final String PIC_SQUARE = "pic_square";
    private static final String UID = "uid";
    private static final String PAGE_ID = "page_id";
    private static final String SOURCE_ID = "source_id";
    private static final String SOURCE = "source";
    private static final String PID = "pid";

    private static final String FACEBOOK = "facebook";

    /**
     * The LIMIT goes on the timeline query only; the subqueries are bounded because they read only
     * the sources and attachments of those posts.
     */
    private static final int POSTS_PAGE_LIMIT = 10;

    /**
     * Reset at the start of every load(); set to true only when bulkInsert reports at least one
     * inserted row.
     */
    private boolean mResult;


    /**
     * Конструктор объекта загрузки ленты facebook.
     *
     * @param context Контекст для доступа к содержимому приложения.
     * @param feed    Лента, для которой осуществяется загрузка.
     */
    public FacebookLoader(Context context, Feed feed) {
        super(context, feed);
    }

    /**
     * Загрузка очередной порции постов ленты facebook.
     *
     * @return true - загрузка прошла успешно, false - в противном случае.
     */
    @Override
    public boolean load() {
        // The reset means a failed or offline call returns false even if an earlier call on this
        // loader succeeded.
        mResult = false;
        final Feed feed = mFeed;
        // When offline, no query or database access happens: errorLoadOffline() is called and
        // false is returned.
        if (new InternetStatus(getContext()).isOnline()) {
            // Stays empty when there is no open session, no graph object in the response, or a
            // JSON error while parsing. Nothing is then inserted and load() returns false.
            ArrayList<ContentValues> announcesValues = new ArrayList<ContentValues>();

            StringBuilder sbTimelineQuery = new StringBuilder();
            sbTimelineQuery.append("SELECT post_id, attachment, message, created_time, description, type, source_id, permalink, comment_info, like_info ")
                    .append("FROM stream ")
                    .append("WHERE type IN (").append(STREAM_TYPE_STATUS).append(", ").append(STREAM_TYPE_POST_ON_WALL)
                    .append(", ").append(STREAM_TYPE_LINK_POSTED).append(", ").append(STREAM_TYPE_PHOTOS_POSTED)
                    .append(") ")
                    .append("AND filter_key IN ('nf', 'app_2915120374', 'app_2305272732', 'app_2309869772') ");

            // getItem() returns the latest stored post when newPost is set and the earliest
            // otherwise. For older posts, an earliest time of 1400000000 gives "created_time <=
            // 1399999999", which skips the boundary post. For new posts ">=" is used, so the
            // boundary post can come back. With no stored post, no time filter is added.
            PortionLoader.ImplPostItem postItem = getItem();
            if (postItem != null && !newPost) {
                String until = String.valueOf(postItem.timePublished - 1);
                sbTimelineQuery.append("AND created_time <= ").append(until);
            } else if (postItem != null && newPost && postItem.timePublished > 0) {
                String since = String.valueOf(postItem.timePublished);
                sbTimelineQuery.append("AND created_time >= ").append(since);
            }
            // This space separates the time filter from LIMIT; without it the query would read
            // "...1399999999LIMIT 10".
            sbTimelineQuery.append(" ");
            sbTimelineQuery.append(String.format("LIMIT %d", POSTS_PAGE_LIMIT));

            Bundle params = new Bundle();
            // Each key names one query in the multi-query; the response sections are later matched
            // by these same names, not by their position.
            JSONObject jsonFQL = new JSONObject();
            try {
                jsonFQL.put(TIMELINE, sbTimelineQuery.toString());
                jsonFQL.put(USERS, USERS_QUERY);
                jsonFQL.put(GROUPS, GROUPS_QUERY);
                jsonFQL.put(PAGES, PAGES_QUERY);
                jsonFQL.put(PHOTOS, PHOTOS_QUERY);
                jsonFQL.put(LINK_PHOTOS, LINK_PHOTOS_QUERY);
            } catch (JSONException e) {
                L.e(e);
            }
            params.putString("q", jsonFQL.toString());

            // Without an open active session no request is made, and load() returns false without
            // calling errorLoadOffline().
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                // The request goes to the "fql" graph path with version v2.0 and is executed with
                // executeAndWait, so load() blocks the calling thread until the response arrives.
                Request request = new Request(session, "fql", params, HttpMethod.GET);
                request.setVersion("v2.0");

                Response response = Request.executeAndWait(request);

                GraphObject result = response.getGraphObject();
                if (result != null) {
                    try {
                        JSONObject jsObj = result.getInnerJSONObject();

                        // Each entry in data holds one named result set. The loop assigns it by
                        // name, skips unknown names, and leaves any missing section null.
                        JSONArray jsData = jsObj.optJSONArray(DATA);
                        int length = jsData.length();
                        JSONArray jsTimeline = null;
                        JSONArray jsUsers = null;
                        JSONArray jsGroups = null;
                        JSONArray jsPages = null;
                        JSONArray jsPhotos = null;
                        JSONArray jsLinkPhotos = null;
                        for (int sectionIndex = 0; sectionIndex < length; sectionIndex++) {
                            JSONObject jsSection = jsData.getJSONObject(sectionIndex);
                            String name = jsSection.optString(NAME);
                            JSONArray jsResultSet = jsSection.getJSONArray(FQL_RESULT_SET);
                            if (TIMELINE.equals(name)) {
                                jsTimeline = jsResultSet;
                            } else if (USERS.equals(name)) {
                                jsUsers = jsResultSet;
                            } else if (GROUPS.equals(name)) {
                                jsGroups = jsResultSet;
                            } else if (PAGES.equals(name)) {
                                jsPages = jsResultSet;
                            } else if (PHOTOS.equals(name)) {
                                jsPhotos = jsResultSet;
                            } else if (LINK_PHOTOS.equals(name)) {
                                jsLinkPhotos = jsResultSet;
                            }
                        }

                        // Users, groups and pages share one map keyed by numeric id. On an id
                        // clash the section filled later wins, so pages overwrite groups and
                        // groups overwrite users. optLong yields 0 when the id field is missing.
                        Map<Long, Author> authors = new HashMap<Long, Author>();
                        if (jsUsers != null && jsUsers.length() > 0) {
                            int jsUsersLength = jsUsers.length();
                            for (int i = 0; i < jsUsersLength; i++) {
                                JSONObject jsUser = jsUsers.getJSONObject(i);
                                Long id = jsUser.optLong(UID);
                                Author fbUser = new Author(id, jsUser.optString(PIC_SQUARE), jsUser.optString(NAME));
                                authors.put(id, fbUser);
                            }
                        }
                        if (jsGroups != null && jsGroups.length() > 0) {
                            int jsGroupsLength = jsGroups.length();
                            for (int i = 0; i < jsGroupsLength; i++) {
                                JSONObject jsGroup = jsGroups.getJSONObject(i);
                                Long id = jsGroup.optLong("gid");
                                Author fbUser = new Author(id, jsGroup.optString(PIC_SQUARE), jsGroup.optString(NAME));
                                authors.put(id, fbUser);
                            }
                        }
                        if (jsPages != null && jsPages.length() > 0) {
                            int jsPagesLength = jsPages.length();
                            for (int i = 0; i < jsPagesLength; i++) {
                                JSONObject jsPage = jsPages.getJSONObject(i);
                                Long pageId = jsPage.optLong(PAGE_ID);
                                Author fbUser = new Author(pageId, jsPage.optString(PIC_SQUARE), jsPage.optString(NAME));
                                authors.put(pageId, fbUser);
                            }
                        }

                        // For each pid, entry 0 of images is taken as the big image and the last
                        // entry as the small one. With three entries, index 0 is big and index 2
                        // is small; with one entry both are the same URL.
                        Map<String, Photo> photos = new HashMap<String, Photo>();
                        if (jsPhotos != null && jsPhotos.length() > 0) {
                            int jsPhotosLength = jsPhotos.length();
                            for (int i = 0; i < jsPhotosLength; i++) {
                                JSONObject jsPhoto = jsPhotos.getJSONObject(i);
                                String pid = jsPhoto.optString(PID);
                                JSONArray jsImages = jsPhoto.optJSONArray("images");
                                int imagesLength = jsImages.length();
                                String bigImage = jsImages.getJSONObject(0).optString(SOURCE);
                                String smallImage = jsImages.getJSONObject(imagesLength - 1).optString(SOURCE);
                                photos.put(pid, new Photo(pid, smallImage, bigImage));
                            }
                        }

                        // Keyed by source_url, which is the attachment.media.src of a link post;
                        // url becomes the big image and the source URL itself the small one. Rows
                        // sharing a source_url, one per size pair, overwrite each other, so the
                        // last row returned is kept.
                        Map<String, Photo> linkPhotos = new HashMap<String, Photo>();
                        if (jsLinkPhotos != null && jsLinkPhotos.length() > 0) {
                            int jsLinkPhotosLength = jsLinkPhotos.length();
                            for (int i = 0; i < jsLinkPhotosLength; i++) {
                                JSONObject jsPhoto = jsLinkPhotos.getJSONObject(i);
                                String sourceUrl = jsPhoto.optString("source_url");
                                String bigImage = jsPhoto.optString("url");
                                String smallImage = sourceUrl;
                                linkPhotos.put(sourceUrl, new Photo(sourceUrl, smallImage, bigImage));
                            }
                        }

                        int jsTimelineLength = jsTimeline.length();
                        JSONObject jsPost;
                        for (int i = 0; i < jsTimelineLength; i++) {
                            jsPost = jsTimeline.getJSONObject(i);

                            // Title and announce both start from the message; the title falls back
                            // to the post description further down when the message is empty.
                            String title = jsPost.optString("message");
                            String announce = jsPost.optString("message");
                            Long sourceId = jsPost.getLong(SOURCE_ID);
                            String avatar = String.format("%s%s/picture", GRAPH_FACEBOOK_URL, sourceId);
                            Long publicationDate = jsPost.getLong("created_time");
                            // authorName stays empty when the source id is not among the fetched
                            // users, groups or pages.
                            Author author = authors.get(sourceId);
                            String authorName = "";
                            if (author != null) {
                                authorName = authors.get(sourceId).getName();
                            }
                            String postId = jsPost.optString("post_id");
                            String img = null;
                            String link = null;
                            String linkName = null;
                            // Only the first media item is examined. Status and wall-post types
                            // leave img null, and they also leave link null, so it falls back to
                            // the permalink below.
                            if (jsPost.has("attachment")) {
                                JSONObject attachment = jsPost.optJSONObject("attachment");
                                if (attachment != null) {
                                    String description = attachment.optString("description");
                                    linkName = attachment.optString("name");
                                    JSONArray media = attachment.optJSONArray("media");

                                    if (media != null) {
                                        JSONObject first = media.optJSONObject(0);
                                        if (first != null) {
                                            int type = jsPost.optInt("type");
                                            switch (type) {
                                                case STREAM_TYPE_STATUS:
                                                    break;
                                                case STREAM_TYPE_POST_ON_WALL:
                                                    break;
                                                case STREAM_TYPE_LINK_POSTED:
                                                    // For link posts, the first media item's src is the
                                                    // key into linkPhotos, and the attachment href
                                                    // becomes the post link.
                                                    String photoId = first.optString("src");
                                                    link = attachment.optString("href");
                                                    Photo linkPhoto = linkPhotos.get(photoId);
                                                    if (linkPhoto != null) {
                                                        img = linkPhoto.bigImage;
                                                    }
                                                    break;
                                                case STREAM_TYPE_PHOTOS_POSTED:
                                                    // The big image of the matching pid is preferred,
                                                    // falling back to the media src. String.replace then
                                                    // swaps every "_s" in the URL for "_n", whichever of
                                                    // the two sources supplied it.
                                                    Photo photo = first.optJSONObject("photo") != null ? photos.get(first.optJSONObject("photo").optString(PID)) : null;
                                                    if (photo != null) {
                                                        img = photo.bigImage;
                                                    } else {
                                                        img = first.getString("src");
                                                    }
                                                    img = img.replace("_s", "_n");
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Posts with no link from the attachment point to their permalink;
                            // optString returns "" when that field is missing.
                            if (link == null) {
                                link = jsPost.optString("permalink");
                            }

                            if (TextUtils.isEmpty(title)) {
                                title = jsPost.optString("description");
                            }

                            // canPostComment is never changed from true. liked, canLike and
                            // likesCount stay false, false and 0 when like_info is absent.
                            boolean liked = false;
                            boolean canLike = false;
                            boolean canPostComment = true;
                            int likesCount = 0;
                            JSONObject likedInfo = jsPost.optJSONObject("like_info");
                            if (likedInfo != null) {
                                liked = likedInfo.optBoolean("user_likes");
                                likesCount = likedInfo.optInt("like_count");
                                canLike = likedInfo.optBoolean("can_like");
                            }

                            // Non-facebook feeds get the announce back unchanged; for the facebook
                            // feed it is wrapped in HTML.
                            String fullText = getFullText(feed.getId(), title, announce, linkName);

                            PostBuilder newsElement = new PostBuilder();
                            // Every post is stored with position 0, category -2, not read, not
                            // new, and the current time as its load date.
                            newsElement
                                    .setId(postId)
                                    .setTitle(title)
                                    .setAnnounce(announce)
                                    .setFullText(fullText)
                                    .setLink(link)
                                    .setSourceIcon(avatar)
                                    .setSourceTitle(authorName)
                                    .setSourceId(String.valueOf(sourceId))
                                    .setImageUrl(img)
                                    .setPublicationDate(publicationDate)
                                    .setFeedId(feed.getId())
                                    .setLinkName(linkName)
                                    .setPosition(0L)
                                    .setLiked(liked)
                                    .setLikesCount(likesCount)
                                    .setCanLike(canLike)
                                    .setCanPostComment(canPostComment)
                                    .setReaded(false)
                                    .setCategoryId(-2)
                                    .setLoadDate(System.currentTimeMillis())
                                    .setNew(false);

                            // A post with no image and with empty announce and title (message and
                            // description both missing) is dropped and never inserted.
                            if (img != null || newsElement.getAnnounce().length() > 0 || newsElement.getTitle().length() > 0) {
                                ContentValues values = newsElement.getContentValues();
                                announcesValues.add(values);
                            }
                        }
                    } catch (JSONException e) {
                        L.e(e);
                    }
                }
            }

            if (announcesValues.size() > 0) {
                // bulkInsert returns the number of rows inserted. That count goes to setHasNew,
                // and a positive count marks the feed as updated and makes load() return true.
                int hasNew = getContext().getContentResolver().bulkInsert(DBProvider.CONTENT_URI_POST_ENTITY,
                        announcesValues.toArray(new ContentValues[announcesValues.size()]));
                boolean isUpdated = hasNew > 0 ? true : false;
                setHasNew(hasNew);
                setIsUpdated(isUpdated);
                mResult = isUpdated;
            }
        } else {
            errorLoadOffline();
        }
        return mResult;
    }

    /**
     * Only the feed with id "facebook" gets HTML. The != check compares references, so equal text
     * held in two distinct String objects still passes. Example: title "Hi", announce "A&B",
     * linkName "" gives "<p>Hi</p><div class=\"attachment\"><p
     * class=\"attachment-description\">A&amp;B</p></div>". String.valueOf turns a null title into
     * "null".
     */
    public String getFullText(String feedId, String title, String announce, String linkName) {
        boolean isFacebook = FACEBOOK.equals(feedId);
        if (isFacebook && ((announce != null) & (title != announce))) {
            StringBuilder sb = new StringBuilder();
            sb.append("<p>").append(TextUtils.htmlEncode(String.valueOf(title))).append("</p>");
            // An empty announce yields just the escaped title paragraph, with no attachment block.
            if (announce.length() > 0) {
                sb.append("<div class=\"attachment\">");
                if (linkName != null && linkName.length() > 0) {
                    sb.append("<p class=\"attachment-name\">").append(TextUtils.htmlEncode(linkName)).append("</p>");
                }
                sb.append("<p class=\"attachment-description\">").append(TextUtils.htmlEncode(announce)).append("</p>");
                sb.append("</div>");
            }
            announce = sb.toString();
        }
        return announce;
    }

    /**
     * Возвращает сохранённую новость ленты с самой поздней/ранней датой публикации
     *
     * @return новость с самой поздней/ранней датой публикации или null
     */
    private PortionLoader.ImplPostItem getItem() {
        PortionLoader.ImplPostItem postItem = null;
        boolean first = newPost;
        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(DBProvider.CONTENT_URI_POST,
                    new String[]{"bestruid", "position", "published"},
                    "categoryId = \"" + mFeed.getCategoryId() +
                            "\" AND feedId = \"" + getFeed().getId() + "\"",
                    null,
                    "published" + (first ? " DESC " : " ASC ") + " Limit 1"
            );

            // The column indexes are looked up by name because the projection order is not relied
            // on.
            if (cursor != null && cursor.moveToFirst()) {
                int bestruidIndex = cursor.getColumnIndex("bestruid");
                int sizeIndex = cursor.getColumnIndex("position");
                int timeIndex = cursor.getColumnIndex("published");
                postItem = new PortionLoader.ImplPostItem();
                postItem.id = cursor.getInt(bestruidIndex);
                postItem.position = cursor.getLong(sizeIndex);
                postItem.timePublished = cursor.getLong(timeIndex);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return postItem;
    }
}
