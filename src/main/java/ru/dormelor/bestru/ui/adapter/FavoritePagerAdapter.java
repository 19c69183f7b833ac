/*
 * Reuses the announcement pager for favorites but forces the feed item into state 2 before init,
 * notifying the pager only when the state actually changed.
 */
package ru.dormelor.bestru.ui.adapter;

import android.support.v4.app.FragmentActivity;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;

public class FavoritePagerAdapter extends AnnouncePagerAdapter {

	public FavoritePagerAdapter(FragmentActivity context, Category cat, Feed feed, int countVisiblePages, boolean fromPreview) {
		super(context, cat, feed, countVisiblePages, fromPreview);
	}

	@Override
	protected void preinitState(){
		if(mFeedItem.getState() != 2){
			mFeedItem.setState(2);
			this.notifyDataSetChanged();
		}
	}
}
