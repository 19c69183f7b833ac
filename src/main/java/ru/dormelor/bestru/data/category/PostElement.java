/*
 * Holds one regular news post built entirely through its public constructor, which copies the
 * given values and parses tags from a JSON array string into mTags. It carries the feed and
 * category the post belongs to, and the getters return the stored values unchanged; getAuthorImage
 * is always null for this type.
 */
package ru.dormelor.bestru.data.category;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class PostElement implements IPostElement {

	public static final String KEY_ID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_LINK = "link";
	public static final String KEY_PUBLICATION_DATE = "pubDate";
	public static final String KEY_TAGS = "tags";
	public static final String KEY_FULLTEXT = "full-text";

	private static final long serialVersionUID = 1L;

	private String mTitle;
	private  String mLink;
	private  String mUrl;
	private  Long mPublishedDate;
	private  String mFullText;
	private  String mId;
	private  String mSourceTitle;
	private  String mSourceIcon;
	private  FeedElement mFeed;

	private String mLinkFeedKey;
	private ICategoryElement mCategory;


	private  String mImageUrl;

	private  String mAnnounce;

	/**
	 * Created with the instance and filled only by the constructor; getTags returns this same list
	 * rather than a copy, so changes made by callers show up in the post.
	 */
	private final LinkedList<String> mTags = new LinkedList<String>();

	private int mPosition;

	/**
	 * Private, so outside this class the public constructor is the only way to build an instance.
	 */
	private PostElement(){

	}
	public PostElement(String id, String title, String fullText, Long dataPublication,
					   String url, String link, String tagsString, String sourceTitle,
					   String sourceIcon, String anounce, String imgUrl,
					   ICategoryElement category, FeedElement feed, String linkFeedKey,
					   int position) {
		mId = id;
		mFeed = feed;
		mLinkFeedKey = linkFeedKey;
		mCategory = category;
		mTitle = title;
		mPublishedDate = dataPublication;
		mUrl = url;
		mFullText = fullText;
		mLink = link;
		mSourceTitle = sourceTitle;
		mSourceIcon = sourceIcon;
		mImageUrl = imgUrl;
		mAnnounce = anounce;
		mPosition = position;

		// A null tagsString leaves mTags empty. Otherwise the string is read as a JSON array, so
		// ["sport","news"] adds two tags in that order; a JSONException is caught and printed, so
		// bad tag data never makes the constructor fail.
		try {
			if ( tagsString!=null) {
				final JSONArray jTags = new JSONArray(tagsString);
				if (jTags.length() > 0) {
					for (int i = 0; i < jTags.length(); i++) {
						String tag = jTags.getString(i);
						mTags.add(tag);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public LinkedList<String> getTags() {
		return mTags;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getFullText() {
		return mFullText;
	}

	@Override
	public String getLink() {
		return mLink;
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
	public String getImageUrl() {	
		return mImageUrl;
	}

	@Override
	public String getSourceTitle() {
		return mSourceTitle;
	}

	@Override
	public String getAuthorImage() {
		return null;
	}

	@Override
	public String getSourceIcon() {
		return mSourceIcon;
	}


	@Override
	public String getAnnounce() {
		return mAnnounce;
	}

	@Override
	public FeedElement getFeed() {
		return mFeed;
	}

	@Override
	public ICategoryElement getCategory() {
		return mCategory;
	}

	@Override
	public String getLinkFeedKey() {
		return mLinkFeedKey;
	}

	@Override
	public int getPosition() {
		return mPosition;
	}

}
