/*
 * Adapts the outer vertical list of sources, where each row is a SourceVerticalVH with its own
 * horizontal post strip. Binding records each item's position on the item, so later pagination
 * results can be routed back to the right row. Attach and detach keep a position-to-holder map of
 * rows on screen and save or restore each row's inner scroll position on its SourceVHItem.
 * addOldNews uses that map to append a fetched page to a row that is still visible.
 * getVisibleVHItems reads the same map.
 */
package anews.com.views.source.adapters.vertical;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnSubscribeSourceListener;
import anews.com.interfaces.SourcePaginationListener;
import anews.com.interfaces.SourcePostListener;
import anews.com.model.source.dto.SourceVHItem;

import java.util.ArrayList;
import java.util.List;

public class SourceVerticalAdapter extends RecyclerView.Adapter<SourceVerticalVH> {

    /**
     * Shared list, not copied; the item objects are mutated here for positions, scroll state and
     * appended posts.
     */
    private List<SourceVHItem> mSourceData;
    private SourcePaginationListener mOldPaginationListener;
    private SourcePostListener mSourcePostListener;
    private OnSubscribeSourceListener mSubscribeSourceListener;

    public SourceVerticalAdapter(List<SourceVHItem> mSourceData, SourcePaginationListener mOldPaginationListener, SourcePostListener mSourcePostListener, OnSubscribeSourceListener mSubscribeSourceListener) {
        this.mSourceData = mSourceData;
        this.mOldPaginationListener = mOldPaginationListener;
        this.mSourcePostListener = mSourcePostListener;
        this.mSubscribeSourceListener = mSubscribeSourceListener;
    }

    @NonNull
    @Override
    public SourceVerticalVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_source_vertical_item, parent, false);
        return new SourceVerticalVH(v, mSourcePostListener, mOldPaginationListener, mSubscribeSourceListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SourceVerticalVH holder, int position) {
        // Stored on the item so that a SourceVHItem returned to addOldNews carries the row it
        // belongs to.
        mSourceData.get(position).setAdapterPosition(position);
        holder.setData(mSourceData.get(position));
    }

    @Override
    public int getItemCount() {
        return mSourceData != null ? mSourceData.size() : 0;
    }

    /**
     * Keys are adapter positions of attached rows; it is filled only on attach and emptied only on
     * detach.
     */
    private SparseArray<SourceVerticalVH> mHoldersOnScreen = new SparseArray<>();

    @Override
    public void onViewDetachedFromWindow(@NonNull SourceVerticalVH holder) {
        super.onViewDetachedFromWindow(holder);
        // Saves the first fully visible post of the row; this can be -1 when no post is fully
        // visible.
        if(mSourceData != null && mSourceData.size() - 1 >= holder.getAdapterPosition() && holder.getAdapterPosition() >= 0 ) {
            mSourceData.get(holder.getAdapterPosition()).setScrollPosition(holder.getScrolledPosition());
        }
        // A holder already removed reports -1 and is skipped, which can leave its entry in the
        // map.
        if(holder.getAdapterPosition() >= 0)
            mHoldersOnScreen.remove(holder.getAdapterPosition());
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SourceVerticalVH holder) {
        super.onViewAttachedToWindow(holder);
        if(mSourceData != null && mSourceData.size() - 1 >= holder.getAdapterPosition() && holder.getAdapterPosition() >= 0 ) {
            SourceVHItem item = mSourceData.get(holder.getAdapterPosition());

            // Only positions above 0 are restored, so 0 and the -1 "none visible" value both leave
            // the new strip at its start.
            if(item.getScrollPosition() > 0)
                holder.setScrolledPosition(item.getScrollPosition());
        }

        if(holder.getAdapterPosition() >= 0) {
            mHoldersOnScreen.put(holder.getAdapterPosition(), holder);
        }
    }

    /**
     * Add old news to the end of the post list of an on-screen source
     * @param data which will be added
     */
    public void addOldNews(SourceVHItem data) {
        int position = data.getAdapterPosition();
        SourceVerticalVH holder = mHoldersOnScreen.get(position);
        if(holder != null) {
            int sz = 0;
            if(mSourceData.get(position).getPostData() != null) {
                sz = mSourceData.get(position).getPostData().size();
            }

            RecyclerView listRv = holder.getmRecyclerView();

            if(sz == 0) {
                mSourceData.get(position).setPostData(data.getPostData());
                listRv.getAdapter().notifyDataSetChanged();
            } else {
                // Checked before appending: false means the strip was already scrolled to its end.
                boolean still = listRv.canScrollHorizontally(1);
                mSourceData.get(position).getPostData().addAll(data.getPostData());
                listRv.getAdapter().notifyItemRangeInserted(sz+1, data.getPostData().size());
                // When the user was at the end, the strip is repositioned near the old end; for
                // example, with 10 old posts it scrolls to post 8.
                if(!still) ((LinearLayoutManager) listRv.getLayoutManager()).scrollToPositionWithOffset(sz - 2, 0);
            }
        }
    }

    /**
     * SparseArray keeps keys in ascending order, so items come back sorted by adapter position.
     */
    public List<SourceVHItem> getVisibleVHItems() {
        List<SourceVHItem> list = new ArrayList<>();

        for(int i = 0 ; i < mHoldersOnScreen.size() ; i++) {
            list.add(mSourceData.get(mHoldersOnScreen.keyAt(i)));
        }

        return list;
    }
}
