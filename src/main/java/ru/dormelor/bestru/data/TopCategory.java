/*
 * Category with id -1 in default_region that holds one enabled FEED_TOP feed; with a null context
 * both titles are empty strings.
 */
package ru.dormelor.bestru.data;

import android.content.Context;

import anews.com.R;
import ru.dormelor.bestru.data.Feed.Enabled;

public class TopCategory extends Category {

	private static final long serialVersionUID = 4744207103135419919L;

	public TopCategory(Context context) {
		super(-1, "default_region", 
                context != null ? context.getString(R.string.str_top_title) : "");
		Feed feed = new Feed(getRegion(), getId(), "FEED_TOP", false, context != null ? context.getString(R.string.str_top_title) : "", "", Enabled.TRUE);
		addFeed(feed);
	}

	/**
	 * Reports itself as enabled, whatever its stored state.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
}
