/*
 * Talks to the Facebook Graph API through the Facebook Android SDK: it builds picture URLs from
 * post JSON, fetches a post's likes and latest comments in one batched FQL request, and supplies
 * the read permissions to ask for at login. getFbFqlModel sends four named queries that reference
 * each other and sorts the returned result sets by name. It then builds an id-to-Author table from
 * the user and page rows and joins each comment to its author before wrapping everything in an
 * FqlModel. Its network call is synchronous and uses whichever session is active at the time, and
 * the class itself holds only constant keys.
 */
package ru.dormelor.bestru.utill;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.social.facebook.Author;
import ru.dormelor.bestru.social.facebook.Comment;
import ru.dormelor.bestru.social.facebook.FqlModel;
import ru.dormelor.bestru.social.facebook.Like;

public final class FacebookUtil implements Constants {
    private static final String CAN_REMOVE = "can_remove";
    private static final String DATA = "data";
    private static final String LIKES = "likes";
    private static final String CAN_LIKE = "can_like";
    private static final String USER_LIKES = "user_likes";
    private static final String FQL_RESULT_SET = "fql_result_set";
    private static final String USER_INFO = "userInfo";
    private static final String GROUP_INFO = "groupInfo";
    private static final String LIKES_INFO = "likesInfo";
    private static final String COMMENTS = "comments";
    private static final String UID = "uid";
    private static final String NAME = "name";
    private static final String PIC_SQUARE = "pic_square";
    private static final String LIKE_COUNT = "like_count";
    private static final String PAGE_ID = "page_id";
    private static final String CREATED_TIME = "created_time";
    private static final String FROMID = "fromid";
    private static final String FROM = "from";
    private static final String ID = "id";
    private static final String MESSAGE = "message";
    public static final String TAG = FacebookUtil.class.getSimpleName();
    private static final String PICTURE = "picture";
    private static final String OBJECT_ID = "object_id";
    private static final String SAFE_IMAGE = "safe_image";
    private static final String GID = "gid";
    private static final String GRAPH_FACEBOOK_URL = "https://graph.facebook.com/";

