/*
 * Opens a source's post list against a stub server and checks paging: the first load fills ten
 * rows, and scrolling past the last row brings ten more. The source is built from a JSON string
 * with Gson and handed over in the intent. waitForCount polls until the adapter reaches a count,
 * idling the main looper each round so network results can reach the list.
 */
package anews.com.views.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anews.com.App;
import anews.com.R;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.FeedData;
import anews.com.preferences.NotClearablePreferences;
import stubs.server.BackendServer;

/**
 * A source's screen shows its newest page of posts and pages to older ones when scrolled to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSourcePostsActivityTest {

    /**
     * One server per test instance; it is started inside the test, and its URL is set there too.
     */
    private final BackendServer mServer = new BackendServer();

    public SingleSourcePostsActivityTest() throws Exception {
    }

    @After
    public void tearDown() {
        // the next Application schedules the rate prompt afresh, as on an install
        NotClearablePreferences.getInstance().wipeAllSavedData();
        mServer.stop();
        System.clearProperty(BackendServer.URL_PROPERTY);
    }

    private static void waitForCount(RecyclerView list, int count) throws InterruptedException {
        // Stops at the first count at or above the target, or after 300 rounds of 10 ms. The
        // caller then asserts the exact number, so both too few and too many rows fail.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pagesToOlderPosts() throws Exception {
        System.setProperty(BackendServer.URL_PROPERTY, mServer.start());
        ((App) RuntimeEnvironment.getApplication()).initRetrofit();
        // Only id, cid and title are given; any other field of the feed is left unset by the JSON.
        FeedData feed = new Gson().fromJson("{\"id\":11,\"cid\":1,\"title\":\"Stadium Daily\"}", FeedData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSourcePostsActivity.class)
                .putExtra("category_source_data", new CategorySourceData(feed));

        SingleSourcePostsActivity activity = Robolectric.buildActivity(SingleSourcePostsActivity.class, intent).setup().get();
        RecyclerView posts = activity.findViewById(R.id.recycler_view_source);
        waitForCount(posts, 10);
        assertEquals(10, posts.getAdapter().getItemCount());

        // Without a measure and layout the list has no size, and the scroll calls that follow
        // would do nothing.
        posts.measure(0, 0);
        posts.layout(0, 0, 1080, 1920);
        posts.scrollToPosition(9);
        // After row 9, the last of ten, is shown, a further 10-pixel scroll gives the list a
        // scroll event at its end, and the list must then reach 20 rows.
        posts.scrollBy(0, 10);
        waitForCount(posts, 20);
        assertEquals(20, posts.getAdapter().getItemCount());
    }
}
