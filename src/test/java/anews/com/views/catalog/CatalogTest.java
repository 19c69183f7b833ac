package anews.com.views.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import anews.com.App;
import anews.com.R;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.subscriptions.SubscriptionsInfo;
import anews.com.model.subscriptions.dto.SubscriptionsDataProvider;
import anews.com.views.source.SourceActivity;
import stubs.server.BackendServer;

/**
 * The catalog lists the server's categories; a category's sources come from the server and
 * subscribing one puts it in the user's subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private final BackendServer mServer = new BackendServer();

    public CatalogTest() throws Exception {
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty(BackendServer.URL_PROPERTY);
    }

    static RecyclerView waitForItems(android.app.Activity activity, int recyclerId) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(recyclerId);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return list;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no items");
    }

    @Test
    public void categorySourcesComeFromServerAndSubscribingOneReachesSubscriptions() throws Exception {
        System.setProperty(BackendServer.URL_PROPERTY, mServer.start());
        App app = (App) RuntimeEnvironment.getApplication();
        app.initRetrofit();

        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        RecyclerView categories = waitForItems(catalog, R.id.recycler_view_catalog);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(SourceActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SourceActivity> controller = Robolectric.buildActivity(SourceActivity.class, next).setup();
        RecyclerView sources = waitForItems(controller.get(), R.id.recycler_view_source);
        assertEquals(4, sources.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = sources.findViewHolderForAdapterPosition(0);
        String title = ((android.widget.TextView) row.itemView.findViewById(R.id.text_source_name)).getText().toString();
        row.itemView.findViewById(R.id.btn_subscribe).performClick();

        SubscriptionsInfo subscriptions = app.getModel().getSubscriptionsInfo();
        subscriptions.getUserSubscriptions();
        for (int i = 0; i < 300 && subscriptions.isUpdating(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SubscriptionsDataProvider provider = new SubscriptionsDataProvider(subscriptions.getData());
        boolean found = false;
        for (int g = 0; g < provider.getGroupCount(); g++) {
            for (int c = 0; c < provider.getChildCount(g); c++) {
                CategorySourceData source = provider.getChildItem(g, c).getCategorySourceData();
                found |= title.equals(source.getTitle());
            }
        }
        assertTrue(found);
    }
}
