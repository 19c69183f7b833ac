/*
 * Mutable row of the widget's feed picker, filled through setters; ListTypes tells whether the row
 * is a category header or a feed, and the other fields hold what that row shows. Every field
 * starts null until its setter runs.
 */
package ru.dormelor.bestru.data;

/**
 * A row of the widget's feed picker: a category header or a feed (id, category, title,
 * description, image).
 */
public class FeedForConfiguration {

	public enum ListTypes {
		TypeHeader, TypeFeed
	}

	/**
	 * Null until setListType is called, so a row built without it has no kind.
	 */
	private ListTypes mListType;
	private String mFeedId;
	/**
	 * Boxed, so it stays null when no category was set.
	 */
	private Integer mCategoryId;
	private String mTitle;
	private String mDescription;
	private String mImageUrl;

	public ListTypes getListType() {
		return mListType;
	}

	public void setListType(ListTypes listType) {
		mListType = listType;
	}

	public String getfeedId() {
		return mFeedId;
	}

	public void setfeedId(String feedId) {
		mFeedId = feedId;
	}

	public Integer getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(Integer categoryId) {
		mCategoryId = categoryId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
}
