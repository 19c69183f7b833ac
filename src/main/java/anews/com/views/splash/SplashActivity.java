/*
 * Picks the fragment shown in content_view: a MigrationFragment when the launch intent carries
 * EXTRA_MIGRATION and no tag is selected yet, or when AppUtils.isNeedMigration() makes it the
 * default, and a SplashFragment otherwise. It overrides the AppFragmentActivity hooks
 * getContentFragment, getFragmentContainerId and getDefaultFragmentTag for this. MigrationFragment
 * calls completeMigration to move on to MainActivity. An analytics session is opened in onStart
 * and closed in onStop.
 */
package anews.com.views.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.utils.AppFragmentActivity;
import anews.com.utils.AppUtils;
import anews.com.utils.StaticThemeHelper;
import anews.com.views.auth.AuthActivity;
import anews.com.views.main.MainActivity;

public class SplashActivity extends AppFragmentActivity {

    public static final String OUTSIDE = "outside";
    public static final String AUTHORIZED = "authorized";
    public static final String MIGRATION = "migration";
    public static final String EXTRA_MIGRATION = "extra_migration_push";
    public static final String EXTRA_SESSION_ID = "extra_session_id";
    public static final String RC_IS_BLURRED = "is_blurred";

    public static final int REQUEST_CODE_AUTH = 0xa;
    public static final int REQUEST_CODE_FIRST_START = 0x1e;
    public static final int REQUEST_CODE_MIGRATION = 0x14;

    private boolean isMigrationPushCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag is chosen before super.onCreate, so it is already set when the base onCreate
        // runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A tag that is already selected wins over the push extra.
            if (TextUtils.isEmpty(getSelectedTag())) {
                if (extras.containsKey(EXTRA_MIGRATION)) {
                    mSelectedTag = MigrationFragment.TAG;
                    isMigrationPushCall = true;
                }
            }
        }
        // The theme must be applied before super.onCreate and setContentView so that views inflate
        // with it.
        setTheme(StaticThemeHelper.getSplashTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When other activities already sit below this one in the task, the splash closes at once
        // and the existing screens show instead.
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    protected Fragment getContentFragment(String tag) {
        // Any other tag, including null, yields the regular splash screen.
        if (MigrationFragment.TAG.equals(tag)) {
            return MigrationFragment.newInstance();
        }
        return SplashFragment.newInstance();
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.content_view;
    }

    @Override
    protected String getDefaultFragmentTag() {
        if (AppUtils.isNeedMigration()) {
            return  MigrationFragment.TAG;
        } else {
            return SplashFragment.TAG;
        }
    }

    public void completeMigration() {
        // The result code is REQUEST_CODE_MIGRATION, telling a caller that started this activity
        // for a result that migration has finished.
        setResult(REQUEST_CODE_MIGRATION);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Finishing after the start means pressing Back from the auth screen does not return to the
     * splash.
     */
    public void startAuthActivity() {
        Intent intent = new Intent(this, AuthActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each visible start logs a page view and a launch event; onStop closes the session again.
        Analytics.start(this);
        Analytics.openPage("Splash");
        Analytics.trackEvent(this, "Open application", "Launch", "Open application");
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.stop(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() would keep returning the intent that first created the
        // activity.
        setIntent(intent);
    }

}
