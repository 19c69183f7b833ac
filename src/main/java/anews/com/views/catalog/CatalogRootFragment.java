/*
 * Shows the news catalog as tabbed pages built from the categories model, with the user's region
 * tab first. On resume a listener is registered on the model. Then either categories are requested
 * or, if an adapter exists from an earlier pass, the pager is rebuilt from the model's current
 * data. The listener rebuilds once loading ends with data, swaps progress and content visibility,
 * and offers a retry snackbar on error; it is removed on pause. The selected page index goes
 * through saveState and is restored in onCreateView.
 */
package anews.com.views.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.model.categories.CategoriesInfo;
import anews.com.model.categories.dto.CategoriesListData;
import anews.com.model.categories.dto.CategoryData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppStateFragment;
import anews.com.utils.ui.CircularProgressView;
import anews.com.views.catalog.adapters.CatalogViewPagerAdapter;
import anews.com.views.main.MainActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CatalogRootFragment extends AppStateFragment {
    private static final String SAVED_VIEW_PAGER_POSITION = "view_pager_position";
    public static final String TAG = CatalogRootFragment.class.getSimpleName();
    private CatalogViewPagerAdapter mCatalogViewPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private CircularProgressView mProgressView;
    private int mPosition;
    private CategoriesInfo mCategoriesInfo;
    private View mContainerCatalog;
    private View mViewSnackBarContainer;

    /**
     * Caches the categories model once; every later register, fetch and remove call in this class
     * goes to this same instance.
     */
    public CatalogRootFragment() {
        mCategoriesInfo = getModel().getCategoriesInfo();
    }

    public static CatalogRootFragment newInstance() {
        Bundle args = new Bundle();
        CatalogRootFragment fragment = new CatalogRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its adapter and mPosition, across configuration changes,
        // which lets onResume rebuild from the model's data instead of fetching again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_root, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_catalog);
        mContainerCatalog = view.findViewById(R.id.container_catalog);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout_region_code);
        mProgressView = (CircularProgressView) view.findViewById(R.id.progress_view);
        mViewSnackBarContainer = (View) view.findViewById(R.id.snack_bar_container);

        if (!(getActivity() instanceof MainActivity)) {
            ((LinearLayout.LayoutParams) mTabLayout.getLayoutParams()).topMargin = 0;
        }

        // Restores the page index written by saveState; without the key mPosition keeps its
        // current value, which is 0 on a new instance.
        if (getSavedInstanceState() != null) {
            if (getSavedInstanceState().containsKey(SAVED_VIEW_PAGER_POSITION)) {
                mPosition = getSavedInstanceState().getInt(SAVED_VIEW_PAGER_POSITION);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        registerModelListener(mCategoriesInfo, mCategoriesListener);
        super.onResume();
        setActionBarTitle(R.string.str_sm_catalog);
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).disableAlphaToolbar(false);
        }
        // A null adapter means no pager has been built yet in this instance, so categories are
        // requested and the listener builds the pager when data arrives.
        if (mCatalogViewPagerAdapter == null) {
            mCategoriesInfo.getCategories();
        } else {
            updateView();
        }
        Analytics.openPage("Catalog");
    }

    /**
     * Update view
     */
    @Override
    public void updateView() {
        // The user region entry goes in first, and putAll keeps it in that slot because re-putting
        // an existing LinkedHashMap key does not change its order. Example: keys [A, B, user
        // region] give tabs [user region, A, B].
        LinkedHashMap<String, ArrayList<CategoryData>> categoryDataLinkedHashMap = ((CategoriesListData) mCategoriesInfo.getData()).getCategoryData();
        LinkedHashMap<String, ArrayList<CategoryData>> categoryDataForViewPager = new LinkedHashMap<>();
        categoryDataForViewPager.put(getString(R.string.user_region), categoryDataLinkedHashMap.get(getString(R.string.user_region)));
        categoryDataForViewPager.putAll(categoryDataLinkedHashMap);
        // Uses the child fragment manager so the page fragments belong to this fragment.
        mCatalogViewPagerAdapter = new CatalogViewPagerAdapter(getChildFragmentManager(), categoryDataForViewPager);
        mViewPager.setAdapter(mCatalogViewPagerAdapter);
        // Registers the tab layout's page-change listener and drops the one from the previous
        // rebuild, so only one stays registered.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(mPosition);
    }

    @Override
    public void saveState() {
        // Does nothing before a view exists; otherwise stores the current page in mPosition and
        // hands it to setSaveState.
        if (mViewPager != null) {
            mPosition = mViewPager.getCurrentItem();
            Bundle bundle = new Bundle();
            bundle.putInt(SAVED_VIEW_PAGER_POSITION, mPosition);
            setSaveState(bundle);
        }
    }

    /**
     * Listener for the categories data received from the server.
     */
    private ModelBase.Listener<CategoriesListData, Void> mCategoriesListener
            = new ModelBase.Listener<CategoriesListData, Void>() {

        @Override
        public void onStateChanged(final ModelData<CategoriesListData, Void> state) {
            // Rebuilds only once the model has stopped updating and holds data; a null state or
            // null data leaves the pager unchanged.
            if (!mCategoriesInfo.isUpdating() && state != null && state.getData() != null) {
                updateView();
            }
            mContainerCatalog.setVisibility(mCategoriesInfo.isUpdating() ? View.GONE : View.VISIBLE);
            mProgressView.setVisibility(mCategoriesInfo.isUpdating() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onError(final ModelError error) {
            // The snackbar stays until dismissed; retry requests categories again, and the
            // resulting states come back through onStateChanged.
            Snackbar snackbar = getAppDarkSnackbar(mViewSnackBarContainer, R.string.snack_bar_network_error_catalog, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.snack_bar_action_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoriesInfo.getCategories();
                }
            });
            snackbar.show();
            mProgressView.setVisibility(View.GONE);
        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so the listener is attached only between
        // resume and pause.
        mCategoriesInfo.removeListener(mCategoriesListener, true);
    }
}
