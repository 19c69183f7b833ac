/*
 * Contract for a news category that owns a list of FeedElement objects and exposes its title, key,
 * type, icon, enabled and top flags, positions and update time. getFeedList filters the feeds by
 * an Enabled state, and categories are serializable and comparable for sorting.
 */
package ru.dormelor.bestru.data.category;

import java.io.Serializable;
import java.util.List;

public interface ICategoryElement extends Serializable, Comparable<ICategoryElement> {
	
	public String getTitle();

	public String getKey();
	
	public String getType();

	public String getIcon();
	
	public boolean isEnabled();

	public boolean isTop();
	
	public int getPosition();

	public int getDefaultPosition();

	public long getLastUpdate();

	public List<FeedElement> getFeedsList();

	public void addFeed(FeedElement feed);

	public void setEnabled(boolean enabled);

	public void setFeedList(List<FeedElement> feedsList);

	public String getTransliteTitleLowercase();
	
	public int getCount();

    public void setLastUpdate(long last_update);

	public List<FeedElement> getFeedList(FeedElement.Enabled enabled);

	public void setPosition(int position);

	public List<FeedElement> getDeafultFeedList();
}
