package ru.dormelor.bestru.data;

/**
 * A row of the category selection list: a category, or (isFeed) one feed of a category, with its
 * icon, position and its own checked state (starting from the category's or feed's).
 */
public class EditItem {

	private final Category mCategory;
	private final Feed mFeed;
	private final String mIcon;
	private final boolean mIsFeed;
	private final int mPosition;
	private boolean mEnabled;

	public EditItem(Category category, Feed feed, String icon, boolean isFeed, int position) {
		mCategory = category;
		mFeed = feed;
		mIcon = icon;
		mIsFeed = isFeed;
		mPosition = position;
		mEnabled = isFeed ? feed.getEnabled().isEnabled() : category.isEnabled();
	}

	public Category getCategory() {
		return mCategory;
	}

	public Feed getFeed() {
		return mFeed;
	}

	public String getTitle() {
		return mIsFeed ? mFeed.getTitle() : mCategory.getTitle();
	}

	public String getIcon() {
		return mIcon;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean isFeed() {
		return mIsFeed;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
