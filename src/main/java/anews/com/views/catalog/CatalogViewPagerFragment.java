/*
 * Shows one catalog tab's categories in a vertical grid, two columns in portrait and four in
 * landscape. The list is read from the fragment's Serializable arguments. Tapping a category opens
 * SourceActivity with that CategoryData as an extra. On a configuration change the span count and
 * spacing decoration are replaced in place. When the page becomes visible to the user, the region
 * of its first category is logged to analytics.
 */
package anews.com.views.catalog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.OnCategoryIdListener;
import anews.com.model.categories.dto.CategoryData;
import anews.com.utils.AppStateFragment;
import anews.com.utils.AppUtils;
import anews.com.utils.ui.GridSpacingItemDecoration;
import anews.com.views.catalog.adapters.vertical.CatalogVerticalAdapter;
import anews.com.views.source.SourceActivity;

import java.util.ArrayList;

public class CatalogViewPagerFragment extends AppStateFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = CatalogViewPagerFragment.class.getSimpleName();
    private static final String ARG_CATEGORY_DATA = "category_data";

    private RecyclerView mRecyclerVertical;
    private ArrayList<CategoryData> categoryData;

    /**
     * Ignores taps once the fragment has no activity; otherwise the whole CategoryData is sent
     * under the category_id extra.
     */
    private OnCategoryIdListener mCategoryIdListener = new OnCategoryIdListener() {
        @Override
        public void onCategoryId(final CategoryData categoryData) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SourceActivity.class);
                intent.putExtra("category_id", categoryData);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Creates a new instance of this fragment for the given categories.
     */
    public static CatalogViewPagerFragment newInstance(ArrayList<CategoryData> regionCode) {
        // Stored in the arguments so the list survives fragment re-creation; onCreateView reads it
        // back with the same key.
        Bundle args = new Bundle();
        CatalogViewPagerFragment fragment = new CatalogViewPagerFragment();
        args.putSerializable(ARG_CATEGORY_DATA, regionCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains this instance, and with it its categoryData field, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null before onCreateView has run. Index 0 is the spacing decoration added there, and it
        // is replaced so spacing matches the new column count, for example going from 2 to 4 on
        // turning to landscape.
        if (mRecyclerVertical != null) {
            int spanCount = getSpanCount();
            ((GridLayoutManager) mRecyclerVertical.getLayoutManager()).setSpanCount(spanCount);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, AppUtils.dpToPx(6.0F), true);
            mRecyclerVertical.removeItemDecorationAt(0);
            mRecyclerVertical.addItemDecoration(itemDecoration, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog, container, false);
        mRecyclerVertical = (RecyclerView) view.findViewById(R.id.recycler_view_catalog);
        // The layout manager and the spacing decoration share one span count so the spacing fits
        // the columns.
        int spanCount = getSpanCount();
        RecyclerView.LayoutManager layoutManagerVertical = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        mRecyclerVertical.setLayoutManager(layoutManagerVertical);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, AppUtils.dpToPx(6.0F), true);
        mRecyclerVertical.addItemDecoration(itemDecoration);
        // categoryData is kept for the analytics call in setUserVisibleHint.
        categoryData = (ArrayList<CategoryData>) getArguments().getSerializable(ARG_CATEGORY_DATA);
        RecyclerView.Adapter adapter = new CatalogVerticalAdapter((ArrayList<CategoryData>) getArguments().getSerializable(ARG_CATEGORY_DATA), mCategoryIdListener);
        mRecyclerVertical.setAdapter(adapter);
        return view;
    }

    /**
     * Retrieve the span count for grid
     */
    private int getSpanCount() {
        if (AppUtils.isPortrait()) {
            return 2;
        } else {
            return 4;
        }
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs only when the page turns visible and holds at least one category; categoryData
            // stays null until onCreateView runs.
            if (categoryData != null && categoryData.size() > 0) {
                Analytics.trackEvent(getContext(), "change region", "Feeds and category activity", "change region", categoryData.get(0).getRegion());
            }
        }
    }

    /**
     * Nothing to persist, since the page's list lives in its arguments.
     */
    @Override
    public void saveState() {
    }
}
