/*
 * Checks signing out from the main screen's drawer menu with a signed-in user and the stub
 * backend. The last menu item is the sign-out entry. Clicking it opens a confirmation dialog
 * fragment, and confirming it starts the sign-in screen and leaves the user signed out.
 * Preferences are wiped before the test and the session is signed out after it.
 */
package anews.com.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.preferences.GlobalPreferences;
import anews.com.utils.AppUtils;
import anews.com.views.auth.AuthActivity;

/** Signing out from the drawer menu asks first, then returns to sign-in with no session left. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // One stub server serves the whole class.
        BackendTestSupport.startServer();
    }

    @Before
    public void freshInstall() {
        // The saved data is wiped so that nothing left by another test changes what the main
        // screen shows.
        GlobalPreferences.getInstance().wipeAllSavedData();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    @Test
    public void signOutFromDrawerMenu() throws Exception {
        BackendTestSupport.signIn();
        // The splash flag is set so that the main screen opens straight away.
        GlobalPreferences.getInstance().setCompleteShowedSplash();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        RecyclerView menu = activity.findViewById(R.id.recycler_nav_menu);
        // The sign-out entry is expected to be the last item in the menu.
        RecyclerView.ViewHolder last = menu.findViewHolderForAdapterPosition(menu.getAdapter().getItemCount() - 1);
        assertEquals(activity.getString(R.string.sign_out), ((TextView) last.itemView).getText().toString());
        last.itemView.performClick();
        // The dialog is added after the click rather than within it, so the test polls for its
        // tag.
        BackendTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("LogOutDialogFragment") != null);
        activity.getSupportFragmentManager().findFragmentByTag("LogOutDialogFragment").getView()
                .findViewById(R.id.text_view_positive).performClick();

        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppUtils.isAuthorized());
    }
}
