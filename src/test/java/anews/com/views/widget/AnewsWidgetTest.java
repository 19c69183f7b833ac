/*
 * Robolectric tests of the home-screen widget against a backend that BackendTestSupport starts
 * once for the class. The main test loads the default categories, picks a source in the configure
 * activity, and has the remote-views factory build the first row on a separate thread. It then
 * checks that row against the posts the server returns for the same feed, and that a tap on it
 * starts MainActivity with that post's id. The other two tests cover the configure screen with no
 * subscriptions, and the same screen after categories arrive while it is paused. Saved profile
 * data is wiped after each test.
 */
package anews.com.views.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.categories.CategoriesInfo;
import anews.com.model.news.dto.PostData;
import anews.com.views.main.MainActivity;
import anews.com.preferences.ProfilePreferences;

@RunWith(RobolectricTestRunner.class)
public class AnewsWidgetTest {

    /**
     * Started once for all tests in the class, since every test reaches the backend through the
     * app or the configure screen.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void wipe() {
        // Tests share the ProfilePreferences singleton, so the region and other data a test saves
        // are dropped here before the next test runs.
        ProfilePreferences.getInstance().wipeAllSavedData();
    }

    /**
     * Opens the configure activity for one widget id, with the id passed as the extra the activity
     * reads. It waits until the source list has at least one row; with no subscriptions that is
     * the single top row. It then lays the list out by hand, so that its view holders exist for
     * the callers.
     */
    private static ActivityController<AnewsWidgetConfigureActivity> configure(int appWidgetId) throws Exception {
        ActivityController<AnewsWidgetConfigureActivity> controller = Robolectric.buildActivity(
                AnewsWidgetConfigureActivity.class,
                new Intent(App.getInstance(), AnewsWidgetConfigureActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)).setup();
        final RecyclerView list = controller.get().findViewById(R.id.recycler_view_sources);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // Without this measure and layout no rows are bound, and findViewHolderForAdapterPosition
        // gives null; the 4000-pixel height binds rows well past a phone screen.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return controller;
    }

    @Test
    public void configuredWidgetServesItsSourcesPostsFromTheServer() throws Exception {
        App app = App.getInstance();
        // Retrofit is set up before the model makes requests, and the region chooses which default
        // categories the server sends.
        app.initRetrofit();
        ProfilePreferences.getInstance().saveRegion("ru");
        final CategoriesInfo categories = app.getModel().getCategoriesInfo();
        // Loads asynchronously; the wait below polls until the data lands.
        categories.getFirstCategories();
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return categories.getData() != null;
            }
        });
        // The shadow manager registers a widget for the provider, inflates widget_main as its host
        // view and returns the new id.
        int appWidgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AnewsWidgetProvider.class, R.layout.widget_main);

        // the first source row after the top one: a feed of the default categories
        ActivityController<AnewsWidgetConfigureActivity> controller = configure(appWidgetId);
        RecyclerView list = controller.get().findViewById(R.id.recycler_view_sources);
        // Row 0 is the top row, so the search starts at 1 and stops at the first bound holder of a
        // subscribed source.
        int row = 1;
        while (!(list.findViewHolderForAdapterPosition(row) instanceof anews.com.views.widget.adapter.WidgetSubscribesItemVH)) row++;
        String sourceTitle = ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.text_view)).getText().toString();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Choosing a source finishes configuration with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());

        // the widget's update button
        app.sendBroadcast(new Intent(app, AnewsWidgetProvider.class).setAction(AnewsWidgetProvider.ACTION_START_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        // the host asks the factory on a binder thread
        final AnewsRemoteViewsFactory factory = new AnewsRemoteViewsFactory(app,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        // Written on the helper thread and read on the test thread.
        final AtomicReference<RemoteViews> first = new AtomicReference<>();
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll runs the factory on a fresh thread and drains the main looper every 20
                // ms while it lives. Work that the thread posts to the main thread therefore runs;
                // a plain join would leave that work queued.
                Thread binder = new Thread(() -> {
                    factory.onDataSetChanged();
                    first.set(factory.getViewAt(0));
                });
                binder.start();
                while (binder.isAlive()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    binder.join(20);
                }
                // as a host does after each data change, until the count broadcast shows the arrows
                return first.get() != null && shadowOf(AppWidgetManager.getInstance(app)).getViewFor(appWidgetId)
                        .findViewById(R.id.text_view_next).getVisibility() == View.VISIBLE;
            }
        });

        // The id saved for this widget by the configure screen; the same feed is fetched
        // synchronously to get the expected titles and ids.
        int feedId = anews.com.preferences.WidgetPreferences.getInstance().getWidgetSourceId(appWidgetId);
        List<String> serverTitles = new ArrayList<>();
        List<Integer> serverIds = new ArrayList<>();
        for (PostData post : app.getRestApi().getPostsByFeedId(feedId).execute().body()) {
            serverTitles.add(post.getTitle());
            serverIds.add(post.getId());
        }
        // the host puts the row into the widget's list, where the arrows show once it has posts
        final View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(appWidgetId);
        // Marks the row as a collection item and gives the flipper an adapter serving it. A click
        // on the row then combines its fill-in intent with the flipper's intent template, as on a
        // real host.
        first.get().addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        AdapterViewFlipper flipper = widget.findViewById(R.id.view_flipper);
        final View item = first.get().apply(app, flipper);
        flipper.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, android.view.ViewGroup parent) { return item; }
        });
        String title = ((TextView) item.findViewById(R.id.text_view_title)).getText().toString();
        // The title is the failure message, so a mismatch shows which title the widget got.
        assertTrue(title, serverTitles.contains(title));
        // The check is endsWith because the source label may carry text before the title picked in
        // the configure screen.
        assertTrue(((TextView) item.findViewById(R.id.text_view_source)).getText().toString().endsWith(sourceTitle));

        // a tap on the row opens that post
        item.findViewById(R.id.image_view).performClick();
        // Runs the queued click dispatch so the started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The expected id is the one paired with the shown title; with repeated titles indexOf
        // takes the first. An intent without the extra gives 0.
        assertEquals((int) serverIds.get(serverTitles.indexOf(title)), opened.getIntExtra("announce_id", 0));
    }

    @Test
    public void withoutSubscriptionsTheConfigureScreenOffersTheApp() throws Exception {
        int appWidgetId = shadowOf(AppWidgetManager.getInstance(App.getInstance()))
                .createWidget(AnewsWidgetProvider.class, R.layout.widget_main);
        AnewsWidgetConfigureActivity activity = configure(appWidgetId).get();

        // With nothing subscribed only the top row is listed, and the no-sources view is shown.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_sources)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_no_sources).getVisibility());
    }

    @Test
    public void sourcesAddedInTheAppHideTheNoSourcesView() throws Exception {
        App app = App.getInstance();
        ActivityController<AnewsWidgetConfigureActivity> controller = configure(shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(AnewsWidgetProvider.class, R.layout.widget_main));
        // the user opens the app, gets the default categories and comes back
        controller.pause();
        app.initRetrofit();
        ProfilePreferences.getInstance().saveRegion("ru");
        final CategoriesInfo categories = app.getModel().getCategoriesInfo();
        categories.getFirstCategories();
        BackendTestSupport.waitFor(() -> categories.getData() != null);
        controller.resume();
        final RecyclerView list = controller.get().findViewById(R.id.recycler_view_sources);
        BackendTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(View.GONE, controller.get().findViewById(R.id.view_no_sources).getVisibility());
    }
}
