package anews.com.views.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.preferences.GlobalPreferences;
import anews.com.utils.AppUtils;
import anews.com.views.main.MainActivity;

/** Sign-in by email and password against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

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

    /** Opens the form from the first sign-in screen and sends it. */
    private AuthActivity signIn(String email, String password) throws Exception {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        activity.findViewById(R.id.button_auth).performClick();
        BackendTestSupport.waitFor(() -> activity.findViewById(R.id.edit_text_email) != null);
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText(password);
        activity.findViewById(R.id.button_sign_in).performClick();
        BackendTestSupport.waitFor(() -> !App.getInstance().getModel().getAuthInfo().isUpdating());
        return activity;
    }

    @Test
    public void rightPasswordOpensMainScreen() throws Exception {
        AuthActivity activity = signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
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
