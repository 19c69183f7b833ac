/*
 * Callback contract notified when the user clicks a feed.
 */
package ru.dormelor.bestru.ui;

import ru.dormelor.bestru.data.Feed;

public interface JumpListener {
    public void onFeedClickListener(Feed feed);
}
