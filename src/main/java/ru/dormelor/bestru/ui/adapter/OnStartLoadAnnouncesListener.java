/*
 * A callback given a category, a feed and a position when a load starts.
 */
package ru.dormelor.bestru.ui.adapter;

import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;

public interface OnStartLoadAnnouncesListener {
   public void onStartLoad(ICategoryElement category, FeedElement feed, int position);
}
