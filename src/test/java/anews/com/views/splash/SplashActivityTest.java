package anews.com.views.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anews.com.App;
import anews.com.model.profile.AuthInfo;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.views.auth.AuthActivity;
import anews.com.views.main.MainActivity;
import stubs.server.BackendServer;

/** The start screen sends a new user to sign-in and a signed-in user to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static BackendServer sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = new BackendServer();
        System.setProperty(BackendServer.URL_PROPERTY, sServer.start());
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** A fresh install: the preference singletons outlive the Application between tests. */
    @Before
    public void freshInstall() {
        GlobalPreferences.getInstance().wipeAllSavedData();
        ProfilePreferences.getInstance().wipeAllSavedData();
    }

    static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void newUserGoesToSignIn() throws Exception {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(AuthActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesToMainScreen() throws Exception {
        AuthInfo authInfo = App.getInstance().getModel().getAuthInfo();
        authInfo.authByPassword("demo@example.com", "demo1234");
        for (int i = 0; i < 500 && authInfo.isUpdating(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        GlobalPreferences.getInstance().setCompleteShowedSplash();

        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
