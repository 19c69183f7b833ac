/*
 * Shows a loading screen while the category list is fetched, listening to the shared categories
 * model from onResume to onPause. On each state change it toggles the progress indicator and the
 * host activity's bottom navigation. When fetching stops, it clears the need-to-load-subscriptions
 * flag, marks announce items as changed, syncs subscriptions for an authorized user and sends the
 * host back to the announces tab. A failed fetch shows an indefinite snackbar whose retry action
 * requests the categories again.
 */
package anews.com.views.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anews.com.R;
import anews.com.model.categories.CategoriesInfo;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppFragment;
import anews.com.utils.AppUtils;
import anews.com.utils.ui.CircularProgressView;

import com.google.android.material.snackbar.Snackbar;

public class EmptyCategoriesFragment extends AppFragment implements View.OnClickListener {

    public static final String TAG = "EmptyCategoriesFragment";
    private CircularProgressView mProgressView;
    /**
     * Read from the shared model once, when the fragment object is built, so registering,
     * unregistering and retrying all use this same instance.
     */
    private CategoriesInfo mCategoriesInfo = getModel().getCategoriesInfo();
    private Snackbar mSnackbar;
    private View mViewSnackBarContainer;

    public EmptyCategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_categories, container, false);
        mProgressView = view.findViewById(R.id.progress_view);
        mViewSnackBarContainer = view.findViewById(R.id.snack_bar_container);
        return view;
    }

    @Override
    public void onResume() {
        // The listener is attached before the fetch is started below, so the first state change of
        // this request reaches it.
        registerModelListener(mCategoriesInfo, mCategoriesListener);
        super.onResume();
        mCategoriesInfo.getFirstCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here stops model callbacks from touching the views and the host activity while
        // the fragment is paused.
        mCategoriesInfo.removeListener(mCategoriesListener, false);
    }

    @Override
    public void onClick(View view) {
        mCategoriesInfo.getFirstCategories();
    }

    private ModelBase.Listener mCategoriesListener = new ModelBase.Listener<Void, Void>() {
        @Override
        public void onStateChanged(ModelData<Void, Void> modelData) {

            // Any error snackbar from an earlier attempt is dismissed on every state change, so a
            // retry that starts or ends clears it.
            if (mSnackbar != null && mSnackbar.isShown()) {
                mSnackbar.dismiss();
            }

            // Not updating means the fetch has ended, so the loading flag is cleared and the user
            // is handed back to the announces tab.
            if (!mCategoriesInfo.isUpdating()) {

                ProfilePreferences.getInstance().setIsNeedLoadSubscribe(false);
                GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);

                mProgressView.setVisibility(View.GONE);

                if (AppUtils.isAuthorized()) {
                    getModel().getSubscriptionsInfo().syncSubscribesWithApi();
                }

                ((MainActivity) getActivity()).showBottomNavigation();

            } else {

                ((MainActivity) getActivity()).hideBottomNavigation();

                mProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(ModelError modelError) {

            mProgressView.setVisibility(View.GONE);

            // An indefinite snackbar stays until its retry action is used or the next state change
            // dismisses it.
            mSnackbar = getAppDarkSnackbar(mViewSnackBarContainer, R.string.snack_bar_network_error_catalog, Snackbar.LENGTH_INDEFINITE);
            mSnackbar.setAction(R.string.snack_bar_action_retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCategoriesInfo.getFirstCategories();
                }
            });
            mSnackbar.show();
        }
    };
}
