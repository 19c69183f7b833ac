package anews.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anews.com.model.categories.dto.CategoriesListData;
import anews.com.model.categories.dto.DefaultCategoriesData;
import retrofit2.Response;
import stubs.server.BackendServer;

/**
 * The anews.backend.url setting sends the app's requests, relative and absolute, to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBackendTest {

    private final BackendServer mServer = new BackendServer();

    public AppBackendTest() throws Exception {
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty(BackendServer.URL_PROPERTY);
    }

    @Test
    public void requestsGoToTheConfiguredBackend() throws Exception {
        System.setProperty(BackendServer.URL_PROPERTY, mServer.start());
        App app = (App) RuntimeEnvironment.getApplication();
        app.initRetrofit();

        Response<CategoriesListData> categories = app.getRestApi().getCategories().execute();
        assertTrue(categories.isSuccessful());
        assertNotNull(categories.body().getCategoryData());
        Response<DefaultCategoriesData> defaults = app.getRestApi().getDefaultCategories().execute();
        assertTrue(defaults.isSuccessful());
        assertNotNull(defaults.body().getDefaultCategoryData());
    }
}
