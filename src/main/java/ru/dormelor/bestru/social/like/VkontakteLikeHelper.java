package ru.dormelor.bestru.social.like;

import android.support.v4.app.FragmentActivity;

import com.perm.kate.api.Api;
import com.vk.sdk.VKSdk;

import org.json.JSONObject;

import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.fragment.LikeState;

/**
 * Likes and unlikes a VK wall post (likes.add / likes.delete) with the user's VK token.
 * Blocking: call it off the main thread.
 */
public class VkontakteLikeHelper {

	public VkontakteLikeHelper(FragmentActivity activity) {
	}

	public void like(String ownerId, String postId, LikeListener listener) {
		send("add", LikeState.LIKE, ownerId, postId, listener);
	}

	public void unlike(String ownerId, String postId, LikeListener listener) {
		send("delete", LikeState.UNLIKE, ownerId, postId, listener);
	}

	private void send(String method, LikeState state, String ownerId, String postId, LikeListener listener) {
		try {
			Api api = new Api(VKSdk.getAccessToken().accessToken, "YOUR_VK_APP_ID");
			JSONObject result = api.execute("return API.likes." + method + "({\"type\":\"post\",\"owner_id\":"
					+ Long.parseLong(ownerId) + ",\"item_id\":" + Long.parseLong(postId) + "});");
			listener.onComplete(state);
		} catch (Exception e) {
			L.e(e);
			listener.onError(state, e.getMessage());
		}
	}
}
