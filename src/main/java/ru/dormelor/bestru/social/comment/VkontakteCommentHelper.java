/*
 * Performs comment operations on VK wall posts through the Api wrapper, authorised with the VK
 * SDK's current access token. Delete, edit and load run on the caller's thread; postComment starts
 * its own thread. Loading sends a single execute script that returns a page of comments together
 * with their authors' profiles. The results become NewsComment objects that are not written to the
 * database. A post's source id is used as the wall owner id and its id as the post id.
 */
package ru.dormelor.bestru.social.comment;

import android.content.Context;
import android.text.TextUtils;

import com.perm.kate.api.Api;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.social.vkontakte.VKProfile;
import ru.dormelor.bestru.utill.DateUtil;
import ru.dormelor.bestru.utill.Settings;

public class VkontakteCommentHelper {

    private static final String TAG = VkontakteCommentHelper.class.getSimpleName();
    /**
     * Supplies the signed-in VK user id used to mark which loaded comments belong to the current
     * user.
     */
    private Settings mSettings;
    private Context mContext;
    public VkontakteCommentHelper(Context context) {
        mSettings = new Settings(context);
        mContext = context;
    }


    /**
     * Runs synchronously. A false result and an exception both reach onError with the comment id
     * as the message. Non-numeric ids make Long.valueOf throw, which takes the same path.
     */
    public void deleteComment(PostCursor post,
                              String commentId,
                              CommentDeleteListener listener) {
        Api api = new Api(VKSdk.getAccessToken().accessToken, "YOUR_VK_APP_ID");

        try {
            if (api.deleteWallComment(
                    Long.valueOf(post.getSourceId()),
                    Long.valueOf(commentId))) {

                listener.onDeleted(commentId);
            } else {
                listener.onError(commentId);
            }
        } catch (Exception e) {
            L.e(e);
            listener.onError(commentId);
        }
    }

    /**
     * Arguments go to editWallComment as comment id, owner id, post id. Success is reported
     * through onDeleted, as the listener is a CommentDeleteListener, and failures are handled as
     * in deleteComment.
     */
    public void editComment(PostCursor post, String commentId, String newText, CommentDeleteListener listener) {
        Api api = new Api(VKSdk.getAccessToken().accessToken, "YOUR_VK_APP_ID");

        try {
            if (api.editWallComment(
                    Long.valueOf(commentId),
                    Long.valueOf(post.getSourceId()),
                    Long.valueOf(post.getId()),
                    newText, null, null, null)) {

                listener.onDeleted(commentId);
            } else {
                listener.onError(commentId);
            }
        } catch (Exception e) {
            L.e(e);
            listener.onError(commentId);
        }
    }

