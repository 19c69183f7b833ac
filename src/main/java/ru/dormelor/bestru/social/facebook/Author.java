package ru.dormelor.bestru.social.facebook;

import java.io.Serializable;

/**
 * The author of a Facebook post or comment (user, group or page): id, square picture, name.
 */
public class Author implements Serializable {

	private static final long serialVersionUID = -1931404772419434702L;

	private final Long mId;
	private final String mPicture;
	private final String mName;

	public Author(Long id, String picture, String name) {
		mId = id;
		mPicture = picture;
		mName = name;
	}

	public Long getId() {
		return mId;
	}

	public String getPicture() {
		return mPicture;
	}

	public String getName() {
		return mName;
	}
}
