/*
 * Checks the catalog against a stub server started by each test: categories are listed, and a
 * category opens its sources. Subscribing a source puts it into the main feed, and a source's row
 * of posts snaps to whole blocks. Each test sets the server URL as a system property before
 * rebuilding the Retrofit client. waitForItems pumps the main looper until a list has items and
 * then lays it out, so its view holders can be looked up. Preferences and the database are wiped
 * before each test because they outlive the Application.
 */
package anews.com.views.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import anews.com.App;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.views.main.MainActivity;
import anews.com.views.source.SourceActivity;
import anews.com.preferences.NotClearablePreferences;
import stubs.server.BackendServer;

/**
 * The catalog lists the server's categories; a category's sources come from the server and
 * subscribing one puts its posts in the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own server, and tearDown
     * stops it.
     */
    private final BackendServer mServer = new BackendServer();

    /**
     * The constructor declares Exception because a field initializer may throw a checked
     * exception, and Java then requires every constructor to declare it.
     */
    public CatalogTest() throws Exception {
    }

    /** A fresh install: the preferences and the database outlive the test's Application. */
    @Before
    public void freshInstall() {
        GlobalPreferences.getInstance().wipeAllSavedData();
        ProfilePreferences.getInstance().wipeAllSavedData();
        // The database is cleared as well, so that no subscription from an earlier test appears in
        // the feed.
        DBHelperFactory.getHelper().clearDB();
    }

    @After
    public void tearDown() {
        // the next Application schedules the rate prompt afresh, as on an install
        NotClearablePreferences.getInstance().wipeAllSavedData();
        // The server is stopped and its URL property cleared, so the next test starts from a new
        // server.
        mServer.stop();
        System.clearProperty(BackendServer.URL_PROPERTY);
    }

    /**
     * Makes up to 300 tries, each idling the main looper and then sleeping 10 ms, and fails with
     * AssertionError if the list never gets items.
     */
    static RecyclerView waitForItems(android.app.Activity activity, int recyclerId) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(recyclerId);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                // A 1080 by 1920 layout makes the list create view holders, which
                // findViewHolderForAdapterPosition needs.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return list;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no items");
    }

    @Test
    public void categorySourcesComeFromServerAndSubscribingOnePutsItInTheFeed() throws Exception {
        // start() gives the server URL, and initRetrofit comes after it so the client is built
        // against that address.
        System.setProperty(BackendServer.URL_PROPERTY, mServer.start());
        App app = (App) RuntimeEnvironment.getApplication();
        app.initRetrofit();

        ActivityController<CatalogActivity> catalogController = Robolectric.buildActivity(CatalogActivity.class).setup();
        CatalogActivity catalog = catalogController.get();
        RecyclerView categories = waitForItems(catalog, R.id.recycler_view_catalog);
        // Tapping the first category starts SourceActivity, whose intent is reused below.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(SourceActivity.class.getName(), next.getComponent().getClassName());
        // back from the category: the catalog redraws from the categories it holds
        catalogController.pause().resume();
        waitForItems(catalog, R.id.recycler_view_catalog);

        ActivityController<SourceActivity> controller = Robolectric.buildActivity(SourceActivity.class, next).setup();
        RecyclerView sources = waitForItems(controller.get(), R.id.recycler_view_source);
        // The stub serves four sources for this category.
        assertEquals(4, sources.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = sources.findViewHolderForAdapterPosition(0);
        String title = ((TextView) row.itemView.findViewById(R.id.text_source_name)).getText().toString();
        // The title is read before subscribing so that it can be compared with the feed row.
        row.itemView.findViewById(R.id.btn_subscribe).performClick();


        // the feed's first source row (row 0 is the region's top) shows the subscribed source's posts
        GlobalPreferences.getInstance().setCompleteShowedSplash();
        // The region is saved so that the feed has a top row before the source rows.
        ProfilePreferences.getInstance().saveRegion(app.getString(R.string.user_region));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView.ViewHolder feedRow = null;
        // The loop stops once row 1 exists and its horizontal posts list has items, or after 300
        // rounds of 100 ms idle and 30 ms sleep.
        for (int i = 0; i < 300 && (feedRow == null || ((RecyclerView) feedRow.itemView.findViewById(R.id.recycler_view_horizontal)).getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            RecyclerView feed = main.findViewById(R.id.recycler_view_announce_cluster);
            feedRow = feed == null ? null : feed.findViewHolderForAdapterPosition(1);
        }
        assertNotNull(feedRow);
        // Row 1 is the subscribed source's row, and its label is the title from the catalog.
        assertEquals(title, ((TextView) feedRow.itemView.findViewById(R.id.text_view_source)).getText().toString());
    }

    @Test
    public void aSourcesPostsSnapToWholeBlocks() throws Exception {
        System.setProperty(BackendServer.URL_PROPERTY, mServer.start());
        App app = (App) RuntimeEnvironment.getApplication();
        app.initRetrofit();
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        waitForItems(catalog, R.id.recycler_view_catalog).findViewHolderForAdapterPosition(0).itemView.performClick();
        SourceActivity source = Robolectric.buildActivity(SourceActivity.class, shadowOf(catalog).getNextStartedActivity()).setup().get();
        RecyclerView posts = null;
        // The loop keeps re-reading row 0's inner list until it holds more than two posts, enough
        // to scroll past a block.
        for (int i = 0; i < 300 && (posts == null || posts.getAdapter().getItemCount() <= 2); i++) {
            posts = waitForItems(source, R.id.recycler_view_source).findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.recycler_view_sources);
            // the screen loads a row's posts once the list has stood still for a moment
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        posts.measure(0, 0);
        // A width of 1080 sets how many posts make up a block.
        posts.layout(0, 0, 1080, 400);
        int itemWidth = posts.getChildAt(0).getWidth();
        // With posts 360 px wide, blockSize is 1080 / 360 = 3.
        int blockSize = 1080 / itemWidth;

        // a slow scroll a little past the block's first post: the next block's first post takes the start
        posts.scrollBy(itemWidth + itemWidth / 4, 0);
        // A SnapHelper attaches itself as the list's fling listener, which is why it is read from
        // there.
        View snap = ((SnapHelper) posts.getOnFlingListener()).findSnapView(posts.getLayoutManager());
        // The expected snap target is the first post of the next block, at position blockSize,
        // which is 3 in the example.
        assertEquals(blockSize, posts.getChildAdapterPosition(snap));
    }
}
