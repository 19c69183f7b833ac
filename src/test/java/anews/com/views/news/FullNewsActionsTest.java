/*
 * Checks a like, a bookmark and a hidden source made from the full news screen. It fetches the
 * region's top posts from the API, stores them in the database, and opens the first one. The like
 * and bookmark buttons are pressed, then the server is polled until it reports both and the
 * bookmarks adapter shows one item. Hiding the post's feed is then confirmed, and the feed must be
 * gone from the stored top posts, present in the server blacklist, and missing from the pager.
 */
package anews.com.views.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.blacklist.dto.BlackListData;
import anews.com.model.bookmarks.dto.BookmarksListIds;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.SourceType;
import anews.com.network.RestApi;
import anews.com.views.news.adapters.FullNewsPagerAdapter;

/**
 * A like, a bookmark and a hidden source, given on a post of the full news, reach the server for
 * the signed-in user and show in the app (the hidden source leaves the top row too).
 */
@RunWith(RobolectricTestRunner.class)
public class FullNewsActionsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub server is started once for the class.
        BackendTestSupport.startServer();
    }

    @After
    public void signOut() {
        // Signing out after the test keeps later tests from seeing this user's session.
        BackendTestSupport.signOut();
    }

    @Test
    public void likeBookmarkAndHiddenSourceReachServer() throws Exception {
        BackendTestSupport.signIn();
        final RestApi api = App.getInstance().getRestApi();
        // execute() runs the call synchronously, so the top posts are ready before they are
        // stored.
        ArrayList<PostData> top = api.getNewTopByRegion("ru").execute().body();
        // The posts are stored as the top list, so the screen can find the requested post in the
        // database.
        DBHelperFactory.getHelper().getPostDataDao().addNewPostsFromTop(top);
        // The TOP source type and the first post's id pick the list and the page to open.
        FullNewsActivity activity = Robolectric.buildActivity(FullNewsActivity.class, new Intent(App.getInstance(), FullNewsActivity.class)
                .putExtra(FullNewsActivity.EXTRA_CATEGORY_SOURCE_DATA, new CategorySourceData(SourceType.TOP))
                .putExtra(FullNewsActivity.EXTRA_ANNOUNCE_ID, top.get(0).getId())).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // The main looper is idled so the pager's fragments are attached before the test looks up
        // the current page.
        shadowOf(Looper.getMainLooper()).idle();
        final PostData post = top.get(0);
        // instantiateItem is used to get the fragment for the current page, which holds the
        // buttons.
        FullNewsPagerFragment page = (FullNewsPagerFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());

        page.getView().findViewById(R.id.btn_like).performClick();
        page.getView().findViewById(R.id.btn_bookmark).performClick();
        // The actions reach the server asynchronously, so the test polls until the favourites
        // include the post and its metadata reports a like.
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean bookmarked = false;
                for (BookmarksListIds ids : api.getFavoriteIds().execute().body()) {
                    // |= keeps the flag true once any returned id matches the post.
                    bookmarked |= ids.getId() == post.getId();
                }
                return bookmarked && api.getPostsMeta(post.getId()).execute().body().isLiked();
            }
        });
        // Exactly one bookmark is expected, because each test starts with no bookmarks for the
        // signed-in user.
        assertEquals(1, App.getInstance().getModel().getBookmarksInfo().getPreparedBookmarksCursorAdapter().getItemCount());

        // Hiding the feed asks for confirmation first, and the latest dialog's positive button
        // confirms it.
        activity.addFeedToBlackList();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the region's top row (and the widget's top) leaves the hidden feed out at once
        shadowOf(Looper.getMainLooper()).idle();
        // Each row left in the widget's top cursor must belong to a different feed from the hidden
        // post's feed.
        Cursor topRow = DBHelperFactory.getHelper().getTopPostsIdsDao().getCursorForWidget(0);
        for (topRow.moveToFirst(); !topRow.isAfterLast(); topRow.moveToNext()) {
            assertTrue(topRow.getInt(topRow.getColumnIndexOrThrow(PostData.DB_COLUMN_POST_FEED_ID)) != post.getFeedId());
        }
        // The cursor is closed by hand because it is not opened in a try-with-resources block.
        topRow.close();
        // The blacklist reaches the server asynchronously, so the test polls until it lists the
        // post's feed.
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (BlackListData data : api.getBlackList().execute().body()) {
                    if (data.getId() == post.getFeedId()) return true;
                }
                return false;
            }
        });
        // The pager's list may be rebuilt after the feed is hidden, so the test waits until it has
        // posts again.
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() > 0;
            }
        });
        FullNewsPagerAdapter adapter = (FullNewsPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            PostData shown = adapter.getPostDataByPosition(i);
            // A null entry is accepted, but any post that is shown must come from a different
            // feed.
            assertTrue(shown == null || shown.getFeedId() != post.getFeedId());
        }
    }
}
