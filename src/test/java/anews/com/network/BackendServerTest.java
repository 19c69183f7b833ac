package anews.com.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import anews.com.App;
import anews.com.model.news.dto.PostData;
import anews.com.model.profile.dto.UserProfileData;
import retrofit2.Response;
import stubs.server.BackendServer;

/** The backend rules the app's jobs rest on, through the app's own RestApi against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    private final BackendServer mServer = new BackendServer();
    private RestApi mApi;

    public BackendServerTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(BackendServer.URL_PROPERTY, mServer.start());
        App app = (App) RuntimeEnvironment.getApplication();
        app.initRetrofit();
        mApi = app.getRestApi();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty(BackendServer.URL_PROPERTY);
    }

    @Test
    public void pageWithMaxIdHasOnlyOlderPosts() throws Exception {
        ArrayList<PostData> first = mApi.getPostsByFeedId(11).execute().body();
        int maxId = first.get(first.size() - 1).getId();

        ArrayList<PostData> older = mApi.getOldPostsByFeedId(11, maxId).execute().body();

        assertFalse(older.isEmpty());
        for (PostData post : older) {
            assertTrue(post.getId() < maxId);
        }
    }

    @Test
    public void loginWithWrongPasswordIsUnauthorized() throws Exception {
        Response<UserProfileData> response = mApi.login("demo@example.com", "wrong").execute();

        assertEquals(ModelError.Unauthorized, ErrorUtils.parseError(response).getModelError());
    }

    @Test
    public void bookmarkOfOneUserIsNotSeenByAnother() throws Exception {
        assertTrue(mApi.register("Alice", "alice@example.com", "secret1").execute().isSuccessful());
        assertTrue(mApi.addFavorite(1100).execute().isSuccessful());
        assertEquals(1, mApi.getFavoriteIds().execute().body().size());

        assertTrue(mApi.register("Bob", "bob@example.com", "secret2").execute().isSuccessful());

        assertEquals(0, mApi.getFavoriteIds().execute().body().size());
    }
}
