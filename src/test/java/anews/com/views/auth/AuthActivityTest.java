package anews.com.views.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import anews.com.App;
import anews.com.R;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppUtils;
import anews.com.views.main.MainActivity;
import stubs.server.BackendServer;

/** Sign-in by email and password against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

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

    private AuthActivity signIn(String email, String password) throws InterruptedException {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        activity.findViewById(R.id.button_auth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText(password);
        activity.findViewById(R.id.button_sign_in).performClick();
        for (int i = 0; i < 500 && App.getInstance().getModel().getAuthInfo().isUpdating(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void rightPasswordOpensMainScreen() throws Exception {
        AuthActivity activity = signIn("demo@example.com", "demo1234");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(AppUtils.isAuthorized());
    }

    @Test
    public void wrongPasswordShowsMessage() throws Exception {
        AuthActivity activity = signIn("demo@example.com", "wrong-password");
        assertEquals(activity.getString(R.string.err_entered_incorect_params), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(AppUtils.isAuthorized());
    }
}
