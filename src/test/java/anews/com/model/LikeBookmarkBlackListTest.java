package anews.com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.model.blacklist.BlackListInfo;
import anews.com.model.blacklist.dto.BlackListData;
import anews.com.model.bookmarks.dto.BookmarksListIds;
import anews.com.model.comments.CommentsMetaInfo;
import anews.com.model.likes.LikeInfo;
import anews.com.model.news.dto.PostData;
import anews.com.network.RestApi;

/**
 * What the full-news page does with a post (like, bookmark, hide its source) reaches the server
 * for the signed-in user and shows in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeBookmarkBlackListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    @Test
    public void likeBookmarkAndHiddenSourceReachServer() throws Exception {
        BackendTestSupport.signIn();
        final RestApi api = App.getInstance().getRestApi();
        ArrayList<PostData> top = api.getNewTopByRegion("ru").execute().body();
        DBHelperFactory.getHelper().getPostDataDao().addNewPostsFromTop(top);
        final PostData post = top.get(0);

        final LikeInfo likeInfo = App.getInstance().getModel().getLikeInfo();
        likeInfo.like(post.getId());
        final CommentsMetaInfo metaInfo = App.getInstance().getModel().getCommentsMetaInfo();
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likeInfo.getData() != null;
            }
        });
        metaInfo.getPostsMeta(post.getId());
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return metaInfo.getData() != null;
            }
        });
        assertTrue(metaInfo.getData().isLiked());

        App.getInstance().getModel().getBookmarksInfo().addBookmarks(post);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (BookmarksListIds ids : api.getFavoriteIds().execute().body()) {
                    if (ids.getId() == post.getId()) return true;
                }
                return false;
            }
        });
        assertEquals(1, App.getInstance().getModel().getBookmarksInfo().getPreparedBookmarksCursorAdapter().getItemCount());

        final BlackListInfo blackListInfo = App.getInstance().getModel().getBlackListInfo();
        blackListInfo.addBlackList(post.getFeed());
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (BlackListData data : api.getBlackList().execute().body()) {
                    if (data.getId() == post.getFeed().getId()) return true;
                }
                return false;
            }
        });
        for (PostData shown : DBHelperFactory.getHelper().getPostDataDao().getCachedTopPosts()) {
            assertFalse(shown.getFeedId() == post.getFeed().getId());
        }
    }
}
