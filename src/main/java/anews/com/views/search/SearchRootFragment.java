/*
 * Hosts a tabbed pager of search result pages and starts the full search through the
 * FullSearchInfo model. Each time the view is built, the pager, tabs and shadow start hidden.
 * onResume registers the listener and, while the pager is still invisible, searches with the
 * activity's "search_text" extra; onPause removes the listener. The listener reveals the content
 * once the model stops updating or reports an Empty error. A network error shows an indefinite
 * snackbar whose action repeats the search with the same extra.
 */
package anews.com.views.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import anews.com.R;
import anews.com.model.search.FullSearchInfo;
import anews.com.model.search.dto.FullSearchData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the search tabs in a view pager and starts the full search.
 * The pager, tabs and toolbar shadow stay hidden until the search delivers a result.
 */

public class SearchRootFragment extends AppFragment {
    public static final String TAG = "SearchRootFragment";
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private FullSearchInfo mFullSearchInfo;
    private SearchFragmentAdapter mSearchFragmentAdapter;
    private View mViewSnackBarContainer, mViewShadow;
    private Snackbar mSnackbar;

    public SearchRootFragment() {
        // Required empty public constructor
    }

    public static SearchRootFragment newInstance() {
        return new SearchRootFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields survive configuration changes, but onCreateView still runs
        // again and hides the content, so the next onResume searches again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_root, container, false);
        mFullSearchInfo = getModel().getFullSearchInfo();
        mViewSnackBarContainer = view.findViewById(R.id.snack_bar_container);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_search);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mViewShadow = view.findViewById(R.id.view_toolbar_shadow);
        mSearchFragmentAdapter = new SearchFragmentAdapter(getChildFragmentManager(), getContext());
        mViewPager.setAdapter(mSearchFragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps the tab indicator in step when the user swipes between pages.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // content stays hidden until the first search result arrives
        hideView();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so results that arrive while
        // paused never reach this fragment's views.
        mFullSearchInfo.removeListener(mSearchListener, false);
    }

    @Override
    public void onResume() {
        // The listener is registered before the search call below, so state changes caused by that
        // search are delivered here.
        registerModelListener(mFullSearchInfo, mSearchListener);
        super.onResume();
        // The pager's visibility doubles as a "no result shown yet" flag: once content is visible,
        // resuming does not start a new search.
        if (mViewPager.getVisibility() == View.INVISIBLE) {
            mFullSearchInfo.search(getActivity().getIntent().getExtras().getString("search_text"));
        }
    }

    private ModelBase.Listener mSearchListener = new ModelBase.Listener<FullSearchData, Void>() {

        @Override
        public void onStateChanged(ModelData<FullSearchData, Void> state) {
            // Any state in which the model is not updating counts as finished, so content is shown
            // even when the result holds nothing.
            if (!mFullSearchInfo.isUpdating()) {
                showView();
                return;
            }
            // While an update runs, content that is already visible stays visible, so a repeated
            // search does not blank the tabs.
            if (mFullSearchInfo.getData() == null && mViewPager.getVisibility() == View.INVISIBLE) {
                hideView();
            }
        }

        @Override
        public void onError(ModelError error) {
            switch (error) {
                // An empty result still reveals the tabs; the tab pages react to the error in
                // their own listeners, for example by showing their empty text.
                case Empty:
                    showView();
                    break;
                case BadNetworkConnection:
                    // The snackbar stays until its action is used or it is dismissed; error kinds
                    // other than these two are ignored.
                    mSnackbar = getAppDarkSnackbar(mViewSnackBarContainer, R.string.str_offline_error, Snackbar.LENGTH_INDEFINITE);
                    mSnackbar.setAction(R.string.str_retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry reads the search text from the intent again instead of
                            // storing it.
                            mFullSearchInfo.search(getActivity().getIntent().getExtras().getString("search_text"));
                        }
                    });
                    mSnackbar.show();
                    break;
            }
        }
    };

    /**
     * INVISIBLE is used rather than GONE because onResume and the listener test for INVISIBLE;
     * with GONE those checks would never match.
     */
    private void hideView() {
        mViewPager.setVisibility(View.INVISIBLE);
        mTabLayout.setVisibility(View.INVISIBLE);
        mViewShadow.setVisibility(View.INVISIBLE);

    }

    private void showView() {
        mViewPager.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewShadow.setVisibility(View.VISIBLE);
    }
}
