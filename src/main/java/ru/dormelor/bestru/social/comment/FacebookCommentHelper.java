/*
 * Bridges Facebook SDK comments to the app's NewsComment model and listener interfaces.
 * loadComments converts comments already held in an FqlModel synchronously, while sendComment and
 * deleteComment issue Graph requests on the active Session through fbRequestAsync and report to
 * their listeners from the SDK callback. When either request fails with error code 200,
 * isFbSessionCorrect checks the session's permissions and, if publish permissions are missing,
 * starts a re-authorization request and sets the pending-reauthorization flag held by this helper.
 */
package ru.dormelor.bestru.social.comment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dormelor.bestru.social.facebook.Comment;
import ru.dormelor.bestru.social.facebook.FqlModel;
import ru.dormelor.bestru.utill.FacebookUtil;

public class FacebookCommentHelper {

    private FqlModel mFqlModel;
    /**
     * Set to true only in isFbSessionCorrect when new publish permissions are requested; nothing
     * in this class clears it.
     */
    private boolean mFbPendingPublishReauthorization = false;
    /**
     * Permissions that must all be among the session's permissions; if any is missing, the whole
     * list is requested again.
     */
    final List<String> PERMISSIONS =
            Arrays.asList("publish_actions", "publish_stream");

    private FragmentActivity mFragment;

    public FacebookCommentHelper(FqlModel fqlModel, boolean fbPendingPublishReauthorization, FragmentActivity fragment) {
        mFqlModel = fqlModel;
        mFbPendingPublishReauthorization = fbPendingPublishReauthorization;
        mFragment = fragment;
    }

    public void loadComments(final CommentLoadListener listener) {
        List<NewsComment> comments = new ArrayList<NewsComment>();

        // A null model yields an empty list and a total count of 0, still delivered through
        // onComplete.
        if (mFqlModel != null) {
            for (Comment c : mFqlModel.getComments()) {
                // The post id is left null and the last name empty, because the author supplies a
                // single name, which goes into the first-name field; canRemove becomes the isMy
                // flag, and the ban state is always false with no reasons.
                comments.add(new NewsComment(c.getId(), null, String.valueOf(c.getAuthor().getId()), c.isCanRemove(),
                        c.getAuthor().getPicture(), c.getMessage(), c.getAuthor().getName(), "", c.getCreatedTime(),
                        false, new ArrayList<Integer>()));
            }
        }
        // The listener is called on the calling thread before loadComments returns.
        listener.onComplete(comments, mFqlModel != null ? mFqlModel.getCommentCount() : 0);
    }

    public void sendComment(String activeNetworkID, String text, final CommentSendListener listener) {
        final String commentMessage = text;

        Bundle commentsParams = new Bundle();
        commentsParams.putString("message", commentMessage);

        // Posts to the comments edge of the given object id, e.g. id 123 gives the path
        // /123/comments.
        fbRequestAsync("/" + activeNetworkID + "/comments", commentsParams, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() == null) {
                    listener.onComplete();
                }
                else {
                    // Error code 200 triggers a permission check and possibly a re-authorization,
                    // but the listener still receives the error and the send is not retried here.
                    if(response.getError().getErrorCode() == 200) {
                        isFbSessionCorrect();
                    }
                    listener.onError(response.getError().toString());
                }
            }
        }, HttpMethod.POST, null);
    }

    public void deleteComment(final String commentId, final CommentDeleteListener listener) {
        // A DELETE on the comment's own path with no parameters; on success the listener gets back
        // the same id it was asked to delete.
        fbRequestAsync("/"+commentId, null, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if(response.getError() == null) {
                    listener.onDeleted(commentId);
                }
                else {
                    if(response.getError().getErrorCode() == 200) {
                        isFbSessionCorrect();
                    }
                    listener.onError(response.getError().toString());
                }
            }
        }, HttpMethod.DELETE, null);
    }

    private void fbRequestAsync(String call, Bundle parameters, Request.Callback callback, HttpMethod method, CommentDeleteListener listener) {
        // Builds the request against the session active at call time and runs it in the SDK's
        // RequestAsyncTask, so the callback fires after the network call, not before this method
        // returns.
        Request sendReq = new Request(Session.getActiveSession(),
                call,
                parameters,
                method,
                callback);
        RequestAsyncTask task = new RequestAsyncTask(sendReq);
        task.execute();
    }

    private boolean isFbSessionCorrect() {
        boolean isValid = true;
        Session session = Session.getActiveSession();
        if (session != null) {
            List<String> currentPermissions = session.getPermissions();
            // A null session counts as valid; if any required permission is missing, publish
            // permissions are requested with friends as the default audience and request code 100,
            // and the method returns false.
            if (!FacebookUtil.isSubsetOf(PERMISSIONS, currentPermissions)) {

                mFbPendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(mFragment, PERMISSIONS)
                        .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                        .setRequestCode(100);
                session.requestNewPublishPermissions(newPermissionsRequest);
                isValid = false;
            }
        }
        return isValid;
    }
}
