package anews.com.model.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.network.SimpleModel;
import okhttp3.Request;
import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    /** Waits for the model's answer: its data, or the error it reported. */
    private static Object answer(final SimpleModel<Boolean, Void> model, Runnable request) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        request.run();
        ModelBase.Listener listener = new ModelBase.Listener<Boolean, Void>() {
            @Override
            public void onStateChanged(ModelData<Boolean, Void> data) {
                if (!model.isUpdating()) answer.set(data.getData());
            }

            @Override
            public void onError(ModelError e) {
                answer.set(e);
            }
        };
        model.addListener(listener);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.get() != null;
            }
        });
        model.removeListener(listener, false);
        return answer.get();
    }

    @Test
    public void nameChangeReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        App.getInstance().initRetrofit();
        // an account of its own: the server is shared by the test classes
        assertTrue(App.getInstance().getRestApi().register("Ann", "ann@example.com", "secret1").execute().isSuccessful());
        final ChangeUserNameInfo info = App.getInstance().getModel().getChangeUserNameInfo();

        assertEquals(Boolean.TRUE, answer(info, () -> info.changeUserName("Neo", "Reader")));
        String profile = App.getInstance().getRetrofit().callFactory().newCall(new Request.Builder()
                .url(System.getProperty(BackendServer.URL_PROPERTY) + "api/v3/profile/").build())
                .execute().body().string();
        assertTrue(profile, profile.contains("\"first_name\":\"Neo\""));

        assertEquals(ModelError.BadRequest, answer(info, () -> info.changeUserName("", "Reader")));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        App.getInstance().initRetrofit();
        BackendTestSupport.signIn();
        final ChangeUserPasswordInfo info = App.getInstance().getModel().getChangeUserPasswordInfo();

        assertEquals(ModelError.InvalidOldPassword, answer(info, () -> info.changeUserPassword("wrong", "newpass1")));
    }
}
