/*
 * Shows the post results of the shared full-search model and opens the tapped post in
 * FullNewsActivity. The listener, active between onResume and onPause, reads the model's current
 * data rather than the state it is passed. It hands the posts list, or null, to showPosts, which
 * switches between the list and the empty text. An error shows the empty text. onPostClicked sends
 * the whole result list together with the tapped post's id.
 */
package anews.com.views.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnPostDataClickListener;
import anews.com.model.news.dto.PostData;
import anews.com.model.search.FullSearchInfo;
import anews.com.model.search.dto.FullSearchData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;
import anews.com.views.news.FullNewsActivity;
import anews.com.views.search.adapters.SearchPostsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the posts found by the full search; a tap opens them in FullNewsActivity as a plain post list.
 */
public class SearchPostsFragment extends AppFragment implements OnPostDataClickListener {
    public static final String TAG = "SearchPostsFragment";
    private RecyclerView mRecyclerView;
    private TextView mEmptySearch;
    private SearchPostsAdapter mAdapter;
    private FullSearchInfo mFullSearchInfo;

    public static SearchPostsFragment newInstance() {
        return new SearchPostsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_posts, container, false);
        mFullSearchInfo = getModel().getFullSearchInfo();
        mEmptySearch = view.findViewById(R.id.text_view_empty);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new SearchPostsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        registerModelListener(mFullSearchInfo, mSearchListener);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike the other fragments, this one passes false as the second argument.
        mFullSearchInfo.removeListener(mSearchListener, false);
    }

    private void showPosts(List<PostData> posts) {
        // A null list and an empty list both show the empty text; the adapter still receives the
        // value as passed, including null.
        boolean empty = posts == null || posts.isEmpty();
        mEmptySearch.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mAdapter.setData(posts);
    }

    private ModelBase.Listener mSearchListener = new ModelBase.Listener<FullSearchData, Void>() {
        @Override
        public void onStateChanged(ModelData<FullSearchData, Void> state) {
            // Skipped while the model is updating. The data is read from mFullSearchInfo itself,
            // not from the state argument.
            if (!mFullSearchInfo.isUpdating() && mFullSearchInfo.getData() != null) {
                FullSearchData data = (FullSearchData) mFullSearchInfo.getData();
                // If any level of the nested result is missing, null is passed, which shows the
                // empty text.
                showPosts(data.getSearchData() != null && data.getSearchData().getPosts() != null
                        ? data.getSearchData().getPosts().getPosts() : null);
            }
        }

        @Override
        public void onError(ModelError error) {
            showPosts(null);
        }
    };

    @Override
    public void onPostClicked(PostData post) {
        FullSearchData data = (FullSearchData) mFullSearchInfo.getData();
        Intent intent = new Intent(getActivity(), FullNewsActivity.class);
        intent.putExtra(FullNewsActivity.EXTRA_ONLY_POSTS_VIEW, true);
        // The results are copied into an ArrayList so they can travel as an intent extra; the
        // announce id sets the post the pager starts on.
        intent.putExtra(FullNewsActivity.EXTRA_ONLY_POSTS, new ArrayList<>(data.getSearchData().getPosts().getPosts()));
        intent.putExtra(FullNewsActivity.EXTRA_ANNOUNCE_ID, post.getId());
        getActivity().startActivity(intent);
    }
}
