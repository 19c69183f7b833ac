/*
 * Lists the sources found by the full search and loads posts only for the sources on screen. When
 * FullSearchInfo is neither updating nor has a next page, it builds a SourceVerticalAdapter from
 * the result's source list, or shows the empty text. Scrolling is debounced through a Handler:
 * once scrolling settles, each visible source without posts asks SourceOldNewsInfo for them, and
 * that model's listener appends the results to the adapter. Both listeners are registered in
 * onResume and removed in onPause. Post clicks open the full news screen, and subscribe clicks go
 * to the subscriptions model.
 */
package anews.com.views.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.interfaces.OnSubscribeSourceListener;
import anews.com.interfaces.SourcePaginationListener;
import anews.com.interfaces.SourcePostListener;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;
import anews.com.model.search.FullSearchInfo;
import anews.com.model.search.dto.FullSearchData;
import anews.com.model.source.SourceOldNewsInfo;
import anews.com.model.source.dto.SourceVHItem;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;
import anews.com.views.news.FullNewsActivity;
import anews.com.views.source.adapters.vertical.SourceVerticalAdapter;

import java.util.List;

/**
 * Shows the sources found by the full search.
 * Use the {@link SearchSourcesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchSourcesFragment extends AppFragment {
    public static final String TAG = "SearchSourcesFragment";
    private RecyclerView mRecyclerView;
    private TextView mEmptySearch;
    private SourceVerticalAdapter mSourceVerticalAdapter;
    private SourceOldNewsInfo mSourceOldNewsInfo;
    private FullSearchInfo mFullSearchInfo;

    public SearchSourcesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchSourcesFragment.
     */
    public static SearchSourcesFragment newInstance() {
        return new SearchSourcesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_source, container, false);

        // The source posts model is fetched once per instance and reused when the view is
        // recreated, while the search model is read again each time.
        if (mSourceOldNewsInfo == null) {
            mSourceOldNewsInfo = getModel().getSourceOldNewsInfo();
        }
        mFullSearchInfo = getModel().getFullSearchInfo();
        mEmptySearch = view.findViewById(R.id.text_view_empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The scroll listener is attached to each newly inflated RecyclerView, since the old view
        // is discarded.
        mRecyclerView.addOnScrollListener(mRecyclerScrollListener);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mSourceOldNewsInfo.removeListener(mSourceOldNewListener, true);
        mFullSearchInfo.removeListener(mSearchListener, false);
    }

    @Override
    public void onResume() {
        // Both listeners are registered before super.onResume, mirroring their removal in onPause.
        registerModelListener(mSourceOldNewsInfo, mSourceOldNewListener);
        registerModelListener(mFullSearchInfo, mSearchListener);
        super.onResume();
    }

    private SourcePaginationListener mPaginationListener = new SourcePaginationListener() {
        @Override
        public void paginationItem(SourceVHItem sourceVHItem) {
            // Requests older posts for a single source; the result comes back through
            // mSourceOldNewListener.
            mSourceOldNewsInfo.getOldPosts(sourceVHItem);
        }
    };

    private SourcePostListener mSourcePostListener = new SourcePostListener() {
        @Override
        public void postClicked(SourceVHItem sourceVHItem, PostData postData) {
            // The read event is tracked before the full news screen is started.
            Analytics.trackEvent(getActivity(), "Post_read", "News preview",
                    "Click", postData.getLinkForTack(), Analytics.buildParamsForPostSelected(getContext(), postData));
            Intent intent = new Intent(getActivity(), FullNewsActivity.class);
            // The screen receives the whole source object and the post id as extras.
            intent.putExtra("category_source_data", sourceVHItem.getSourceData());
            intent.putExtra("announce_id", postData.getId());
            getActivity().startActivity(intent);
        }
    };

    public RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // debounce: load posts for visible sources once scrolling settles
            mHandler.removeCallbacks(mRunnable);
            // Each scroll event cancels the pending run and reschedules it, so events at 0, 50 and
            // 100 ms give a single run at about 250 ms.
            mHandler.postDelayed(mRunnable, 150L);

        }
    };

    /**
     * A Handler built without a looper binds to the looper of the thread that constructs the
     * fragment, so mRunnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The adapter is null until the first finished search, so scrolling before then loads
            // nothing.
            if (mSourceVerticalAdapter != null) {
                List<SourceVHItem> visibleVHItems = mSourceVerticalAdapter.getVisibleVHItems();
                for (SourceVHItem item : visibleVHItems) {
                    // Sources with a null or empty post list trigger a request, and sources that
                    // already hold posts are skipped.
                    if (item.getPostData() != null && item.getPostData().size() != 0) {
                        continue;
                    }
                    mSourceOldNewsInfo.getOldPosts(item);
                }
            }
        }
    };

    private ModelBase.Listener mSourceOldNewListener = new ModelBase.Listener<SourceVHItem, Void>() {
        @Override
        public void onStateChanged(ModelData<SourceVHItem, Void> data) {
            // Loaded posts are appended only while the model reports a next state and the
            // delivered data is non-null.
            if (mSourceOldNewsInfo.isNext() && data != null) {
                mSourceVerticalAdapter.addOldNews(data.getData());
            }

        }

        // Errors while loading older posts are ignored, so affected sources simply stay without
        // posts.
        @Override
        public void onError(ModelError error) {

        }
    };

    private ModelBase.Listener mSearchListener = new ModelBase.Listener<FullSearchData, Void>() {
        @Override
        public void onStateChanged(ModelData<FullSearchData, Void> state) {
            // Acts only when the search has finished and no next page is pending; a null source
            // list means nothing matched and shows the empty text.
            if (!mFullSearchInfo.isUpdating() && !mFullSearchInfo.isNext()) {
                if (((FullSearchData) mFullSearchInfo.getData()).getCategorySourceData() == null) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptySearch.setVisibility(View.VISIBLE);
                } else {
                    mEmptySearch.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // A fresh adapter is built for each finished result and set on the list, and
                    // later debounced loads read the visible items from this new adapter.
                    mSourceVerticalAdapter = new SourceVerticalAdapter(((FullSearchData) mFullSearchInfo.getData()).getCategorySourceData(), mPaginationListener, mSourcePostListener, mSubscribeSourceListener);
                    mRecyclerView.setAdapter(mSourceVerticalAdapter);
                }
            }
        }

        @Override
        public void onError(ModelError error) {
            // Any search error swaps the list for the empty text.
            mRecyclerView.setVisibility(View.GONE);
            mEmptySearch.setVisibility(View.VISIBLE);
        }
    };

    private OnSubscribeSourceListener mSubscribeSourceListener = new OnSubscribeSourceListener() {
        @Override
        public void onCategoryClicked(CategorySourceData categorySourceData) {
            // The clicked source is passed to the subscriptions model as it is.
            getModel().getSubscriptionsInfo().subscribeSourceCategory(categorySourceData);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The page-open event fires only when this tab becomes visible to the user.
            Analytics.openPage("Feeed search");
        }
    }
}
