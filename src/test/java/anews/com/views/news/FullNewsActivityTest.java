/*
 * Checks that opening the full-news screen on the second post of the region's top list shows that
 * post first, loads its comment count, and pages back to the first post. The top list comes from
 * the stub backend through the app's REST API and is stored in the database. The activity is then
 * started with a category and an announce id in its intent. It waits first for the pager adapter
 * and then for the opening page's comment count before paging, so every assertion reads pages that
 * have been built.
 */
package anews.com.views.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.SourceType;
import anews.com.preferences.ProfilePreferences;
import anews.com.views.news.adapters.FullNewsPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class FullNewsActivityTest {

    /**
     * The backend is started once for the whole class, and the session is signed out after each
     * test, so no sign-in carries over to the next one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    @Test
    public void tappedLaterPostOpensAndPagesBack() throws Exception {
        ProfilePreferences.getInstance().saveRegion("ru");
        ArrayList<PostData> top = App.getInstance().getRestApi().getNewTopByRegion("ru").execute().body();
        // The posts go into the database before the activity is built, because the intent carries
        // only the announce id and not the posts themselves.
        DBHelperFactory.getHelper().getPostDataDao().addNewPostsFromTop(top);
        // a post that is not the first of its list
        Intent intent = new Intent(App.getInstance(), FullNewsActivity.class)
                .putExtra(FullNewsActivity.EXTRA_CATEGORY_SOURCE_DATA, new CategorySourceData(SourceType.TOP))
                .putExtra(FullNewsActivity.EXTRA_ANNOUNCE_ID, top.get(1).getId());
        // setup() takes the activity through create, start and resume, but the pager's adapter can
        // be attached later, hence the wait that follows.
        ActivityController<FullNewsActivity> controller = Robolectric.buildActivity(FullNewsActivity.class, intent).setup();
        final ViewPager pager = controller.get().findViewById(R.id.view_pager);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        final FullNewsPagerAdapter adapter = (FullNewsPagerAdapter) pager.getAdapter();
        // The current page must hold post 1 of the list, not whatever sits at position 0, which
        // shows the announce id chose the opening page.
        assertEquals(top.get(1).getId(), adapter.getPostDataByPosition(pager.getCurrentItem()).getId());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // the opening page loads its comments as a page paged to does
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // instantiateItem is used here to get the fragment at the current position; its
                // view is null until the page is built, so null is treated as not ready yet.
                View page = ((FullNewsPagerFragment) adapter.instantiateItem(pager, pager.getCurrentItem())).getView();
                return page != null && ((TextView) page.findViewById(R.id.tv_comments_count)).getText().length() > 0;
            }
        });

        // Paging is done without smooth scrolling, so the change is complete once the main looper
        // is idled. Subtracting one is valid because the opening post is index 1 in the list; for
        // example, current item 1 becomes 0.
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top.get(0).getId(), adapter.getPostDataByPosition(pager.getCurrentItem()).getId());
        FullNewsPagerFragment page = (FullNewsPagerFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        // The title shown on the new page must match post 0's title, not only its id in the
        // adapter.
        assertEquals(top.get(0).getTitle(), ((TextView) page.getView().findViewById(R.id.text_view_title)).getText().toString());
    }
}
