/*
 * Loads the stored favorite posts on whatever thread runs it. It hands the open cursor to the
 * shared ILoadFromDBCallback, which then owns it; nothing happens without a callback.
 */
package ru.dormelor.bestru.loader;

import android.support.v4.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.ui.adapter.items.ListItem;

public class FavoritePostsForPagerLoader implements Runnable {

    Map<String, ListItem> mItems = new LinkedHashMap<String, ListItem>();

    private FragmentActivity mContext;
    private PostsForPagerLoader.ILoadFromDBCallback mCallback;

    public FavoritePostsForPagerLoader(FragmentActivity context, PostsForPagerLoader.ILoadFromDBCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void run() {
        if (mCallback != null) {
            PostCursor posts = PostCursor.getFavoritesPosts(mContext);
            mCallback.loadPostsForFeedFromDB(posts);
        }
    }
}
