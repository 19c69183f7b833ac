/*
 * Loads the stored announces of one feed on whatever thread runs it and passes the cursor to the
 * callback. The cursor is not closed here. ILoadFromDBCallback is also the callback type of
 * FavoritePostsForPagerLoader, so both loaders feed the same consumer.
 */
package ru.dormelor.bestru.loader;

import android.support.v4.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.logger.LB;
import ru.dormelor.bestru.ui.adapter.items.FeedItem;
import ru.dormelor.bestru.ui.adapter.items.ListItem;

public class PostsForPagerLoader implements Runnable {

    Map<String, ListItem> mItems = new LinkedHashMap<String, ListItem>();
    private FeedItem mFeedItem;

    private FragmentActivity mContext;
    private ILoadFromDBCallback mCallback;

    public PostsForPagerLoader(FragmentActivity context, FeedItem feedItem, ILoadFromDBCallback callback) {
        mContext = context;
        mFeedItem = feedItem;
        mCallback = callback;
    }

    @Override
    public void run() {
        if (mCallback != null) {
            // The timing ends after the callback returns, so the logged span covers the query plus
            // the callback's handling of the cursor.
            L log = new L(new LB());
            log.start("PostCursor.getPostsAnnounces");
            PostCursor posts = PostCursor.getPostsAnnounces(mContext, mFeedItem.getFeed());
            mCallback.loadPostsForFeedFromDB(posts);
            log.end("PostCursor.getPostsAnnounces");
        }
    }


    /**
     * Receives a cursor that is still open; the implementer is left to close it.
     */
    public interface ILoadFromDBCallback {
        void loadPostsForFeedFromDB(PostCursor postCursor);
    }
}
