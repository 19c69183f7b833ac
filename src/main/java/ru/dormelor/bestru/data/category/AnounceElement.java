/*
 * Immutable announce (post preview) from the older post table, exposed through IAnounceElement.
 * Only one image url is stored, so every image size returns it. Announces order by publication
 * date with the newest first, which is what sorting a list of them yields.
 */
package ru.dormelor.bestru.data.category;

/**
 * An announce (post preview) of the older post table: id, title, publication date, picture,
 * announce text, source title and icon, the key of its feed and that feed. Newer ones sort first.
 */
public class AnounceElement implements IAnounceElement {

	private static final long serialVersionUID = 7916340186457290432L;

	private final String mId;
	private final String mTitle;
	private final Long mPublicationDate;
	private final String mImageUrl;
	private final String mAnounce;
	private final String mSourceTitle;
	private final String mSourceIcon;
	private final String mLinkFeedKey;
	private final FeedElement mFeed;

	public AnounceElement(String id, String title, Long publicationDate, String imageUrl, String anounce,
			String sourceTitle, String sourceIcon, String linkFeedKey, FeedElement feed) {
		mId = id;
		mTitle = title;
		mPublicationDate = publicationDate;
		mImageUrl = imageUrl;
		mAnounce = anounce;
		mSourceTitle = sourceTitle;
		mSourceIcon = sourceIcon;
		mLinkFeedKey = linkFeedKey;
		mFeed = feed;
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
	public String getLinkFeedKey() {
		return mLinkFeedKey;
	}

	@Override
	public Long getPublicationDate() {
		return mPublicationDate;
	}

	@Override
	public String getSourceIcon() {
		return mSourceIcon;
	}

	@Override
	public String getSourceTitle() {
		return mSourceTitle;
	}

	/**
	 * Small, medium and big all return the single stored url.
	 */
	@Override
	public String getMainImageSmall() {
		return mImageUrl;
	}

	@Override
	public String getMainImageMedium() {
		return mImageUrl;
	}

	@Override
	public String getMainImageBig() {
		return mImageUrl;
	}

	@Override
	public String getAnounce() {
		return mAnounce;
	}

	public FeedElement getFeed() {
		return mFeed;
	}

	/**
	 * Compares the other's date to this one's, reversing the natural order: with this at 100 and
	 * the other at 200 the result is positive, so this one sorts after the newer one. A null date
	 * on either side throws NullPointerException, since Long.compareTo unboxes both values.
	 */
	@Override
	public int compareTo(IAnounceElement another) {
		return another.getPublicationDate().compareTo(mPublicationDate);
	}
}
