package ru.dormelor.bestru.social.like;

import ru.dormelor.bestru.ui.fragment.LikeState;

/**
 * Told how a like or unlike request ended.
 */
public interface LikeListener {

	void onComplete(LikeState likeState);

	void onError(LikeState likeState, String response);
}
