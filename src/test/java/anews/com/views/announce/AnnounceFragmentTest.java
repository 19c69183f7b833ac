package anews.com.views.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.views.announce.adapters.cursor.AnnounceHorizontalCursorAdapter;
import anews.com.views.main.MainActivity;

/** The feed shows the posts of the user's sources and loads older ones at the end of a row. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    /** A fresh install: the preferences and the database outlive the test's Application. */
    @Before
    public void freshInstall() {
        GlobalPreferences.getInstance().wipeAllSavedData();
        DBHelperFactory.getHelper().clearDB();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** The posts strip of the first subscribed source (row 0 is the region's top). */
    private static RecyclerView sourceStrip(MainActivity activity) {
        RecyclerView feed = activity.findViewById(R.id.recycler_view_announce_cluster);
        RecyclerView.ViewHolder row = feed == null ? null : feed.findViewHolderForAdapterPosition(1);
        return row == null ? null : (RecyclerView) row.itemView.findViewById(R.id.recycler_view_horizontal);
    }

    private static int postsShown(MainActivity activity) {
        RecyclerView strip = sourceStrip(activity);
        return strip == null ? 0 : ((AnnounceHorizontalCursorAdapter) strip.getAdapter()).getPostsSize();
    }

    @Test
    public void feedShowsSourcePostsAndLoadsOlderAtTheEnd() throws Exception {
        BackendTestSupport.signIn();
        GlobalPreferences.getInstance().setCompleteShowedSplash();
        // the region the start screen seeds
        ProfilePreferences.getInstance().saveRegion(App.getInstance().getString(R.string.user_region));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> postsShown(activity) > 0);
        // the stub serves a source's posts ten at a time
        assertEquals(10, postsShown(activity));

        RecyclerView strip = sourceStrip(activity);
        assertNotNull(strip);
        strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
        waitFor(() -> postsShown(activity) > 10);
        assertEquals(20, postsShown(activity));
    }
}
