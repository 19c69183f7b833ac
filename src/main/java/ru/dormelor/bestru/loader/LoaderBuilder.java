/*
 * Chooses the PortionLoader subclass for a feed and applies the newPost flag before returning it.
 */
package ru.dormelor.bestru.loader;

import android.content.Context;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.data.exceptions.CategoryNotFoundException;

public class LoaderBuilder {
	public static PortionLoader build(Context context, Feed feed, boolean newPost) throws CategoryNotFoundException{
		
		PortionLoader loader = null;
		
		int categoryId = feed.getCategoryId();
		// -5 selects RSS, -1 the top announces, and -3 favorites. -2 picks a social network by
		// feed id ("facebook", "twitter" or "vk-oauth"), and any other id falls back to the
		// announce loader.
		switch (categoryId) {
		case -5:
			loader = new RssLoader(context, feed);
			break;
		case -1:
			loader = new TopAnnounceLoader(context, feed);
			break;
		case -3:
			loader = new FavoriteLoader(context, feed);
			break;
        case -2:
            // A -2 feed whose id matches none of the three leaves loader null when setNewPost is
            // called.
            if(feed.getId().equals("facebook")){
                loader = new FacebookLoader(context, feed);
            }else {if(feed.getId().equals("twitter")){
                loader = new TwitterLoader(context, feed);
            } else {if(feed.getId().equals("vk-oauth")){
                loader = new VkontakteLoader(context, feed);
            }}}
            break;
		default:
            loader = new AnnounceLoader(context, feed);
		}
		loader.setNewPost(newPost);
		return loader;
	}

	/**
	 * The loader of a category and feed of the older model: the top loader for the top category,
	 * the announce loader otherwise.
	 */
	public static PortionLoader build(Context context, ICategoryElement category, FeedElement feed, boolean newPost, boolean fromFullNews) {
		PortionLoader loader = category.isTop()
				? new TopAnounceLoader(context, category)
				: new AnounceLoader(context, category, feed, fromFullNews);
		loader.setNewPost(newPost);
		return loader;
	}
}
