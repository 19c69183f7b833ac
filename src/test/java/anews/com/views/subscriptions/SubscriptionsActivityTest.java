/*
 * Sets up a signed-in user with two subscribed categories on a fresh stub server, then works the
 * subscriptions list through its adapter rather than through touch events. A drag of the
 * second-to-last group one step down must reach the server's order, and a swipe must remove that
 * category on the server. After that, a tap on the help card must start the catalog, and once the
 * last category is swiped away and the card closed, the empty view must be visible. await and the
 * loops over serverCategories poll with short sleeps, and most of them idle the main looper so
 * posted results arrive.
 */
package anews.com.views.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import anews.com.App;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.profile.AuthInfo;
import anews.com.model.profile.dto.UserSourceSubscribesData;
import anews.com.model.source.SourceInfo;
import anews.com.network.SimpleModel;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.views.catalog.CatalogActivity;
import anews.com.views.subscriptions.adapter.SubscriptionsAdapter;
import anews.com.preferences.NotClearablePreferences;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import stubs.server.BackendServer;

/**
 * Dragging a category and swiping one away in the subscriptions list reach the server; the help
 * card opens the catalog, and an empty list shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {

    /**
     * One stub server per test instance; its URL is published only inside the test.
     */
    private final BackendServer mServer = new BackendServer();
    private App mApp;

    public SubscriptionsActivityTest() throws Exception {
    }

    /** A fresh install: the preferences and the database outlive the test's Application. */
    @Before
    public void freshInstall() {
        GlobalPreferences.getInstance().wipeAllSavedData();
        DBHelperFactory.getHelper().clearDB();
    }

    @After
    public void tearDown() {
        // the next Application schedules the rate prompt afresh, as on an install
        NotClearablePreferences.getInstance().wipeAllSavedData();
        // the preference singletons outlive the test's Application
        ProfilePreferences.getInstance().wipeAllSavedData();
        mServer.stop();
        System.clearProperty(BackendServer.URL_PROPERTY);
    }

    private static void await(SimpleModel model) throws InterruptedException {
        // Loops while the model is updating or has no data yet, for up to 300 rounds of 10 ms. It
        // returns quietly on timeout, so the assertions after it are what report a failure.
        for (int i = 0; i < 300 && (model.isUpdating() || model.getData() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user's category ids on the server, in their order. */
    private List<Integer> serverCategories() throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Flattens the per-region category lists in the order the map yields its values.
        for (List<UserSourceSubscribesData> region : mApp.getRestApi().getUserSubscribes().execute().body().getRegions().getSources().values()) {
            for (UserSourceSubscribesData category : region) {
                ids.add(category.getId());
            }
        }
        return ids;
    }

    @Test
    public void reorderAndRemoveReachServer() throws Exception {
        System.setProperty(BackendServer.URL_PROPERTY, mServer.start());
        mApp = (App) RuntimeEnvironment.getApplication();
        mApp.initRetrofit();
        ProfilePreferences.getInstance().saveRegion("ru");
        AuthInfo auth = mApp.getModel().getAuthInfo();
        auth.authByPassword("demo@example.com", "demo1234");
        await(auth);
        mApp.getModel().getCategoriesInfo().getCategories();
        await(mApp.getModel().getCategoriesInfo());
        // For categories 1 and 2, the first source of each is marked subscribed and sent, which
        // should leave the user with two categories on the server.
        for (int categoryId : new int[]{1, 2}) {
            SourceInfo sources = mApp.getModel().getSourceInfo();
            sources.getCategorySources(categoryId);
            await(sources);
            sources.getData().get(0).getSourceData().setSubscribed(true);
            mApp.getModel().getSubscriptionsInfo().subscribeSourceCategory(sources.getData().get(0).getSourceData());
        }
        // The subscriptions reach the server asynchronously, so the server is polled for up to 300
        // rounds of 10 ms until both categories appear.
        for (int i = 0; i < 300 && serverCategories().size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, serverCategories().size());

        // Showing the help card puts it in group 0, ahead of the two category groups.
        GlobalPreferences.getInstance().showSubsHelp(); // as after the default categories are applied
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_subscriptions);
        SubscriptionsAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), SubscriptionsAdapter.class);
        for (int i = 0; i < 300 && adapter.getGroupCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The two categories are the last two groups; for example, with three groups first is 1,
        // and the drag moves group 1 to 2.
        int first = adapter.getGroupCount() - 2;
        int firstId = adapter.getProvider().getGroupItem(first).getCategoryData().getId();

        // onMoveGroupItem followed by onGroupDragFinished with true stands in for a completed
        // drag, and the new order is expected on the server afterwards.
        adapter.onMoveGroupItem(first, first + 1);
        adapter.onGroupDragFinished(first, first + 1, true);
        for (int i = 0; i < 300 && serverCategories().get(1) != firstId; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(firstId, (int) serverCategories().get(1));

        // The dragged category now sits at first + 1, so swiping there removes it; performAction
        // and slideAnimationEnd play the two stages the swipe library would run.
        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction swipe = adapter.onSwipeGroupItem(null, first + 1, 4);
        swipe.performAction();
        swipe.slideAnimationEnd();
        for (int i = 0; i < 300 && serverCategories().size() > 1; i++) {
            Thread.sleep(10);
            // Each round advances the main looper by a whole second, in case sending the removal
            // waits on delayed work there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, serverCategories().size());
        // Only the category that was not dragged must remain; for example, if firstId is 1, the
        // remaining id must be 2.
        assertEquals(firstId == 1 ? 2 : 1, (int) serverCategories().get(0));

        // the help card (group 0) links to the catalog; with the last category gone and the card closed, the empty view shows
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The list is laid out first so that holder 0, the help card, exists to be clicked.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view_help_settings).performClick();
        assertEquals(CatalogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The remaining category now sits at first, and swiping it away empties the category
        // groups.
        swipe = adapter.onSwipeGroupItem(null, first, 4);
        swipe.performAction();
        swipe.slideAnimationEnd();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view_help_close).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
