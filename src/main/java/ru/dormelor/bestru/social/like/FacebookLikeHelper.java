/*
 * Likes or unlikes a Facebook post through the active session. It blocks until the Graph request
 * returns, then tells the listener which state it tried, adding the error text on failure. like
 * and unlike differ only in the HTTP method and the LikeState they pass to send.
 */
package ru.dormelor.bestru.social.like;

import android.support.v4.app.FragmentActivity;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import ru.dormelor.bestru.ui.fragment.LikeState;

/**
 * Likes and unlikes a Facebook post (POST and DELETE on "/<postId>/likes") through the active
 * session. Blocking: call it off the main thread.
 */
public class FacebookLikeHelper {

	private final boolean mPendingPublishReauthorization;
	private final FragmentActivity mActivity;

	public FacebookLikeHelper(boolean pendingPublishReauthorization, FragmentActivity activity) {
		mPendingPublishReauthorization = pendingPublishReauthorization;
		mActivity = activity;
	}

	public void like(String postId, LikeListener listener) {
		send(postId, HttpMethod.POST, LikeState.LIKE, listener);
	}

	public void unlike(String postId, LikeListener listener) {
		send(postId, HttpMethod.DELETE, LikeState.UNLIKE, listener);
	}

	private void send(String postId, HttpMethod method, LikeState state, LikeListener listener) {
		// executeAndWait blocks the calling thread. The path is the post's likes edge, for example
		// /123_456/likes, and no parameters are sent.
		Response response = Request.executeAndWait(new Request(Session.getActiveSession(), "/" + postId + "/likes", null, method));
		if (response.getError() == null) {
			listener.onComplete(state);
		} else {
			// On failure the listener gets the error's string form together with the attempted
			// state.
			listener.onError(state, response.getError().toString());
		}
	}
}
