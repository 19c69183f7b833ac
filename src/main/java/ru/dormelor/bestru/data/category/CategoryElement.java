/*
 * Category of the older category table that holds its feeds in a mutable list. Equality and hash
 * follow the key alone, while compareTo follows the mutable position, so two categories at the
 * same position compare as 0 yet stay unequal unless their keys match. getFeedList filters the
 * feeds by enabled state and getDeafultFeedList by their default flag. The transliterated
 * lowercase title is computed once and then cached.
 */
package ru.dormelor.bestru.data.category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.dormelor.bestru.utill.TranslitUtil;

/**
 * A category row of the older category table (utill.DBProvider): type ("type_news",
 * "type_socials"), key, title, icon, feed count, positions, last update, enabled, and its feeds.
 * Identity is the key; categories sort by position.
 */
public class CategoryElement implements ICategoryElement {

	private static final long serialVersionUID = -5517353957282434791L;

	private final String mType;
	private final String mKey;
	private final String mTitle;
	private final String mIcon;
	private final int mCount;
	/**
	 * Changed through setPosition, while mDefaultPosition keeps the value given at construction.
	 */
	private int mPosition;
	private final int mDefaultPosition;
	private long mLastUpdate;
	private boolean mEnabled;
	/**
	 * getFeedsList and getFeedList(null) return this list itself, so adding to what they return
	 * changes the category.
	 */
	private List<FeedElement> mFeedsList = new ArrayList<FeedElement>();
	/**
	 * Cache filled by the first getTransliteTitleLowercase call; it stays null while mTitle is
	 * null.
	 */
	private String mTitleLowerCase;

	public CategoryElement(String type, String key, String title, String icon, int count, int position,
			int defaultPosition, long lastUpdate, boolean enabled) {
		mType = type;
		mKey = key;
		mTitle = title;
		mIcon = icon;
		mCount = count;
		mPosition = position;
		mDefaultPosition = defaultPosition;
		mLastUpdate = lastUpdate;
		mEnabled = enabled;
	}

	@Override
	public int hashCode() {
		// Uses the key only, matching equals; a null key hashes to 0.
		return mKey == null ? 0 : mKey.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CategoryElement)) {
			return false;
		}
		CategoryElement other = (CategoryElement) obj;
		// Two elements that both have null keys are equal.
		return mKey == null ? other.mKey == null : mKey.equals(other.mKey);
	}

	@Override
	public int compareTo(ICategoryElement another) {
		// Ascending by position: positions 2 and 5 give -1. Explicit comparisons avoid the
		// overflow that subtracting large ints could cause.
		return mPosition < another.getPosition() ? -1 : (mPosition == another.getPosition() ? 0 : 1);
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getKey() {
		return mKey;
	}

	@Override
	public String getType() {
		return mType;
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
	public boolean isTop() {
		// Categories of this table are never the top one.
		return false;
	}

	@Override
	public int getPosition() {
		return mPosition;
	}

	@Override
	public int getDefaultPosition() {
		return mDefaultPosition;
	}

	@Override
	public long getLastUpdate() {
		return mLastUpdate;
	}

	@Override
	public List<FeedElement> getFeedsList() {
		return mFeedsList;
	}

	@Override
	public void addFeed(FeedElement feed) {
		mFeedsList.add(feed);
	}

	@Override
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public void setFeedList(List<FeedElement> feedsList) {
		mFeedsList = feedsList;
	}

	@Override
	public String getTransliteTitleLowercase() {
		// Lowercases with Locale.US so the result does not depend on the device locale, then
		// transliterates; because the title is final, this runs at most once.
		if (mTitleLowerCase == null && mTitle != null) {
			mTitleLowerCase = TranslitUtil.translitCyrilicToLatin(mTitle.toLowerCase(Locale.US));
		}
		return mTitleLowerCase;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public void setLastUpdate(long lastUpdate) {
		mLastUpdate = lastUpdate;
	}

	/** The feeds in the given state (all of them for null). */
	@Override
	public List<FeedElement> getFeedList(FeedElement.Enabled enabled) {
		// Null means no filter and returns the live list, not a copy.
		if (enabled == null) {
			return mFeedsList;
		}
		List<FeedElement> list = new ArrayList<FeedElement>();
		for (FeedElement feed : mFeedsList) {
			// The call is made on the requested state, so a feed whose state is null is skipped
			// rather than throwing.
			if (enabled.equals(feed.mEnabled)) {
				list.add(feed);
			}
		}
		return list;
	}

	@Override
	public void setPosition(int position) {
		mPosition = position;
	}

	/** The feeds the catalog turns on by default. */
	@Override
	public List<FeedElement> getDeafultFeedList() {
		// A fresh list on each call, so changes to it do not touch the category.
		List<FeedElement> list = new ArrayList<FeedElement>();
		for (FeedElement feed : mFeedsList) {
			if (feed.defaultEnabled) {
				list.add(feed);
			}
		}
		return list;
	}
}
