/*
 * Fills a horizontal strip for one source from the posts in a SourceVHItem. When there are posts,
 * each one gets a post card and one progress cell follows the last. When there are none, the strip
 * shows two placeholder cells that display the source's title or a blank block. Post cards are
 * given this adapter as their click listener. It turns a clicked position back into the PostData
 * at that index and passes both the source item and the post to the weakly held
 * SourcePostListener.
 */
package anews.com.views.source.adapters.horizontal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnPostIdClickListener;
import anews.com.interfaces.SourcePostListener;
import anews.com.model.news.dto.PostData;
import anews.com.model.source.dto.SourceVHItem;

import java.lang.ref.WeakReference;

public class SourceHorizontalAdapter extends RecyclerView.Adapter<AbsSourceHorizontalVH> implements OnPostIdClickListener {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder.
     */
    private static final int ITEM_POST = 1;
    private static final int ITEM_PLACE_HOLDER = 2;
    private static final int ITEM_PROGRESS_HOLDER = 3;
    /**
     * Number of placeholder cells shown while the source has no posts.
     */
    private int mPlaceholderCountItem = 2;

    private SourceVHItem sourceVHItem;
    /**
     * Weak reference, so clicks are dropped once the listener has been collected.
     */
    private WeakReference<SourcePostListener> mOnPostClickedListener;

    public SourceHorizontalAdapter(SourceVHItem sourceVHItem, SourcePostListener onItemClickedListener) {
        this.sourceVHItem = sourceVHItem;
        mOnPostClickedListener = new WeakReference<>(onItemClickedListener);
    }

    @NonNull
    @Override
    public AbsSourceHorizontalVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_POST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_horizontal_post_item, parent, false);
            return new SourceHorizontalVH(view, this);
        } else if (viewType == ITEM_PROGRESS_HOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_progress_item, parent, false);
            return new SourceHorizontalProgressVH(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_horizontal_place_holder_item, parent, false);
            return new SourceHorizontalPlaceHolderVH(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull AbsSourceHorizontalVH viewHolder, int position) {
        if (viewHolder instanceof SourceHorizontalPlaceHolderVH) {
            ((SourceHorizontalPlaceHolderVH) viewHolder).setSourceInfo(sourceVHItem);
        } else {
            // The progress cell's position equals the list size, so this check skips it; its
            // setData does nothing anyway.
            if (sourceVHItem.getPostData().size() > position) {
                viewHolder.setData(sourceVHItem.getPostData().get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra cell for the trailing progress item; e.g. 5 posts give 6 cells, positions 0–4
        // posts and 5 progress.
        if (sourceVHItem.getPostData() != null && sourceVHItem.getPostData().size() != 0) {
            return sourceVHItem.getPostData().size() + 1;
        } else {
            return mPlaceholderCountItem;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (sourceVHItem.getPostData() != null && sourceVHItem.getPostData().size() != 0) {
            if (sourceVHItem.getPostData().size() > position) {
                return ITEM_POST;
            } else {
                return ITEM_PROGRESS_HOLDER;
            }
        } else {
            return ITEM_PLACE_HOLDER;
        }
    }

    @Override
    public void onPositionClicked(int position, View view) {
        // NO_POSITION can arrive while the holder is being removed; the clicked view is not used
        // here.
        if (position != RecyclerView.NO_POSITION && mOnPostClickedListener.get() != null) {
            mOnPostClickedListener.get().postClicked(sourceVHItem,sourceVHItem.getPostData().get(position));
        }
    }

}
