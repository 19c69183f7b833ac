/*
 * Starts the splash screen and reads which activity it launches next. Each test begins from wiped
 * global preferences. One leaves the user signed out and expects the sign-in screen; the other
 * signs in, marks the splash as shown and expects the main screen.
 */
package anews.com.views.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anews.com.BackendTestSupport;
import anews.com.preferences.GlobalPreferences;
import anews.com.views.auth.AuthActivity;
import anews.com.views.main.MainActivity;

/** The start screen sends a new user to sign-in and a signed-in user to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendTestSupport.startServer();
    }

    @Before
    public void freshInstall() {
        GlobalPreferences.getInstance().wipeAllSavedData();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    private static String nextScreen(final SplashActivity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // A lambda may capture only effectively final locals, so the next started intent is stored
        // in a one-element array. The wait repeats until an intent has been started, since the
        // splash may start its next screen only after some delay.
        BackendTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void newUserGoesToSignIn() throws Exception {
        assertEquals(AuthActivity.class.getName(), nextScreen(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test
    public void signedInUserGoesToMainScreen() throws Exception {
        BackendTestSupport.signIn();
        GlobalPreferences.getInstance().setCompleteShowedSplash();
        assertEquals(MainActivity.class.getName(), nextScreen(Robolectric.setupActivity(SplashActivity.class)));
    }
}
