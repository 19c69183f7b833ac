/*
 * Holds like state for an item: the like count, the user-likes flag and the can-like flag. The
 * constructor sets all three, and there are no setters.
 */
package ru.dormelor.bestru.social.facebook;

public class Like {
	private int mLikesCount = 0;
	private boolean mUserLikes = false;
	private boolean mCanLike = false;

	public Like(int likesCount, boolean userLikes, boolean canLike) {
		this.mLikesCount = likesCount;
		this.mUserLikes = userLikes;
		this.mCanLike = canLike;
	}

	public int getLikesCount() {
		return mLikesCount;
	}

	public boolean isUserLikes() {
		return mUserLikes;
	}

	public boolean isCanLike() {
		return mCanLike;
	}

}
