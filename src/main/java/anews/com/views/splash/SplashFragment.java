/*
 * Decides where the app goes after the splash screen. If GlobalPreferences says the splash was not
 * yet shown, it opens AuthActivity. If it was shown and the user is not authorized, it goes
 * straight to MainActivity. Authorized users first sync subscriptions with the API, with a
 * progress indicator shown while the sync runs, and reach MainActivity when it ends or fails. The
 * subscriptions listener is registered in onResume and removed in onPause, both only for
 * authorized users. Each navigation path finishes the host activity.
 */
package anews.com.views.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import anews.com.R;
import anews.com.model.subscriptions.SubscriptionsInfo;
import anews.com.model.subscriptions.dto.AbsSubscriptionsChildData;
import anews.com.model.subscriptions.dto.AbsSubscriptionsGroupData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppFragment;
import anews.com.utils.AppUtils;
import anews.com.utils.ui.CircularProgressView;
import anews.com.views.auth.AuthActivity;
import anews.com.views.main.MainActivity;

import java.util.List;

public class SplashFragment extends AppFragment {
    public static final String TAG = "SplashFragment";
    public static final String PROVIDER_NO_REG = "no-register";

    private static final int SPLASH_TIME_OUT = 1000;
    private Handler mHandler = new Handler();

    private CircularProgressView mProgressView;

    private SubscriptionsInfo mSubscriptionsInfo;

    public static SplashFragment newInstance() {
        Bundle args = new Bundle();
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation such as rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        // onResume and the listener rely on this field, so onCreateView must run before them.
        mSubscriptionsInfo = getModel().getSubscriptionsInfo();

        // Stores the resource default region only when no region is saved yet.
        if (TextUtils.isEmpty(ProfilePreferences.getInstance().getRegion())) {
            ProfilePreferences.getInstance().saveRegion(getResources().getString(R.string.user_region));
        }

        mProgressView = (CircularProgressView) view.findViewById(R.id.progress_view);
        // The indicator stays hidden until the listener reports that a sync is running.
        mProgressView.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        // Registering before the sync starts ensures the first state change is not missed.
        if (AppUtils.isAuthorized()) {
            registerModelListener(mSubscriptionsInfo, mSubscriptionsListener);
        }
        super.onResume();
        // A splash flag that is not set sends every user, authorized or not, to the auth screen.
        if (GlobalPreferences.getInstance().isSplashShowed()) {
            if (AppUtils.isAuthorized()) {
                // The result arrives through mSubscriptionsListener, not through this call's
                // return.
                mSubscriptionsInfo.syncSubscribesWithApi();
            } else {
                startMainActivity();
            }
        } else {
            getActivity().startActivity(new Intent(getActivity(), AuthActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AppUtils.isAuthorized()) {
            // The same authorization check as in onResume decides whether there is a listener to
            // remove.
            mSubscriptionsInfo.removeListener(mSubscriptionsListener, true);
        }
    }

    private void startMainActivity() {
        // The host activity is finished so Back from the main screen does not return to the
        // splash.
        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    private ModelBase.Listener<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>, Void> mSubscriptionsListener = new ModelBase.Listener<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>, Void>() {
        @Override
        public void onStateChanged(ModelData<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>, Void> modelData) { // subscriptions have changed or finished syncing
            // Reports during the sync only show the indicator; the first report after the sync
            // finishes navigates away.
            if (!mSubscriptionsInfo.isUpdating()) {
                mProgressView.setVisibility(View.GONE);
                startMainActivity();
            } else {
                mProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(ModelError error) { // syncing finished with error
            // A failed sync still opens the main screen, so a network error never leaves the user
            // stuck on the splash.
            mProgressView.setVisibility(View.GONE);
            startMainActivity();
        }
    };

}
