/*
 * Adapts one source's post list for a RecyclerView of PostVHItem cards. It wraps the given
 * CategorySourceData in its own SourceVHItem. setData either fills an empty list or appends a
 * further page to it. Card clicks come back through onPositionClick and go out to the
 * SourcePostListener together with the wrapping item.
 */
package anews.com.views.source.adapters.vertical;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnPositionClickListener;
import anews.com.interfaces.SourcePostListener;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.PostData;
import anews.com.model.source.dto.SourceVHItem;

public class SingleSourcePostsAdapter extends RecyclerView.Adapter<PostVHItem> implements OnPositionClickListener{

    private SourceVHItem mData;
    private SourcePostListener sourcePostListener;

    public SingleSourcePostsAdapter(CategorySourceData data, SourcePostListener sourcePostListener) {
        mData = new SourceVHItem(data);
        this.sourcePostListener = sourcePostListener;
    }

    /**
     * Only the post list of the incoming item is used; its other fields are ignored.
     */
    public void setData(SourceVHItem data) {


        // When empty, the list is swapped in whole; otherwise it is appended. For example, with 10
        // posts and 5 new ones, the size becomes 15 and the insert is reported at 10 for 5 items.
        if(getItemCount() == 0) {
            mData.setPostData(data.getPostData());
            notifyDataSetChanged();
        }
        else {
            mData.getPostData().addAll(data.getPostData());
            notifyItemRangeInserted(mData.getPostData().size()-data.getPostData().size(), data.getPostData().size());
        }

    }

    @NonNull
    @Override
    public PostVHItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostVHItem(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_single_source_posts_item, parent, false),this);
    }

    @Override
    public void onBindViewHolder(@NonNull PostVHItem holder, int position) {
        // The post list is cast per element to PostData, so any other element type fails here at
        // bind time.
        holder.bindView((PostData) mData.getPostData().get(position));
    }

    @Override
    public int getItemCount() {
        // A null post list counts as empty, which also sends the first setData down the replace
        // path.
        return mData.getPostData() != null ? mData.getPostData().size() : 0;
    }

    public SourceVHItem getSourceVHItem() {
        return mData;
    }


    @Override
    public void onPositionClick(int layoutPosition) {
        // Position comes from the holder and indexes the current list; a -1 position is ignored.
        if (layoutPosition != RecyclerView.NO_POSITION) {
            sourcePostListener.postClicked(mData, (PostData) mData.getPostData().get(layoutPosition));
        }
    }

}
