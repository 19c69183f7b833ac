/*
 * Represents the fixed top category with a hard-coded key and title; its enabled flag lives in the
 * default SharedPreferences, not in the object. Positions and update time are always 0 and most
 * mutators do nothing, so it mainly carries a feed list. Custom serialization writes the key,
 * title, lowercase title and feed list but leaves mPref null, so isEnabled and setEnabled need an
 * instance built with a Context.
 */
package ru.dormelor.bestru.data.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.dormelor.bestru.loader.Constants;

public class TopCategoryElement implements ICategoryElement, Constants{

	private static final String TOP_ENABLED = "TopEnabled";

	private static final long serialVersionUID = 2716949293919788246L;

	private String mKey;
	private String mTitle;
	private List<FeedElement> mFeedsList = new ArrayList<>();

	/**
	 * Assigned only by the constructor; null after deserialization.
	 */
	SharedPreferences mPref;
	private String mTitleLowerCase;

	public TopCategoryElement(Context c) {
		mPref = PreferenceManager.getDefaultSharedPreferences(c);
		mKey = "ТОП";
		mTitle = "Главное";
		// Locale.US keeps lowercasing independent of the device locale; this value, not a
		// transliteration, is what getTransliteTitleLowercase returns.
		mTitleLowerCase = mTitle.toLowerCase(Locale.US);
	}

	/**
	 * Identity is the key alone; equals accepts only TopCategoryElement instances, so another
	 * category type with the same key is unequal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mKey == null) ? 0 : mKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TopCategoryElement)) {
			return false;
		}
		TopCategoryElement other = (TopCategoryElement) obj;
		if (mKey == null) {
			if (other.mKey != null) {
				return false;
			}
		} else {
			if (!mKey.equals(other.mKey)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int compareTo(ICategoryElement cat2) {
		return 0;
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
		return "type_top100";
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public boolean isTop() {
		return true;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public int getDefaultPosition() {
		return 0;
	}

	@Override
	public long getLastUpdate() {
        return 0;
	}

	/**
	 * A null list is replaced by an empty one, so this never returns null.
	 */
	@Override
	public List<FeedElement> getFeedsList() {
		if(mFeedsList == null){
			mFeedsList = new ArrayList<>();
		}
		return mFeedsList;
	}

	@Override
	public void addFeed(FeedElement feed) {

	}

	/**
	 * True when the preference has never been written.
	 */
	@Override
	public boolean isEnabled() {
		return mPref.getBoolean(TOP_ENABLED, true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		mPref.edit().putBoolean(TOP_ENABLED, enabled).commit();
	}

	@Override
	public void setFeedList(List<FeedElement> feedsList) {

	}

	@Override
	public String getTransliteTitleLowercase() {
		return mTitleLowerCase;
	}

	@Override
	public int getCount() {
		return mFeedsList != null ? mFeedsList.size() : 0;
	}

	@Override
	public void setLastUpdate(long last_update) {

	}

	/**
	 * readObject reads the same four items in this order after checking the leading id.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(serialVersionUID);
		out.writeUTF(mKey);
		out.writeUTF(mTitle);
		out.writeUTF(mTitleLowerCase);
		out.writeObject(mFeedsList);
	}

	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
		long id = in.readLong();
		if (id != serialVersionUID) {
			throw new IOException("id " + id + " does not equal serialVersionUID "
					+ serialVersionUID);
		}
		mKey = in.readUTF();
		mTitle = in.readUTF();
		mTitleLowerCase = in.readUTF();
		mFeedsList = (List<FeedElement>) in.readObject();

	}

	/**
	 * A null status returns the internal list itself; otherwise it returns a new list of feeds
	 * whose mEnabled equals status, so LAST_TRUE selects only LAST_TRUE feeds, not TRUE ones.
	 */
	@Override
	public List<FeedElement> getFeedList(FeedElement.Enabled status){
		List<FeedElement> lstFeeds;
		if(status == null){
			lstFeeds = mFeedsList;
		}else {
			lstFeeds = new ArrayList<>();
			for (int i = 0, sz = mFeedsList.size(); i < sz; i++) {
				if (mFeedsList.get(i).mEnabled.equals(status)) {
					lstFeeds.add(mFeedsList.get(i));
				}
			}
		}
		return lstFeeds;
	}

	@Override
	public void setPosition(int position) {

	}

    @Override
    public List<FeedElement> getDeafultFeedList() {
        return null;
    }
}
