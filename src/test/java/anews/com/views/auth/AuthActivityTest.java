/*
 * Drives the sign-in screen against the stub backend: the email and password form, a new account,
 * and Google sign-in through the account chooser. Most flows click through from the first screen,
 * wait for the form to appear, and then wait for the model or the activity to finish. Preferences
 * are wiped before each test and the session is signed out after it, so no test sees another's
 * sign-in. Success shows up as the main screen starting, the activity finishing and AppUtils
 * reporting an authorised user.
 */
package anews.com.views.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppUtils;
import anews.com.views.main.MainActivity;

/** Sign-in by email and password or Google, and a new account, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /**
     * The stub server starts once and is shared by every test in the class.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendTestSupport.startServer();
    }

    @Before
    public void freshInstall() {
        // This clears saved data left by an earlier test, because the preferences outlive each
        // test's Application.
        GlobalPreferences.getInstance().wipeAllSavedData();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    /** Opens the form from the first sign-in screen and sends it. */
    private AuthActivity signIn(String email, String password) throws Exception {
        // Setting up the activity shows the first screen, and button_auth opens the form.
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        activity.findViewById(R.id.button_auth).performClick();
        // The form shows up after the click rather than within it, so the test polls for the email
        // field.
        BackendTestSupport.waitFor(() -> activity.findViewById(R.id.edit_text_email) != null);
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText(password);
        activity.findViewById(R.id.button_sign_in).performClick();
        // The call is done once the auth model is no longer updating, whether it succeeded or
        // failed.
        BackendTestSupport.waitFor(() -> !App.getInstance().getModel().getAuthInfo().isUpdating());
        return activity;
    }

    /**
     * Returning from the form restores the first screen's transparent toolbar and removes the up
     * arrow.
     */
    @Test
    public void backFromTheFormUnblursTheFirstScreen() throws Exception {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        activity.findViewById(R.id.button_auth).performClick();
        BackendTestSupport.waitFor(() -> activity.findViewById(R.id.edit_text_email) != null);
        activity.onBackPressed();
        // Colour 0 is fully transparent, and the cast assumes the toolbar background is a
        // ColorDrawable.
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        // Masking with DISPLAY_HOME_AS_UP gives 0 only when the up arrow is hidden.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void rightPasswordOpensMainScreen() throws Exception {
        // The stub backend accepts this email and password pair.
        AuthActivity activity = signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(AppUtils.isAuthorized());
    }

    @Test
    public void newAccountKeepsProfileAsSignInDoes() throws Exception {
        // The same form has a new-account mode, which adds a name field and keeps the sign-in
        // button for sending it.
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        activity.findViewById(R.id.button_auth).performClick();
        BackendTestSupport.waitFor(() -> activity.findViewById(R.id.button_new_account) != null);
        activity.findViewById(R.id.button_new_account).performClick();
        BackendTestSupport.waitFor(() -> activity.findViewById(R.id.edit_text_name) != null);
        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Nell");
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText("nell@example.com");
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText("secret12");
        activity.findViewById(R.id.button_sign_in).performClick();
        // The activity finishes once registration completes, so the test waits for that instead of
        // for the model.
        BackendTestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A non-zero profile id shows that the new account's profile was saved, just as a sign-in
        // saves it.
        assertNotEquals(0, ProfilePreferences.getInstance().getId());
    }

    /** The account chooser opens after the permission is granted, while the screen is paused. */
    @Test
    public void googleSignInAfterPermission() throws Exception {
        // A Google-type account is added to the shadow AccountManager so that the chooser has one
        // to return.
        Account account = new Account("gina@example.com", "com.google");
        shadowOf(AccountManager.get(App.getInstance())).addAccount(account);
        // The token is stored ahead of time for the "oauth2:email" scope, so fetching it needs no
        // extra prompt.
        AccountManager.get(App.getInstance()).setAuthToken(account, "oauth2:email", "google-token");
        // The controller is kept so that the activity can be paused and resumed around the
        // permission result.
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        AuthActivity activity = controller.get();
        activity.findViewById(R.id.button_auth).performClick();
        BackendTestSupport.waitFor(() -> activity.findViewById(R.id.button_login_google) != null);
        activity.findViewById(R.id.button_login_google).performClick();
        // The Google button asks for permission first, and this record supplies the request code
        // and permissions to answer with.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Pausing before the grant makes the result arrive while the screen is not resumed, so the
        // chooser can only open on resume.
        controller.pause();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // The activity started for a result after resuming is the account chooser, and it is
        // answered with the added account's name.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        BackendTestSupport.waitFor(() -> activity.isFinishing());
        assertTrue(AppUtils.isAuthorized());
    }

    @Test
    public void wrongPasswordShowsMessage() throws Exception {
        // The form is filled with the demo email and a wrong password.
        AuthActivity activity = signIn("demo@example.com", "wrong-password");
        // A rejected password shows a toast with the incorrect-parameters message, and the user
        // stays on the sign-in screen.
        assertEquals(activity.getString(R.string.err_entered_incorect_params), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(AppUtils.isAuthorized());
    }
}