    /**
     * Chooses the image source by priority. When object_id is present, a Graph picture URL for
     * that object is built. Otherwise a picture link that goes through safe_image is unwrapped by
     * URL-decoding its url query parameter, and any other picture value is returned as is.
     * org.json's optString yields an empty string, not null, for a missing key, so the emptiness
     * tests are what decide the branch.
     */
    public static String extractPicture(JSONObject jsElem) {
        String picture_url = null;
        String object_id = jsElem.optString(OBJECT_ID);

        String picture = jsElem.optString(PICTURE);
        if (object_id == null || object_id.equals("")) {
            if (picture != null
                    && picture.length() > 0 && picture.contains(SAFE_IMAGE)) {

                Uri uri = Uri.parse(picture);
                String param = uri.getQueryParameter("url");
                try {
                    picture_url = URLDecoder.decode(param, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // On this failure picture_url stays null.
                    Logger.logError(TAG, e);
                }
            } else {
                picture_url = picture;
            }
        } else {
            picture_url = String.format("%s%s/picture?type=normal", GRAPH_FACEBOOK_URL, object_id);
        }

        return picture_url;
    }



    /**
     * Returns null when the response has no graph object or its JSON cannot be read. Otherwise it
     * returns an FqlModel whose comment list may be empty and whose like data defaults to zero and
     * false when the likes section is missing.
     */
    public static FqlModel getFbFqlModel(String postId, String groupId){
        FqlModel result = null;

        String query_likes_info = "SELECT likes.can_like, likes.count, likes.user_likes FROM stream WHERE post_id = '" + postId + "'";
        // Fetches the ten newest comments for the post, newest first, through ORDER BY time DESC
        // with LIMIT 0,10.
        String query_fql = "SELECT id, fromid, text, time, likes, user_likes, can_remove FROM comment WHERE post_id = '" + postId + "' ORDER BY time DESC LIMIT 0,10";

        Bundle params = new Bundle();
        JSONObject jsonFQL = new JSONObject();
        try {
            jsonFQL.put(LIKES_INFO, query_likes_info);
            // #comments names the result of the comments query in the same multi-query, so authors
            // are fetched only for users and pages that wrote one of those comments. These key
            // names must match the section names tested below.
            jsonFQL.put(USER_INFO, "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT fromid FROM #comments)");
            jsonFQL.put(GROUP_INFO, "SELECT page_id, name, pic_square FROM page WHERE page_id IN (SELECT fromid FROM #comments)");
            jsonFQL.put(COMMENTS, query_fql);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }

        params.putString("q", jsonFQL.toString());
        Session session = Session.getActiveSession();
        // Blocks the calling thread until Facebook answers.
        Response fqlResponse = Request.executeAndWait(new Request(session, "/fql", params, HttpMethod.GET));

        Logger.logVerbose("objectIdLog", postId);
        Logger.logVerbose("fqlResultLog", jsonFQL.toString());
        Logger.logVerbose("fqlResultLog", "----");
        Logger.logVerbose("fqlResultLog", fqlResponse.toString());

        GraphObject graphObject = fqlResponse.getGraphObject();
        if (graphObject != null) {


            Map<Long, Author> authors = new HashMap<Long, Author>();

            try {
                final JSONObject jsObj = graphObject.getInnerJSONObject();
                final JSONArray jsData = jsObj.optJSONArray(DATA);

                JSONArray jsLikesInfo = null;
                JSONArray jsUserInfo = null;
                JSONArray jsGroupInfo = null;
                JSONArray jsComments = null;

                final int length = jsData.length();
                // Each section of data carries a query name and its fql_result_set. The loop files
                // each set by name, so section order in the response does not matter and unknown
                // names are skipped.
                for (int sectionIndex = 0; sectionIndex < length; sectionIndex++) {
                    final JSONObject jsSection = jsData.getJSONObject(sectionIndex);
                    final String name = jsSection.optString(NAME);
                    final JSONArray jsResultSet = jsSection
                            .getJSONArray(FQL_RESULT_SET);

                    if (COMMENTS.equals(name)) {
                        jsComments = jsResultSet;
                    } else if (USER_INFO.equals(name)) {
                        jsUserInfo = jsResultSet;
                    } else if (GROUP_INFO.equals(name)) {
                        jsGroupInfo = jsResultSet;
                    } else if (LIKES_INFO.equals(name)) {
                        jsLikesInfo = jsResultSet;
                    }
                }

                //обрабатываем лайки
                int like_count = 0;
                boolean user_likes = false;
                boolean can_like = false;
                // Only the first row is read, because the stream query selects a single post_id.
                if (jsLikesInfo != null && jsLikesInfo.optJSONObject(0) != null) {
                    final JSONObject jsLikeObj = jsLikesInfo.optJSONObject(0).optJSONObject(LIKES);
                    if (jsLikeObj != null) {
                        like_count = jsLikeObj.optInt("count");
                        user_likes = jsLikeObj.optBoolean(USER_LIKES);
                        can_like = jsLikeObj.optBoolean(CAN_LIKE);
                    }
                }
                Like fbLike = new Like(like_count, user_likes, can_like);
                //обрабатываем комментарии
                List<Comment> comments = new ArrayList<Comment>();

                // Author tables are built only when there are comments to attach them to.
                if (jsComments != null && jsComments.length() > 0) {
                    if (jsUserInfo != null && jsUserInfo.length() > 0) {
                        final int jsUsersLength = jsUserInfo.length();
                        for (int commentIndex = 0; commentIndex < jsUsersLength; commentIndex++) {
                            final JSONObject jsUser = jsUserInfo.getJSONObject(commentIndex);
                            final Long id = jsUser.optLong(UID);

                            Author fbUser = new Author(id, jsUser.optString(PIC_SQUARE), jsUser.optString(NAME));
                            authors.put(id, fbUser);
                        }
                    }

                    // Page rows go into the same map after user rows, so if a page_id equals a uid
                    // the page entry replaces the user.
                    if (jsGroupInfo != null && jsGroupInfo.length() > 0) {
                        final int jsGroupsLength = jsGroupInfo.length();
                        for (int commentIndex = 0; commentIndex < jsGroupsLength; commentIndex++) {
                            final JSONObject jsGroup = jsGroupInfo.getJSONObject(commentIndex);
                            final Long id = jsGroup.optLong(PAGE_ID);

                            Author fbUser = new Author(id, jsGroup.optString(PIC_SQUARE), jsGroup.optString(NAME));
                            authors.put(id, fbUser);
                        }
                    }

                    final int jsCommentsLength = jsComments.length();
                    for (int commentIndex = 0; commentIndex < jsCommentsLength; commentIndex++) {
                        final JSONObject jsComment = jsComments.getJSONObject(commentIndex);
                        final String id = jsComment.optString(ID);
                        final Long fromId = jsComment.optLong(FROMID);
                        final String text = jsComment.optString("text");
                        final long createdTime = jsComment.optLong("time");

                        // optInt reads the likes column as a number, giving 0 when it is missing
                        // or not numeric.
                        final int likeCount = jsComment.optInt(LIKES);

                        final boolean canRemove = jsComment.optBoolean(CAN_REMOVE);

                        // authors.get returns null when fromid matched neither a user nor a page
                        // row, so a Comment may carry a null author.
                        Author author = authors.get(fromId);
                        comments.add(new Comment(id, author, text, canRemove, likeCount, createdTime));
                    }
                }
                result = new FqlModel(comments, fbLike, true, groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

	/**
	 * The post's model as getFbFqlModel reads it: its query takes the latest comments, not a time
	 * window, so fromTime, toTime and limit do not narrow it.
	 */
	public static FqlModel getFbPostModel(String postId, String groupId, long fromTime, long toTime, int limit) {
		return getFbFqlModel(postId, groupId);
	}

	public static boolean isSubsetOf(List<String> subset, List<String> superset) {
		return superset != null && superset.containsAll(subset);
	}

	/**
	 * Returns a fresh mutable list of the same four permissions that getFacebookPermission returns
	 * as an array, so callers may change it without affecting later calls.
	 */
	public static ArrayList<String> getPermissions() {
		ArrayList<String> perms = new ArrayList<String>();
		perms.add("read_stream");
		perms.add("user_photos");
		perms.add("friends_photos");
		perms.add("read_friendlists");
		return perms;
	}

	public static String[] getFacebookPermission() {
		String[] perms = new String[] {
				"read_stream",
				"user_photos",
				"friends_photos",
				"read_friendlists"
		};
		return perms;
	}

	/**
	 * Callback for a Facebook authentication check, with one method for success and one for
	 * failure.
	 */
	public interface FbAuthCheckCompleteListener {
        void onFbAuthComplete();

        void onFbAuthError();
    }
}