    /**
     * Builds a VKScript program so that comments and their authors' profiles come back from one
     * execute call, with offset and count paging the comments. A reply containing execute_errors
     * yields an empty list with count 0. A reply with neither key reaches onComplete with no
     * comments.
     */
    public  void loadComments(PostCursor post, int offset, int count, CommentLoadListener listener) {
        List<NewsComment> comments = new ArrayList<NewsComment>();
        JSONObject jsData = null;
        try {
            Api api = new Api(VKSdk.getAccessToken().accessToken, "YOUR_VK_APP_ID");

            StringBuilder code = new StringBuilder();
            code.append("var comments=API.wall.getComments({");
            code.append("\"owner_id\":").append(post.getSourceId()).append(",");
            code.append("\"offset\":").append(offset).append(",");
            code.append("\"count\":").append(count).append(",");
            code.append("\"sort\":").append("\"desc\"").append(",");
            code.append("\"post_id\":").append(post.getId());
            code.append("});");

            // The @. operator collects the uid field from each element of the comments array into
            // a list, which users.get then takes as uids.
            code.append("var commentIds=comments@.uid;");
            code.append("var profiles=API.users.get({\"uids\":commentIds,\"fields\":\"uid,first_name,last_name,photo\"});");
            code.append("return {\"profiles\":profiles, \"comments\":comments};");

            jsData = api.execute(code.toString());

            Map<Long, VKProfile> profilesMap = new HashMap<>();
            int commentsOnServer = 0;
            if (jsData.has("execute_errors")) {
                listener.onComplete(comments, 0);
                return;
            } else if (jsData.has("response")) {
                JSONObject jsResponse = jsData.optJSONObject("response");
                JSONArray jsProfiles = jsResponse.optJSONArray("profiles");
                // A missing profiles array makes this throw, and the catch then reports the raw
                // reply through onError.
                int countProfiles = jsProfiles.length();
                for (int i = 0; i < countProfiles; i++) {
                    JSONObject jsProfile = jsProfiles.optJSONObject(i);
                    if (jsProfile != null) {
                        long uid = jsProfile.optLong("uid");
                        String firstName = jsProfile.optString("first_name");
                        String lastName = jsProfile.optString("last_name");
                        String photo = jsProfile.optString("photo");
                        profilesMap.put(uid, new VKProfile(uid, firstName, lastName, photo));
                    }
                }

                JSONArray jsComments = jsResponse.optJSONArray("comments");

                // the first element holds the total number of comments
                commentsOnServer = jsComments.optInt(0);
                // The loop walks from the total count down to index 1, and indices beyond the
                // returned page give null and are skipped. With a total of 50 and 10 comments
                // returned at indices 1 to 10, iterations 50 to 11 skip, then indices 10 down to 1
                // are added. The page, requested newest first, thus comes out oldest first.
                for (int i = commentsOnServer; i > 0; i--) {
                    JSONObject jsComment = jsComments.optJSONObject(i);

                    if (jsComment != null) {
                        JSONObject jsNewComment = new JSONObject();
                        jsNewComment.put("id", jsComment.optLong("cid"));

                        long commentId = jsComment.optLong("cid");
                        long uid = jsComment.optLong("uid");

                        VKProfile vkProfile = profilesMap.get(uid);

                        // Comments whose author has no entry in the profile map are left out of
                        // the result.
                        if (vkProfile != null) {
                            jsNewComment.put("name", vkProfile.firstName + " " + vkProfile.lastName);

                            String text = jsComment.optString("text");

                            long timestamp = jsComment.optLong("date");

                            text = TextUtils.htmlEncode(text);
                            text = text.replaceAll("\\[(.+?)\\|(.+?)]", "<a href='http://m.vk.com/$1'>$2</a>");

                            jsNewComment.put("text", text);
                            jsNewComment.put("avatar", vkProfile.photo);
                            jsNewComment.put("time", DateUtil.timestampToDate(timestamp));

                            String userId = String.valueOf(uid);
                            // The fourth argument is true only when the author's id equals the
                            // stored VK user id, compared as strings.
                            comments.add(new NewsComment(
                                    String.valueOf(commentId),
                                    post.getId(),
                                    userId,
                                    mSettings.getVkUserId().equals(userId),
                                    vkProfile.photo,
                                    text,
                                    vkProfile.firstName,
                                    vkProfile.lastName,
                                    timestamp,
                                    false,
                                    null));
                        }
                    }
                }

            }
            listener.onComplete(comments, commentsOnServer);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(e);
            // The error text is the raw execute reply. It is null when the failure happened before
            // execute returned.
            listener.onError(jsData != null ? jsData.toString() : null);
        }
    }

    /**
     * A positive id from createWallComment counts as success. Any other result, or an exception,
     * gives onError with an empty message on the new thread.
     */
    public void postComment(final String commentText, final PostCursor mPost, final CommentSendListener listener) {
        new Thread() {
            @Override
            public void run() {
                Api api = new Api(VKSdk.getAccessToken().accessToken, "YOUR_VK_APP_ID");
                try {
                    if (api.createWallComment(Long.valueOf(mPost.getSourceId()),
                            Long.valueOf(mPost.getId()), commentText,
                            null, null, null, null) > 0) {
                        listener.onComplete();
                    } else {
                        listener.onError("");
                    }
                } catch (Exception e) {
                    listener.onError("");
                    L.e(e);
                }
            }
        }.start();
    }
}
