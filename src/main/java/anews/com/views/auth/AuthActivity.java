/*
 * Hosts the sign-in screens as fragments swapped in one container: a splash by default, the login
 * form, password reset and account creation. The fragments move between them by calling its show
 * methods, and onBackPressed moves back. Two flags carry shared state: isBlurred sets the
 * toolbar's up arrow and background, and isFromOutside changes back navigation and what
 * completeAuth does. isFromOutside is set when a session-id extra opens the activity straight on
 * the login form.
 */
package anews.com.views.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import anews.com.R;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppFragmentActivity;
import anews.com.utils.AppUtils;
import anews.com.utils.StaticThemeHelper;
import anews.com.views.main.MainActivity;

public class AuthActivity extends AppFragmentActivity {

    public static final String EXTRA_MIGRATION = "extra_migration_push";

    public static final String EXTRA_SESSION_ID = "extra_session_id";
    public static final String RC_IS_BLURRED = "is_blurred";
    public static final String AUTHORIZED = "authorized";
    public static final String MIGRATION = "migration";

    public static final int REQUEST_CODE_AUTH = 10;
    public static final int REQUEST_CODE_MIGRATION = 20;
    public static final int REQUEST_CODE_FIRST_START = 30;

    public static final String OUTSIDE = "outside";

    private boolean isFromOutside = false;
    private boolean isBlurred = false;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            // With a session-id extra and no fragment chosen yet, the activity starts on the login
            // form with the toolbar already in its blurred look.
            if (TextUtils.isEmpty(getSelectedTag()) && extra.containsKey(EXTRA_SESSION_ID)) {
                mSelectedTag = AuthFragment.TAG;
                isFromOutside = true;
                isBlurred = true;
            }
        }

        // The theme is applied before super.onCreate and setContentView so the views are inflated
        // with it.
        setTheme(StaticThemeHelper.getSplashAuthTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle("");
        // A saved blurred state overrides the value taken from the intent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(RC_IS_BLURRED)) {
                isBlurred = savedInstanceState.getBoolean(RC_IS_BLURRED);
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(isBlurred);
        getSupportActionBar().setHomeButtonEnabled(isBlurred);
        mToolbar.setBackgroundColor(getResources().getColor(isBlurred ? R.color.menu_background : R.color.transparent));

    }

    @Override
    protected Fragment getContentFragment(String tag) {
        // Any tag not matched here, null included, gets a new SplashAuthFragment.
        if ("SplashAuthFragment".equals(tag)) {
            return SplashAuthFragment.newInstance();
        } else if (AuthFragment.TAG.equals(tag)) {
            return AuthFragment.newInstance();
        } else if (ResetPasswordFragment.TAG.equals(tag)) {
            return ResetPasswordFragment.newInstance();
        } else if (CreateAccountFragment.TAG.equals(tag)) {
            return CreateAccountFragment.newInstance();
        }
        return SplashAuthFragment.newInstance();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it follows the same fragment steps as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the toolbar between its blurred and plain look. Example: starting false on the splash,
     * showAuthFragment makes it true and back from the login form makes it false again. The reset
     * and create screens keep the login look and do not flip it.
     */
    public void reversBlurBg() {
        isBlurred = !isBlurred;
        getSupportActionBar().setDisplayHomeAsUpEnabled(isBlurred);
        getSupportActionBar().setHomeButtonEnabled(isBlurred);
        mToolbar.setBackgroundColor(getResources().getColor(isBlurred ? R.color.menu_background : R.color.transparent));
    }

    public void showAuthFragment() {
        showFragmentByTagWithAnimations(AuthFragment.TAG, R.anim.anim_exit_right_to_left, R.anim.anim_enter_right_to_left);
        reversBlurBg();
    }

    public void showForgotPasswordFragment() {
        showFragmentByTagWithAnimations(ResetPasswordFragment.TAG, R.anim.anim_exit_right_to_left, R.anim.anim_enter_right_to_left);
    }

    public void showCreateAccountFragment() {
        showFragmentByTagWithAnimations(CreateAccountFragment.TAG, R.anim.anim_exit_right_to_left, R.anim.anim_enter_right_to_left);
    }

    public void showCategoryFragment() {
        showFragmentByTagWithAnimations("CategoriesFragment", R.anim.anim_exit_right_to_left, R.anim.anim_enter_right_to_left);
        reversBlurBg();
    }

    protected int getFragmentContainerId() {
        return R.id.content_view;
    }

    protected String getDefaultFragmentTag() {
        return "SplashAuthFragment";
    }

    @Override
    public void onBackPressed() {
        // When opened from outside, back on the login form falls to the default handling instead
        // of returning to the splash. The reset and create screens always step back to the login
        // form without flipping the toolbar.
        if (getSelectedTag().equals(AuthFragment.TAG) && !isFromOutside) {
            showFragmentByTagWithAnimations("SplashAuthFragment", R.anim.anim_exit_left_to_right, R.anim.anim_enter_left_to_right);
            reversBlurBg();
        } else if (getSelectedTag().equals(CreateAccountFragment.TAG) || getSelectedTag().equals(ResetPasswordFragment.TAG)) {
            showFragmentByTagWithAnimations(AuthFragment.TAG, R.anim.anim_exit_left_to_right, R.anim.anim_enter_left_to_right);
        } else {
            super.onBackPressed();
        }
    }

    public void completeAuth() {
        AppUtils.hideSoftKeyboard(this);

        // The normal flow marks the splash as shown and opens the main screen. When opened from
        // outside, only the flag to reload subscriptions is set before finishing.
        if (!isFromOutside) {
            GlobalPreferences.getInstance().setCompleteShowedSplash();
            startActivity(new Intent(this, MainActivity.class));
        }
        else{
            ProfilePreferences.getInstance().setIsNeedLoadSubscribe(true);
        }
        finish();
    }
}
