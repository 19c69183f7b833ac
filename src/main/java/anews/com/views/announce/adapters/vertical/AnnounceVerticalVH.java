/*
 * The constructor wires the title click and a scroll listener to the horizontal list once per
 * holder. bind then points the holder at its item and cursor adapter, which the scroll listener
 * reads, so the listener does nothing before the first bind. On each horizontal scroll it reports
 * the row's feed position as active, and once the last item is visible it asks the pagination
 * listener for older posts of mItem.
 */
package anews.com.views.announce.adapters.vertical;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.AnnouncePaginationListener;
import anews.com.interfaces.OnActiveScrollingPositionListener;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.views.announce.adapters.cursor.AnnounceHorizontalCursorAdapter;

/**
 * One row of the feed: the region top or one subscribed source, its posts in a horizontal list.
 * Scrolling that list to its end asks for older posts.
 */
public class AnnounceVerticalVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RecyclerView mRecyclerHorizontal;
    private TextView mTextSource;
    private LinearLayoutManager mLayoutManager;
    private AnnounceVHItem mItem;
    private AnnounceHorizontalCursorAdapter mAdapter;
    private OnCategorySourceClickListener mSourceListener;

    public AnnounceVerticalVH(View itemView, final AnnouncePaginationListener paginationListener,
                              final OnActiveScrollingPositionListener activeScrollingPositionListener,
                              OnCategorySourceClickListener sourceListener) {
        super(itemView);
        mSourceListener = sourceListener;
        mTextSource = itemView.findViewById(R.id.text_view_source);
        // The top layout may have no source title, so both this and bind guard against its
        // absence.
        if (mTextSource != null) {
            mTextSource.setOnClickListener(this);
        }
        mRecyclerHorizontal = itemView.findViewById(R.id.recycler_view_horizontal);
        mLayoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerHorizontal.setLayoutManager(mLayoutManager);
        mRecyclerHorizontal.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mItem == null || mAdapter == null) {
                    return;
                }
                // The library also calls onScrolled with zero deltas after a layout change; only
                // real horizontal movement reports the row as active.
                if (dx != 0 && activeScrollingPositionListener != null) {
                    activeScrollingPositionListener.onActivePosition(getAdapterPosition());
                }
                // The last item is the progress row while older posts may exist.
                if (mAdapter.getPostsSize() > 0 && !mItem.isNoMorePosts()
                        && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    // Runs on every scroll callback while the end is visible, e.g. with
                    // getItemCount 11 whenever the last visible index reaches 10, until the item
                    // is marked as having no more posts.
                    paginationListener.paginationItem(mItem);
                }
            }
        });
    }

    public void bind(AnnounceVHItem item, AnnounceHorizontalCursorAdapter adapter) {
        mItem = item;
        mAdapter = adapter;
        if (mTextSource != null) {
            mTextSource.setText(item.getCategorySourceData().getTitle());
        }
        // Reattaching the same adapter would reset the horizontal list, so a rebind of the same
        // row keeps its scroll.
        if (mRecyclerHorizontal.getAdapter() != adapter) {
            mRecyclerHorizontal.setAdapter(adapter);
        }
    }

    public AnnounceVHItem getItem() {
        return mItem;
    }

    public void scrollToPosition(int position) {
        mLayoutManager.scrollToPosition(position);
    }

    @Override
    public void onClick(View view) {
        // Taps before the first bind, or with no listener set, are ignored.
        if (mSourceListener != null && mItem != null) {
            mSourceListener.onCategoryClicked(mItem.getCategorySourceData());
        }
    }
}
