/*
 * Wraps the portal's REST endpoints for a post's comments and keeps the local comment table in
 * step through NewsComment and QueryBuilder. getCommentCount, loadComments and loadMeta block the
 * calling thread on their HTTP call. sendComment, editComments and deleteComment each start their
 * own thread, so their listeners are called off the caller's thread. Server JSON from loadComments
 * and loadMeta goes through parseNormal, which filters banned comments. Both methods then combine
 * the server data with rows read back from the database.
 */
package ru.dormelor.bestru.social.comment;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;

import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.utill.QueryBuilder;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class NewsCommentHelper {

    private static final String TAG = NewsCommentHelper.class.getSimpleName();
    private Context mContext;
    /**
     * Read once in the constructor and passed to every parseAsComment call, whereas the
     * banned-comment check in parseNormal re-reads the id from User on each call.
     */
    private final String mCurUserId;
    private HttpUtil httpUtil;

    public NewsCommentHelper(Context context) {
        mContext = context;
        mCurUserId = User.getInstance(context).getId();
        httpUtil = new HttpUtil(mContext);
    }

    /**
     * Returns 0 both when the server says zero and when the request fails or throws, so a caller
     * cannot tell these apart. The body must be a bare integer; a non-numeric body throws inside
     * the try and is only logged.
     */
    public int getCommentCount(String postId) {
        int result = 0;

        ResponseEntity<String> response = null;
        try {
            String url = String.format("https://www.portal.example/api/v2/posts/%s/comments/count/", postId);

            response = httpUtil.getRequest(url);

            if (httpUtil.isValidStatusCode(response))
                result = Integer.valueOf(response.getBody());
        } catch (Exception e) {
            L.e(e);
        }

        return result;
    }

    /**
     * Fetches the post's full comment list, writes it to the database, then answers from the
     * database rather than from the response. The page returned is the newest limit comments,
     * restricted to those older than lastItemTimestamp when it is non-zero; the server's total
     * count is passed through unchanged.
     */
    public void loadComments(String postId,
                             String eTag,
                             long lastItemTimestamp,
                             int limit,
                             CommentLoadListener listener) {

        try {
            ArrayList<NewsComment> comments = new ArrayList<NewsComment>();
            String url = String.format("https://www.portal.example/api/v2/posts/%s/comments/", postId);

            ResponseEntity<String> commentsResp = httpUtil.getRequest(url);

            if (httpUtil.isValidStatusCode(commentsResp)) {
                JSONObject jsResp = new JSONObject(commentsResp.getBody());
                int commentsOnServer = jsResp.optInt("count");
                // A missing count also gives 0 through optInt, which skips parsing; an empty list
                // is still handed to saveComments.
                if (commentsOnServer > 0) {
                    JSONArray commentsJs = jsResp.optJSONArray("data");
                    parseNormal(comments, commentsJs, postId);
                }

                saveComments(postId, comments);
                QueryBuilder builder = new QueryBuilder();
                builder.whereColumnEquals("comment_post_id", postId);

                // Zero means the first page. With lastItemTimestamp 1500 and limit 20, the query
                // returns up to 20 rows whose timestamp is below 1500, newest first, so passing
                // the oldest timestamp of the previous page moves backwards through the history.
                if (lastItemTimestamp != 0) {
                    builder.AND().whereColumnLessThan("comment_timestamp", lastItemTimestamp);
                }

                builder.orderBy("comment_timestamp").DESC();
                builder.limit(limit);

                List<NewsComment> commentsFromBase = NewsComment.getComments(mContext, builder);
                // Stored only when the response carries an ETag header; otherwise the previously
                // stored value is left as it was.
                String serverETag = commentsResp.getHeaders().getETag();
                if (serverETag != null)
                    PostCursor.updateCommentsEtag(mContext, postId, serverETag);

                if (listener != null)
                    listener.onComplete(commentsFromBase, commentsOnServer);
            } else {
                if (listener != null)
                    listener.onError("error response code: " + commentsResp.getStatusCode());
            }
        } catch (Exception e) {
            // JSON parsing errors and network exceptions both end here and reach the listener with
            // an empty message.
            L.e(e);
            if (listener != null)
                listener.onError("");
        }
    }

    /**
     * An encoding failure is logged and swallowed, so loadComments carries on and reads back
     * whatever the database already holds for the post.
     */
    private void saveComments(String postId, ArrayList<NewsComment> comments) {
        try {
            NewsComment.updateComments(mContext, comments);
        } catch (UnsupportedEncodingException e) {
            L.d("DOES NOT UPDATED");
            e.printStackTrace();
        }
    }

    /**
     * Appends to the caller's list. A comment whose JSON fails to parse is skipped, and the loop
     * continues with the next index.
     */
    private void parseNormal(List<NewsComment> comments, JSONArray commentsJs, String postId) {
        User user = User.getInstance(mContext);
        for (int i = 0; i < commentsJs.length(); i++) {
            try {
                JSONObject jsComment = commentsJs.optJSONObject(i);
                // A banned comment is kept only when its author id equals the signed-in user's id;
                // non-banned comments are always kept.
                NewsComment comment = NewsComment.parseAsComment(jsComment, mCurUserId, postId);
                //show banned comments only for owner
                if (!comment.isBanned() || (comment.isBanned() && comment.getUserId().equals(user.getId())))
                    comments.add(comment);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }


    /**
     * The response body is parsed and written to the database before the status is checked. The
     * listener therefore hears onComplete only after the local copy exists. A status that the HTTP
     * layer raises as HttpStatusCodeException reaches the listener with that code. The listener
     * must be non-null because it is called without a check.
     */
    public void sendComment(final String postId, final String text, final CommentSendListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = String.format("https://www.portal.example/api/v2/posts/%s/comments/", postId);
                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
                    parameters.add("text", text);

                    ResponseEntity<String> response = httpUtil.postRequest(url, parameters);
                    JSONObject jsComment = new JSONObject(response.getBody());
                    NewsComment comment = NewsComment.parseAsComment(jsComment, mCurUserId, postId);
                    NewsComment.updateComment(mContext, comment);

                    if (httpUtil.isValidStatusCode(response))
                        listener.onComplete();
                    else
                        listener.onError("responce code:'" + response + "'");
                } catch (HttpStatusCodeException e) {
                    L.d("Error: " + e.getStatusCode());
                    listener.onError("responce code:'" + e.getStatusCode() + "'");
                } catch (Exception e) {
                    L.e(e);
                    listener.onError("exception " + e);
                }
            }
        }.start();
    }

    /**
     * Unlike sendComment, nothing is written to the local table here. The listener learns only
     * success or failure, with an empty message when an exception is thrown.
     */
    public void editComments(final String postId, final String commentId, final String text, final CommentSendListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = String.format("https://www.portal.example/api/v2/posts/%s/comments/%s/", postId, commentId);
                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
                    parameters.add("text", text);

                    ResponseEntity<String> response = httpUtil.putRequest(url, parameters);

                    if (httpUtil.isValidStatusCode(response))
                        listener.onComplete();
                    else
                        listener.onError("responce code:'" + response + "'");
                } catch (Exception e) {
                    L.e(e);
                    listener.onError("");
                }
            }
        }.start();
    }

    /**
     * Callback order: on success the listener gets onDeleted before the local delete. On a
     * non-success status it gets onError, then onDeleted after the local delete. On an exception
     * it gets only the later onDeleted.
     */
    public void deleteComment(final String postId, final String commentId, final CommentDeleteListener listener) {
        new Thread() {
            @Override
            public void run() {
                // Records whether onDeleted was already sent, so the call after the local delete
                // is made only once.
                boolean deleted = false;
                try {
                    String url = String.format("https://www.portal.example/api/v2/posts/%s/comments/%s/", postId, commentId);
                    ResponseEntity<String> response = httpUtil.deleteRequest(url);

                    if (httpUtil.isValidStatusCode(response)) {
                        deleted = true;
                        listener.onDeleted(commentId);
                    } else
                        listener.onError("responce code:'" + response + "'");
                } catch (Exception e) {
                    L.e(e);
                }

                QueryBuilder queryBuilder = new QueryBuilder();
                queryBuilder.AND().whereColumnEquals("comment_id", commentId);
                queryBuilder.delete(mContext, DBProvider.CONTENT_URI_COMMENT);

                // the comment is removed locally even if the server call failed
                if (!deleted)
                    listener.onDeleted(commentId);
            }
        }.start();

    }

    /**
     * Blocks the calling thread. Because getInt, getBoolean and getJSONArray are used, a body
     * lacking likes_count, comments_count, liked or comments throws and reaches onError with the
     * exception text.
     */
    public void loadMeta(final String postId, MetaListener listener) {
        try {
            String url = String.format("https://www.portal.example/api/v2/posts/%s/meta/", postId);
            ResponseEntity<String> response = httpUtil.getRequest(url);

            if (response != null && httpUtil.isValidStatusCode(response)) {

                JSONObject json = new JSONObject(response.getBody());
                ArrayList<NewsComment> commentsList = parseComments(json, postId);
                int likesCount = json.getInt("likes_count");
                int commentsCount = json.getInt("comments_count");
                boolean isLiked = json.getBoolean("liked");

                //add comments from server and from base
                ArrayList<NewsComment> commentsListFromBase = getCommentsFromBase(postId);
                // Matching relies on NewsComment.equals. With 3 server comments and 5 stored rows
                // of which 2 match, the list holds the 3 server comments followed by the 3
                // unmatched stored ones.
                for (NewsComment commetn : commentsListFromBase) {
                    if (!commentsList.contains(commetn))
                        commentsList.add(commetn);
                }

                listener.onLoadMeta(isLiked, likesCount, commentsCount, commentsList);
            } else {
                listener.onError("responce code:'" + response + "'");
            }
        } catch (Exception e) {
            L.e(e);
            if (listener != null)
                listener.onError("" + e);

        }
    }

    /**
     * Newest five stored comments of the post. The cast throws ClassCastException unless
     * getComments hands back an ArrayList.
     */
    private ArrayList<NewsComment> getCommentsFromBase(String postId) {
        QueryBuilder builder = new QueryBuilder();
        builder.whereColumnEquals("comment_post_id", postId);

        builder.orderBy("comment_timestamp").DESC();
        builder.limit(5);

        List<NewsComment> commentsFromBase = NewsComment.getComments(mContext, builder);
        return (ArrayList<NewsComment>) commentsFromBase;
    }

    /**
     * Unlike the optJSONArray call in loadComments, a missing comments key here throws
     * JSONException rather than being read as null.
     */
    private ArrayList<NewsComment> parseComments(JSONObject response, String postId) throws JSONException {
        ArrayList<NewsComment> commentsList = new ArrayList<>();

        JSONArray commentsJson = response.getJSONArray("comments");
        parseNormal(commentsList, commentsJson, postId);

        return commentsList;
    }

    /**
     * Callback for loadMeta. onLoadMeta receives the server's like flag and counts plus the merged
     * list of server and stored comments.
     */
    public interface MetaListener {
        void onLoadMeta(boolean isLiked, int likesCount, int commentsCount, ArrayList<NewsComment> comments);

        void onError(String s);
    }
}
