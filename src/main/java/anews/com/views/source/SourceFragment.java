/*
 * Shows a category's sources as a vertical list, with each SourceVHItem row holding that source's
 * posts. On resume the SourceInfo model is asked for the category's sources, and its listener
 * builds a new SourceVerticalAdapter wired to the pagination, post-click and subscribe listeners.
 * Posts for rows come from the shared SourceOldNewsInfo model. They are requested by the adapter's
 * pagination callback or by a debounced check of visible rows after scrolling, and that model's
 * listener passes the results to addOldNews. Both model listeners are registered in onResume and
 * removed in onPause.
 */
package anews.com.views.source;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.OnSubscribeSourceListener;
import anews.com.interfaces.SourcePaginationListener;
import anews.com.interfaces.SourcePostListener;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;
import anews.com.model.source.SourceInfo;
import anews.com.model.source.SourceOldNewsInfo;
import anews.com.model.source.dto.SourceVHItem;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;
import anews.com.views.news.FullNewsActivity;
import anews.com.views.source.adapters.vertical.SourceVerticalAdapter;

import java.util.List;

/** Show the sources of a category as a vertical list of SourceVHItems
 *
 */
public class SourceFragment extends AppFragment {
    public static final String TAG = SourceFragment.class.getSimpleName();

    /**
     * This key holds the whole serialized CategoryData, written by newInstance and read back in
     * onCreateView.
     */
    public static final String ARGS_CATEGORY_ID = "category_id";

    private CategoryData mCategoryData;

    private RecyclerView mRecyclerView;

    private SourceInfo mSourceInfo;
    private SourceOldNewsInfo mSourceOldNewsInfo;

    private SourceVerticalAdapter mSourceVerticalAdapter;


    public  static  SourceFragment newInstance(CategoryData category) {
        Bundle args = new Bundle();
        SourceFragment fragment = new SourceFragment();
        args.putSerializable(ARGS_CATEGORY_ID, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, the two models below survive view recreation and are
        // only looked up while null.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_source, container, false);

        if (mSourceInfo == null) {
             mSourceInfo = getModel().getSourceInfo();
        }
        if (mSourceOldNewsInfo == null) {
            mSourceOldNewsInfo = getModel().getSourceOldNewsInfo();
        }

        mCategoryData = (CategoryData) getArguments().getSerializable(ARGS_CATEGORY_ID);
        setActionBarTitle(mCategoryData.getTitle());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_source);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,  false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerScrollListener);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mSourceInfo.removeListener(mSourceListener, true);
        mSourceOldNewsInfo.removeListener(mSourceOldNewListener, true);
    }

    @Override
    public void onResume() {
        registerModelListener(mSourceInfo, mSourceListener);
        registerModelListener(mSourceOldNewsInfo, mSourceOldNewListener);
        super.onResume();

        // Sources are requested when the model has no data yet or the adapter is missing or empty;
        // otherwise the existing list is kept.
        if (mSourceInfo.getData() == null || mSourceVerticalAdapter == null || mSourceVerticalAdapter.getItemCount() == 0)
            mSourceInfo.getCategorySources(mCategoryData.getId());

        Analytics.openPage("Feeds");
    }

    private ModelBase.Listener mSourceListener = new ModelBase.Listener<List<SourceVHItem>, Void>() {
        @Override
        public void onStateChanged(ModelData<List<SourceVHItem>,Void> modelData) {
            // Waits until loading has finished, then replaces the adapter with one built from the
            // full list, so each completed load rebuilds all rows instead of appending to them.
            if (!mSourceInfo.isUpdating() && modelData != null) {
                List<SourceVHItem> sourceVHItems = modelData.getData();

                mSourceVerticalAdapter = new SourceVerticalAdapter(sourceVHItems, mPaginationListener, mSourcePostListener, mSubscribeSourceListener);
                mRecyclerView.setAdapter(mSourceVerticalAdapter);
            }
        }

        @Override
        public void onError(ModelError modelError) {
        }
    };

    private OnSubscribeSourceListener mSubscribeSourceListener = new OnSubscribeSourceListener() {
        @Override
        public void onCategoryClicked(CategorySourceData item) {
            // The item is forwarded as the adapter hands it over; no subscribed flag is changed
            // here.
            getModel().getSubscriptionsInfo().subscribeSourceCategory(item);
        }
    };

    private SourcePaginationListener mPaginationListener = new SourcePaginationListener() {
        @Override
        public void paginationItem(SourceVHItem sourceVHItem) {
            // Row-level pagination goes straight to the shared older-posts model for that row.
            mSourceOldNewsInfo.getOldPosts(sourceVHItem);
        }
    };

    // Clicked on post, open fullNewsActivity
    private SourcePostListener mSourcePostListener = new SourcePostListener() {
        @Override
        public void postClicked(SourceVHItem sourceVHItem, PostData item) {
            Analytics.trackEvent(getContext(), "Click news", "News preview",
                    "Click", item.getLinkForTack(), Analytics.buildParamsForPostSelected(getContext(), item));
            Intent intent = new Intent(getActivity(), FullNewsActivity.class);
            intent.putExtra("category_source_data", sourceVHItem.getSourceData());
            intent.putExtra("announce_id", item.getId());
            getActivity().startActivity(intent);
        }
    };

    private ModelBase.Listener mSourceOldNewListener = new ModelBase.Listener<SourceVHItem, Void>() {

        @Override
        public void onStateChanged(ModelData<SourceVHItem, Void> modelData) {
            // The returned item is handed to addOldNews only when isNext is set and state data is
            // present.
            if (mSourceOldNewsInfo.isNext() && modelData != null)
                mSourceVerticalAdapter.addOldNews(modelData.getData());
        }
        @Override
        public void onError(ModelError modelError) {
        }
    };

    // Debounce loading of posts for the visible items while scrolling
    public RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Each scroll event cancels the pending check and schedules a new one 150 ms later, so
            // the check runs only once scrolling has paused for 150 ms. For example, scroll events
            // every 16 ms keep postponing it.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 150);
        }
    };

    /**
     * Created without a looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The adapter exists only after the first source list arrives, so the check does
            // nothing before that.
            if (mSourceVerticalAdapter != null) {
                for (SourceVHItem item : mSourceVerticalAdapter.getVisibleVHItems()) {
                    // Only rows with no posts yet are requested; rows that already have posts are
                    // left to their own pagination.
                    if (item.getPostData() == null || item.getPostData().size() == 0)
                        mSourceOldNewsInfo.getOldPosts(item);
                }
            }
        }
    };
}
