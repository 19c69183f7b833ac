package anews.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import anews.com.model.profile.AuthInfo;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppUtils;
import stubs.server.BackendServer;

/**
 * Starts stubs/server once for a test class and points the app at it; waits for the models'
 * results, which come on the main looper.
 */
public final class BackendTestSupport {
    private static BackendServer sServer;

    private BackendTestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (sServer != null) {
            sServer.stop();
        }
        sServer = new BackendServer();
        sServer.start();
        System.setProperty(BackendServer.URL_PROPERTY, sServer.getBaseUrl());
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The preferences outlive the test's Application, so a test that signs in clears them after.
     */
    public static void signOut() {
        ProfilePreferences.getInstance().wipeAllSavedData();
    }

    /**
     * Signs in as the server's seed user, as the sign-in screen does.
     */
    public static void signIn() throws Exception {
        final AuthInfo authInfo = App.getInstance().getModel().getAuthInfo();
        authInfo.authByPassword("demo@example.com", "demo1234");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !authInfo.isUpdating() && AppUtils.isAuthorized();
            }
        });
    }
}
