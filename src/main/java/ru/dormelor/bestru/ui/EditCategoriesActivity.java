/*
 * Screen for editing categories. onCreate registers a local broadcast receiver under the class's
 * simple name, attaches an EditCategoriesFragment, and asks CategoryManager (operation 3) for all
 * categories, with TAG as the reply action. When the reply arrives, the receiver passes the list
 * and the Facebook callback to the fragment. A Facebook login updates the User and enables the
 * fragment's facebook feed. OK results for request codes 5 and 6 enable the twitter and vkontakte
 * feeds.
 */
package ru.dormelor.bestru.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import anews.com.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.List;

import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.ui.fragment.EditCategoriesFragment;
import ru.dormelor.bestru.utill.Logger;

public class EditCategoriesActivity extends SherlockFragmentActivity implements Constants {
    private static final String TAG = EditCategoriesActivity.class.getSimpleName();
    private EditCategoriesFragment mEditCategoriesFragment;
    private UiLifecycleHelper uiHelper;

    /**
     * The reply comes with action TAG and the list in the "CATEGORIES" extra; the cast is
     * unchecked, so the extra must hold a List of ICategoryElement.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ICategoryElement> listCategories = (List<ICategoryElement>) intent.getSerializableExtra("CATEGORIES");
            mEditCategoriesFragment.setFbCallback(mFbCallback);
            mEditCategoriesFragment.setCategories(listCategories);
        }
    };

    private Session.StatusCallback mFbCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };


    /**
     * Only a newly opened session turns the facebook feed on in the fragment. A close clears the
     * User flag but leaves the feed setting unchanged.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        User u = User.getInstance(this);
        if (state.isOpened()) {
            Logger.logVerbose("fbapi2", "FB Logged in...");
            u.authWithFacebook(true);
            mEditCategoriesFragment.updateSocialFeed("facebook", true);
        } else if (state.isClosed()) {
            Logger.logVerbose("fbapi2", "FB Logged out...");
            u.authWithFacebook(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHelper = new UiLifecycleHelper(this, mFbCallback);
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_categories);

        // Registered before the request at the end of onCreate, so the reply cannot arrive while
        // no receiver is listening. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(TAG));

        mEditCategoriesFragment = new EditCategoriesFragment();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // The fragment gets the same callback object the helper reports to, so both paths run
        // onSessionStateChange.
        mEditCategoriesFragment.setFbCallback(mFbCallback);
        ft.replace(R.id.fragment_container, mEditCategoriesFragment);
        ft.commit();


        // The action is TAG, matching mReceiver's filter. ONLY_ENABLED false asks for disabled
        // categories too, and UPDATE_FROMSERVER true asks for a server refresh.
        Intent data = new Intent(TAG);
        data.putExtra("WITH_TOP", false);
        data.putExtra("ONLY_ENABLED", false);
        data.putExtra("UPDATE_FROMSERVER", true);

        // categories arrive through mReceiver
        CategoryManager.sendOperation(this, 3, TAG, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper sees every result first so a Facebook login flow can complete. After that,
        // only OK results for 5 and 6 change feeds, and other codes are ignored.
        uiHelper.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    mEditCategoriesFragment.updateSocialFeed("twitter", true);
                    break;
                case 6:
                    mEditCategoriesFragment.updateSocialFeed("vkontakte", true);
                    break;
                default:
                    break;
            }
        }
    }
}
