/*
 * Runs the search screen against a fresh stub server for each test and reads its result tabs.
 * tab() starts the activity with the query as an extra and idles the main looper until a resumed
 * fragment of the wanted tab class sits under the root fragment. It then runs the search once more
 * through the app's model, waits for that search to finish and returns the tab's view. The tests
 * check the button text of a source the user follows, the number of matching posts, and the empty
 * view for a query with no hits.
 */
package anews.com.views.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anews.com.App;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.SourceSyncState;
import anews.com.model.search.FullSearchInfo;
import anews.com.preferences.NotClearablePreferences;
import stubs.server.BackendServer;

/**
 * The search screen lists the stub's sources and posts that match the typed text, a followed source
 * as followed, and the empty text when nothing matches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server object.
     */
    private final BackendServer mServer = new BackendServer();

    /**
     * Declares throws Exception because Java requires every constructor to declare a checked
     * exception that a field initializer may throw.
     */
    public SearchActivityTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        // The server's URL is published as a system property first and Retrofit is set up after
        // it, in that order, so the REST client points at this test's server.
        System.setProperty(BackendServer.URL_PROPERTY, mServer.start());
        ((App) RuntimeEnvironment.getApplication()).initRetrofit();
    }

    @After
    public void tearDown() {
        // the next Application schedules the rate prompt afresh, as on an install
        NotClearablePreferences.getInstance().wipeAllSavedData();
        // The database is cleared so a source subscribed in one test does not show as followed in
        // the next.
        DBHelperFactory.getHelper().clearDB();
        mServer.stop();
        System.clearProperty(BackendServer.URL_PROPERTY);
    }

    private static View tab(String query, Class<? extends Fragment> tabClass) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_text", query);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Fragment root = activity.getSupportFragmentManager().findFragmentByTag(SearchRootFragment.TAG);
        Fragment tab = null;
        // Up to 300 rounds of 20 ms of looper time, at most 6 seconds simulated, until a resumed
        // fragment of the wanted class appears. If none appears, tab stays null and the getView
        // call at the end throws.
        for (int i = 0; i < 300 && tab == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Fragment f : root.getChildFragmentManager().getFragments()) {
                if (tabClass.isInstance(f) && f.isResumed()) {
                    tab = f;
                }
            }
        }
        // the loopback answer can come before the pager adds its tabs, so the search is run again
        FullSearchInfo info = ((App) RuntimeEnvironment.getApplication()).getModel().getFullSearchInfo();
        info.search(query);
        // Waits up to 300 rounds of 10 ms of real time while the search is updating, idling the
        // main looper each round so posted results reach the tab.
        for (int i = 0; i < 300 && info.isUpdating(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return tab.getView();
    }

    @Test
    public void findsMatchingSourceAndPosts() throws Exception {
        // the user already follows the found source (Tram Line News)
        DBHelperFactory.getHelper().getFeedDataDao().subscribeFeeds(Collections.singletonList(FeedData.createEmptyFeed(32)), SourceSyncState.SUBSCRIBED);
        RecyclerView sources = tab("tram", SearchSourcesFragment.class).findViewById(R.id.recycler_view);
        assertEquals(1, sources.getAdapter().getItemCount());
        // Measuring and laying out the list in a 1080 by 1920 box makes it bind view holders;
        // without this, findViewHolderForAdapterPosition returns null.
        sources.measure(0, 0);
        sources.layout(0, 0, 1080, 1920);
        TextView subscribe = sources.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_subscribe);
        assertEquals(subscribe.getContext().getString(R.string.str_unsubscribe), subscribe.getText().toString());
        // The second call builds a new activity for the same query and waits for the posts tab
        // this time.
        RecyclerView posts = tab("tram", SearchPostsFragment.class).findViewById(R.id.recycler_view);
        assertEquals(4, posts.getAdapter().getItemCount());
    }

    @Test
    public void noMatchShowsEmptyText() throws Exception {
        // This query is expected to match no source at all.
        View sources = tab("zzzz", SearchSourcesFragment.class);
        assertEquals(View.VISIBLE, sources.findViewById(R.id.text_view_empty).getVisibility());
        assertEquals(View.GONE, sources.findViewById(R.id.recycler_view).getVisibility());
    }
}
