/*
 * Represents a social-network post as an announcement, built either from explicit values or from a
 * JSON post object. compareTo orders newer publication dates first, all three image sizes return
 * the same URL, and the announce text falls back to the description when it is unset.
 */
package ru.dormelor.bestru.data.category;

import org.json.JSONObject;

import ru.dormelor.bestru.utill.FacebookUtil;

public class SocialAnounceElement implements ISocialElement {

	public static final String KEY_TITLE = "title";
	public static final String KEY_PUBLICATION_DATE = "published";
	public static final String KEY_ANOUNCE = "anonce";

	private static final String KEY_PUBLISHED_DATE_STRING = "pubDate";

	public String mUrl;
	public Long mPublishedDate;
	public String mId;
	public String mTitle;
	public String mDescription;
	public String mAvatar;
	public String mAnounce;
	public String mImageUrl;
	public String mAuthor;
	public String mPublicationDate;
    public String mAuthorId;

	/**
	 * A null date makes mPublicationDate the text "null", because String.valueOf receives a Long
	 * object.
	 */
	public SocialAnounceElement(final String key, final String link,
			final String title, final String content,
			final String description, final Long date, final String imgUrl,
			final String source, final String avatar) {
		mId = key;
		mTitle = title;
		mPublishedDate = date;
		mPublicationDate = String.valueOf(date);
		mImageUrl = imgUrl;
		mAnounce = content;
		mUrl = link;
		mAuthor = source;
		mAvatar = avatar;
		mDescription = description;
	}

	/**
	 * The message fills both title and announce, the id also serves as the URL, and a missing
	 * created_time gives 0. Author name and id come from the nested from object, which must exist
	 * or the chained call throws NullPointerException.
	 */
	public SocialAnounceElement(JSONObject jPost, String mAvatar2) {
		mId = jPost.optString(KEY_ID);
		mTitle = jPost.optString(MESSAGE);
		mAnounce = jPost.optString(MESSAGE);
		mUrl = jPost.optString(KEY_ID);
		mPublishedDate = jPost.optLong(CREATED_TIME);
		mAnounce = jPost.optString(MESSAGE);
		mAuthor = jPost.optJSONObject(FROM).optString(NAME);
        mAuthorId = jPost.optJSONObject(FROM).optString(ID);
		mAvatar = mAvatar2;
		mImageUrl = FacebookUtil.extractPicture(jPost);
	}

	/**
	 * Newest first: returns 1 when the other date is later, 0 when equal, and -1 when earlier or
	 * when another is null; for example, this at 100 and another at 200 gives 1. Both dates are
	 * unboxed, so neither may be null.
	 */
	@Override
	public int compareTo(IAnounceElement another) {
		final int dir = 1;
		final int equals = 0;
		final int lower = -1;
		if (another != null
				&& another.getPublicationDate() >= mPublishedDate) {
			return another.getPublicationDate() > mPublishedDate ? dir
					: equals;
		}
		return lower;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public Long getPublicationDate() {
		return mPublishedDate;
	}

	@Override
	public String getMainImageSmall() {
		return mImageUrl;
	}

	@Override
	public String getSourceIcon() {
		return null;
	}

	@Override
	public String getSourceTitle() {
		return mAuthor;
	}

	/**
	 * Only a null announce falls back; an empty one is returned as is.
	 */
	@Override
	public String getAnounce() {
		return (mAnounce == null ? mDescription : mAnounce);
	}

	@Override
	public String getAuthorImage() {
		return mAvatar;
	}

	@Override
	public String getMainImageMedium() {

		return mImageUrl;
	}

	@Override
	public String getMainImageBig() {
		return mImageUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	@Override
	public String getLinkFeedKey() {
		return null;
	}

    private static final String KEY_ID = "id";
    private static final String ID = "id";
    private static final String MESSAGE = "message";
    private static final String URL = "url";
    private static final String FROM = "from";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String CREATED_TIME = "created_time";
    private static final String PICTURE = "picture";
    private static final String PHOTO = "photo";
    private static final String DATA = "data";
    private static final String FIELDS = "fields";

}
