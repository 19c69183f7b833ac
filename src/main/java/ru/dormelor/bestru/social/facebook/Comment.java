/*
 * Holds one Facebook comment. The constructor sets the id, author, message, removability, like
 * count and creation time, and there are no setters, so these values stay as constructed. Getters
 * return the values unchanged.
 */
package ru.dormelor.bestru.social.facebook;

public class Comment {
	private String mId;
	private long mAuthorId;
	private Author mAuthor;
	private boolean mCanRemove;
	private String mMessage;
	private int mLikeCount;
	private long mCreatedTime;

	public Comment(String id, Author author, String message, boolean canRemove, int likeCount,
			long createdTime) {
		this.mId = id;
		this.mAuthor = author;
		this.mMessage = message;
		this.mCanRemove = canRemove;
		this.mLikeCount = likeCount;
		this.mCreatedTime = createdTime;
	}

	public String getId() {
		return mId;
	}

	public long getAuthorId() {
		return mAuthorId;
	}

	public Author getAuthor() {
		return mAuthor;
	}

	public boolean isCanRemove() {
		return mCanRemove;
	}

	public String getMessage() {
		return mMessage;
	}

	public int getLikeCount() {
		return mLikeCount;
	}

	public long getCreatedTime() {
		return mCreatedTime;
	}
}
