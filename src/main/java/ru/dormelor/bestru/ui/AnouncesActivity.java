/*
 * Hosts the main category list screen. It sets up an ActionBarSherlock bar with a custom logo view
 * and a CategoriesListFragment, and forwards lifecycle events to the Facebook UiLifecycleHelper so
 * session changes update the User's Facebook flag. Results from child screens reach
 * onActivityResult, which passes them to the fragment and the Facebook helper, then refreshes the
 * list through update() depending on request code and extras. The static isChanged flag is shared
 * with other screens. Back finishes the screen and sends operation 10 to CategoryManager.
 * onDestroy stops the CategoryManager service and the analytics tracker.
 */
package ru.dormelor.bestru.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anews.com.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.ui.fragment.CategoriesListFragment;
import ru.dormelor.bestru.utill.Logger;
import ru.valvario.analitics.AnalyticsTracker;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class AnouncesActivity extends SherlockFragmentActivity implements Constants {
    public static final String TAG = AnouncesActivity.class.getSimpleName();
    /**
     * Static so other screens can set it. It is read and cleared only in onActivityResult for
     * request codes 1 and 3.
     */
    public static boolean isChanged = false;
    CategoriesListFragment mCategoriesListFragment;
    private LayoutInflater mInflater;
    private ActionBar mSupportActionBar;

    boolean mFBAuthNedded = false;
    boolean mTwitterAuthNeeded = false;

    private Twitter mTwitter;
    private RequestToken mRequestToken;

    private UiLifecycleHelper uiHelper;
    /**
     * Set in onCreate and cleared the first time the window gains focus.
     */
    private boolean mFirstCreated = false;

    private Session.StatusCallback fbCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Only opened and closed states change the User; intermediate session states leave the
     * Facebook flag as it is.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        User u = User.getInstance(this);
        if (state.isOpened()) {
            Logger.logVerbose("fbapi2", "FB Logged in...");
            u.authWithFacebook(true);
        } else if (state.isClosed()) {
            Logger.logVerbose("fbapi2", "FB Logged out...");
            u.authWithFacebook(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The helper must be created and receive onCreate before the other forwarded lifecycle
        // calls use it. It reports every session change to fbCallback.
        uiHelper = new UiLifecycleHelper(this, fbCallback);
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anounces);

        mSupportActionBar = getSupportActionBar();

        mSupportActionBar.setDisplayHomeAsUpEnabled(false);
        mSupportActionBar.setDisplayShowHomeEnabled(true);
        mSupportActionBar.setDisplayShowTitleEnabled(false);
        mSupportActionBar.setHomeButtonEnabled(true);

        mInflater = LayoutInflater.from(this);
        final View mActionTitleView = mInflater.inflate(R.layout.action_bar_logo, null);
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActionTitleView.setLayoutParams(lp);

        mSupportActionBar.setCustomView(mActionTitleView);
        mSupportActionBar.setDisplayShowCustomEnabled(true);

        Drawable searchDrawable = getResources().getDrawable(R.drawable.sergant);
        mSupportActionBar.setLogo(searchDrawable);
        mSupportActionBar.setIcon(searchDrawable);

        mFirstCreated = true;

        Bundle arguments = new Bundle();
        // The launching intent's "firstStart" extra, defaulting to false, is handed to the
        // fragment as an argument.
        arguments.putBoolean("firstStart", getIntent().getBooleanExtra("firstStart", false));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = Fragment.instantiate(this, CategoriesListFragment.class.getName(), arguments);
        ft.replace(R.id.activity_anounces_fragment_categories_list, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();

        // This reference is what update() and onActivityResult talk to, so they depend on onCreate
        // having run.
        mCategoriesListFragment = (CategoriesListFragment) fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && mFirstCreated) {
            mFirstCreated = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.getInstance().stop();
        uiHelper.onDestroy();
        stopService(new Intent(this, CategoryManager.class));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment is given every result first, including non-OK results and the ones handled
        // below.
        if (mCategoriesListFragment != null)
            mCategoriesListFragment.onActivityResult(requestCode, resultCode, data);

        uiHelper.onActivityResult(requestCode, resultCode, data);

        Logger.logVerbose("activityresulttest", "[activity] onActivityResult");
        if (resultCode == RESULT_OK) {

            // Request 9 is checked before the switch. A logout restarts at SplashActivity and a
            // font size change refreshes the list, and both return early. If neither extra is set,
            // 9 reaches the switch and refreshes anyway.
            if (requestCode == 9) {
                final boolean userLogout = data.getBooleanExtra("userLogout", false);
                final boolean fontSizeChanged = data.getBooleanExtra("changedFontSize", false);

                if (userLogout) {
                    Logger.logVerbose("unloginLog", "unlogin:" + userLogout);
                    finish();
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivity(intent);
                    return;
                } else if (fontSizeChanged) {
                    update();
                    return;
                }
            }

            switch (requestCode) {
                case 1:
                case 3:
                    // Example: another screen sets isChanged to true and returns RESULT_OK for
                    // request 3. The fragment skips its server reload, the list is re-notified,
                    // and the flag is reset so a later result doesn't refresh again.
                    if (isChanged) {
                        mCategoriesListFragment.disableUpdateFromServer();
                        update();
                        isChanged = false;
                    }
                    break;

                case 4:
                case 7: {
                    // Codes 4 and 7 refresh only when the result carries hasPreloaded set to true.
                    if (data.getBooleanExtra("hasPreloaded", false)) {
                        update();
                    }
                }
                break;

                case 5:
                case 6:
                case 9: {
                    update();
                }
                break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        finish();
        CategoryManager.sendOperation(this, 10, null, null);
    }

    private void update() {
        mCategoriesListFragment.notifyData();
    }

    /**
     * Exchanges mRequestToken plus the verifier passed as the first argument for an access token
     * using mTwitter. Any exception is logged and yields null, so null means failure.
     */
    class GetAccessTokenTask extends AsyncTask<String, Void, AccessToken> {

        @Override
        protected AccessToken doInBackground(String... oauthVerifier) {
            try {
                return mTwitter.getOAuthAccessToken(mRequestToken, oauthVerifier[0]);
            } catch (Exception ex) {
                Logger.logError(TAG, ex);
            }
            return null;
        }

    }

    /**
     * Asks mTwitter for a request token with the app's callback URI. Null is returned on any
     * exception.
     */
    class GetRequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
        @Override
        protected RequestToken doInBackground(Void... params) {
            try {
                return mTwitter.getOAuthRequestToken("bestru://twcallback");
            } catch (Exception ex) {
                Logger.logError(TAG, ex);
            }
            return null;
        }
    }
}
