package ru.dormelor.bestru.data.category;

/**
 * A row of the older category selection grid: a category, or (isFeed) one feed of a category,
 * with its icon, position and its own checked state (starting from the category's or feed's).
 */
public class EditItem implements IEditItem {

	private final ICategoryElement mCategory;
	private final FeedElement mFeed;
	private final String mIcon;
	private final boolean mIsFeed;
	private final int mPosition;
	private boolean mEnabled;

	public EditItem(ICategoryElement category, FeedElement feed, String icon, boolean isFeed, int position) {
		mCategory = category;
		mFeed = feed;
		mIcon = icon;
		mIsFeed = isFeed;
		mPosition = position;
		mEnabled = isFeed ? feed.getEnabled().isEnabled() : category.isEnabled();
	}

	@Override
	public String getTitle() {
		return mIsFeed ? mFeed.getTitle() : mCategory.getTitle();
	}

	@Override
	public String getType() {
		return mCategory.getType();
	}

	@Override
	public boolean isFeed() {
		return mIsFeed;
	}

	@Override
	public int getPosition() {
		return mPosition;
	}

	@Override
	public ICategoryElement getCategory() {
		return mCategory;
	}

	@Override
	public FeedElement getFeed() {
		return mFeed;
	}

	@Override
	public String getIcon() {
		return mIcon;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
