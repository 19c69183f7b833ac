/*
 * Shows a spinning progress indicator while the shared migration model runs, then hands control
 * back to the host SplashActivity once migration ends or fails. onCreateView fetches the
 * MigrationInfo model and stores a default region if none is saved. onResume registers the
 * listener and then starts migration unless it is already running; onPause removes the listener.
 * Both listener callbacks lead to startMainActivity, which acts only when the host is a
 * SplashActivity.
 */
package anews.com.views.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anews.com.R;
import anews.com.model.migration.MigrationInfo;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppFragment;
import anews.com.utils.ui.CircularProgressView;

public class MigrationFragment extends AppFragment {
    public static final String TAG = "MigrationFragment";

    private CircularProgressView mProgressView;

    private MigrationInfo mMigrationInfo;

    public static MigrationFragment newInstance() {
        Bundle args = new Bundle();
        MigrationFragment fragment = new MigrationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives activity recreation such as rotation, and its fields with
        // it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_migration, container, false);

        // onResume and the listener use this field, so they depend on onCreateView having run
        // first.
        mMigrationInfo = getModel().getMigrationInfo();

        setActionBarTitle("");

        // A region already saved is kept; the resource value is only a fallback.
        if (TextUtils.isEmpty(ProfilePreferences.getInstance().getRegion())) {
            ProfilePreferences.getInstance().saveRegion(getResources().getString(R.string.user_region));
        }

        mProgressView = (CircularProgressView) view.findViewById(R.id.progress_view);
        mProgressView.startAnimation();

        return view;
    }

    @Override
    public void onResume() {
        registerModelListener(mMigrationInfo, mMigrationListener);
        super.onResume();
        // Skips restarting a migration that is already in progress, for example when the screen
        // resumes mid-run.
        if (!mMigrationInfo.isUpdating()) {
            mMigrationInfo.startMigration();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here stops callbacks from arriving while the fragment is paused.
        mMigrationInfo.removeListener(mMigrationListener, true);
    }

    private ModelBase.Listener<Void, Void> mMigrationListener = new ModelBase.Listener<Void, Void>() {
        @Override
        public void onStateChanged(ModelData<Void, Void> modelData) { // migration state has changed or finished
            // State changes also fire while migration is still running; only the final one moves
            // on.
            if (!mMigrationInfo.isUpdating()) {
                startMainActivity();
            }
        }

        @Override
        public void onError(ModelError error) { // migration finished with error
            // A failed migration does not block the user: the app continues to the main screen
            // anyway.
            startMainActivity();
        }
    };

    private void startMainActivity() {
        // Guards against a detached fragment, where getActivity() is null, and against any other
        // host activity.
        if(getActivity()!=null && getActivity() instanceof SplashActivity){
            ((SplashActivity) getActivity()).completeMigration();
        }
    }

}
