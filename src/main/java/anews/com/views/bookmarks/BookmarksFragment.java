/*
 * onCreateView takes the prepared cursor adapter from the model's BookmarksInfo. onResume
 * registers a model listener, shows the stored bookmarks and asks for the server list, and onPause
 * removes the listener again. When the model reports a change and has stopped updating, updateView
 * re-queries the database and shows the empty view when nothing is left. Row taps come back
 * through onBookmarkClicked and open the full news.
 */
package anews.com.views.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.model.bookmarks.BookmarksInfo;
import anews.com.model.news.dto.PostData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;
import anews.com.views.bookmarks.cursor.BookmarksCursorAdapter;
import anews.com.views.news.FullNewsActivity;

/**
 * The bookmarks tab: the bookmarked posts, synced with the server on each visit; a tap opens
 * them in the full news.
 */
public class BookmarksFragment extends AppFragment implements BookmarksCursorAdapter.OnBookmarkClickListener {
    private BookmarksInfo mBookmarksInfo;
    private BookmarksCursorAdapter mAdapter;
    private View mEmptyView;

    public static BookmarksFragment newInstance() {
        return new BookmarksFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        setActionBarTitle(R.string.str_bookmarks);
        mEmptyView = view.findViewById(R.id.empty_view);
        mBookmarksInfo = getModel().getBookmarksInfo();
        mAdapter = mBookmarksInfo.getPreparedBookmarksCursorAdapter();
        mAdapter.setOnBookmarkClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_bookmarks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        // Registered before the request below, so a quick answer still reaches this fragment.
        registerModelListener(mBookmarksInfo, mBookmarksListener);
        super.onResume();
        // Shows the stored bookmarks at once, before the server answers.
        updateView();
        mBookmarksInfo.getBookMarks();
        Analytics.openPage("Bookmarks");
    }

    @Override
    public void onPause() {
        super.onPause();
        mBookmarksInfo.removeListener(mBookmarksListener, true);
    }

    @Override
    public void updateView() {
        mBookmarksInfo.updateBookmarksAdapter(mAdapter);
        // Checked after the re-query, so the empty view follows the fresh count.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBookmarkClicked(PostData postData) {
        // The favorites flag and the post id tell FullNewsActivity which post to open and in what
        // mode.
        startActivity(new Intent(getActivity(), FullNewsActivity.class)
                .putExtra(FullNewsActivity.EXTRA_FAVORITES_POSTS_VIEW, true)
                .putExtra(FullNewsActivity.EXTRA_ANNOUNCE_ID, postData.getId()));
    }

    private ModelBase.Listener mBookmarksListener = new ModelBase.Listener<Void, Void>() {
        @Override
        public void onStateChanged(ModelData<Void, Void> modelData) {
            // States reported while the model is still updating are skipped, so the list reloads
            // only once the update is done; errors are ignored and the last stored list stays.
            if (!mBookmarksInfo.isUpdating()) {
                updateView();
            }
        }

        @Override
        public void onError(ModelError error) {
        }
    };
}
