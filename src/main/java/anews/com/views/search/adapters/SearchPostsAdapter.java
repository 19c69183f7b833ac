/*
 * Shows a list of PostData as PostVHItem rows and reports clicks as the clicked post. setData
 * replaces the list and redraws all rows. Each holder reports its adapter position through
 * onPositionClick, which maps that position back into the list and hands the post to the listener.
 */
package anews.com.views.search.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnPositionClickListener;
import anews.com.interfaces.OnPostDataClickListener;
import anews.com.model.news.dto.PostData;
import anews.com.views.source.adapters.vertical.PostVHItem;

import java.util.List;

public class SearchPostsAdapter extends RecyclerView.Adapter<PostVHItem> implements OnPositionClickListener {
    private List<PostData> mData;
    private OnPostDataClickListener listener;

    public SearchPostsAdapter(OnPostDataClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PostVHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_single_source_posts_item, parent, false);
        // The adapter itself is the holder's click callback, so clicks return here as positions.
        return new PostVHItem(view, this);
    }

    @Override
    public void onBindViewHolder(PostVHItem holder, int position) {
        holder.bindView(mData.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setData is
        // called.
        if (mData != null)
            return mData.size();
        return 0;
    }

    public void setData(List<PostData> data) {
        // The list is kept as given, and every row is rebound because no finer change notice is
        // sent.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void onPositionClick(int position) {
        // Position comes from the holder and must still index mData; a -1 position is ignored.
        if (position != RecyclerView.NO_POSITION) {
            listener.onPostClicked(mData.get(position));
        }
    }
}
