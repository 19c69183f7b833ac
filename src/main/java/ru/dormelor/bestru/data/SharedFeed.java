/*
 * Disabled feed with id feed_shared in category -4 of default_region, using the given title and
 * icon.
 */
package ru.dormelor.bestru.data;

import android.content.Context;

public class SharedFeed extends Feed {

	private static final long serialVersionUID = 5882946126582566313L;

	public SharedFeed(Context context, String title, String img) {
		super("default_region", Integer.valueOf(-4),
                "feed_shared", false,
				title, "", Enabled.FALSE);
		setIcon(img);
	}

}
