/*
 * Likes or unlikes a news post on the app's server through HttpUtil, then reports to the listener.
 * like sends a POST with an empty form and unlike sends a DELETE, both to the post's likes url.
 * Any exception from the request is logged and leaves the response null, and report then judges
 * that null response.
 */
package ru.dormelor.bestru.social.like;

import android.support.v4.app.FragmentActivity;

import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.fragment.LikeState;
import ru.dormelor.bestru.utill.http.HttpUtil;

/**
 * Likes and unlikes a news post on the app's server (POST and DELETE on the post's likes).
 * Blocking: call it off the main thread.
 */
public class NewsLikeHelper {

	private static final String URL_LIKES = "http://www.portal.example/api/v2/posts/%s/likes/";

	private final HttpUtil mHttp;

	public NewsLikeHelper(FragmentActivity activity) {
		mHttp = new HttpUtil(activity);
	}

	public void like(String postId, LikeListener listener) {
		ResponseEntity<String> response = null;
		try {
			// The post id fills the %s of URL_LIKES, and the empty form is the POST body.
			response = mHttp.postRequest(String.format(URL_LIKES, postId), new LinkedMultiValueMap<String, String>());
		} catch (Exception e) {
			L.e(e);
		}
		report(LikeState.LIKE, response, listener);
	}

	public void unlike(String postId, LikeListener listener) {
		ResponseEntity<String> response = null;
		try {
			response = mHttp.deleteRequest(String.format(URL_LIKES, postId));
		} catch (Exception e) {
			L.e(e);
		}
		report(LikeState.UNLIKE, response, listener);
	}

	private static void report(LikeState state, ResponseEntity<String> response, LikeListener listener) {
		if (HttpUtil.isValidStatusCode(response)) {
			listener.onComplete(state);
		} else {
			// onError gets the response body, or null when no response came back.
			listener.onError(state, response != null ? response.getBody() : null);
		}
	}
}
