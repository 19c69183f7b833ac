/*
 * Shows one source row: its title, a subscribe toggle and a horizontal RecyclerView of that
 * source's posts. setData stores the SourceVHItem and installs a new SourceHorizontalAdapter for
 * it, with this holder as the post-click listener. Clicks are forwarded to the outer
 * SourcePostListener. Scrolling the strip near its end asks the pagination listener for older
 * posts, and the vertical adapter later appends them through getmRecyclerView. getScrolledPosition
 * and setScrolledPosition let the vertical adapter save and restore the strip's offset.
 */
package anews.com.views.source.adapters.vertical;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.OnSubscribeSourceListener;
import anews.com.interfaces.SourcePaginationListener;
import anews.com.interfaces.SourcePostListener;
import anews.com.model.news.dto.PostData;
import anews.com.model.source.dto.SourceVHItem;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.NotClearablePreferences;
import anews.com.utils.snap.SnapToBlock;
import anews.com.utils.ui.HorizontalLinearLayoutManager;
import anews.com.views.source.adapters.horizontal.SourceHorizontalAdapter;

import java.lang.ref.WeakReference;

public class SourceVerticalVH extends RecyclerView.ViewHolder implements View.OnClickListener, SourcePostListener {

    private TextView textCategoryName;
    private TextView textSubscribe;
    private RecyclerView mRecyclerView;
    /**
     * Posted so the check runs after the current layout; it reads adapter and sourceData, so
     * setData must have run first.
     */
    private RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int lastVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // The window is the last 3 items; with 20 items, a last visible position of 17
                    // or more triggers the request.
                    int oldPaginationStartPosition = adapter.getItemCount()-3;
                    // Every scroll event inside the window calls the listener again, so repeated
                    // calls for the same row reach it; an empty or null post list never triggers
                    // pagination.
                    if(sourceData.getPostData() != null && sourceData.getPostData().size() > 0 && lastVisibleItemPosition >= oldPaginationStartPosition && sourcePaginationListener.get() != null) {
                        sourcePaginationListener.get().paginationItem(sourceData);
                    }
                }
            });
        }
    };
    private SourceHorizontalAdapter adapter;
    private SourceVHItem sourceData;
    private WeakReference<SourcePaginationListener> sourcePaginationListener;
    /**
     * Both colours are resolved once from the theme at construction, so an existing holder keeps
     * the colours of the theme it was built under.
     */
    private int subscribeColor;
    private int unSubscribeColor;
    private WeakReference<SourcePostListener> sourcePostListener;
    private WeakReference<OnSubscribeSourceListener> mOnSubscribeSourceListener;

    public SourceVerticalVH(View itemView, SourcePostListener sourcePostListener, SourcePaginationListener sourcePaginationListener,
                            OnSubscribeSourceListener subscribeSourceListener) {
        super(itemView);

        this.sourcePaginationListener = new WeakReference<>(sourcePaginationListener);
        this.sourcePostListener = new WeakReference<>(sourcePostListener);
        this.mOnSubscribeSourceListener = new WeakReference<>(subscribeSourceListener);

        textCategoryName = itemView.findViewById(R.id.text_source_name);

        textSubscribe = itemView.findViewById(R.id.btn_subscribe);
        textSubscribe.setOnClickListener(this);


        mRecyclerView = itemView.findViewById(R.id.recycler_view_sources);

        mRecyclerView.setLayoutManager(new HorizontalLinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));

        subscribeColor = NotClearablePreferences.getInstance().isShowLightTheme() ? itemView.getResources().getColor(R.color.announce_text_source_light) : itemView.getResources().getColor(R.color.announce_text_source_dark);
        unSubscribeColor = NotClearablePreferences.getInstance().isShowLightTheme() ? itemView.getResources().getColor(R.color.black_50_percent) : itemView.getResources().getColor(R.color.white_50_percent);

        new SnapToBlock(2).attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnScrollListener(mRecyclerScrollListener);
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public void setData(SourceVHItem data) {
        sourceData = data;
        textCategoryName.setText(data.getSourceData().getTitle());

        updateSubscribeBtn();

        // A fresh adapter on every bind resets the strip to its start; the vertical adapter
        // restores the saved offset when the row is attached.
        adapter = new SourceHorizontalAdapter(data, this);

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Shows the action opposite to the current state: a subscribed source offers "unsubscribe" in
     * the dimmer colour.
     */
    private void updateSubscribeBtn() {
        if (sourceData.getSourceData().isSubscribed()) {
            textSubscribe.setText(R.string.str_unsubscribe);
            textSubscribe.setTextColor(unSubscribeColor);
        } else {
            textSubscribe.setText(R.string.str_subscribe);
            textSubscribe.setTextColor(subscribeColor);
        }
    }

    @Override
    public void onClick(View view) {
        if (mOnSubscribeSourceListener.get() != null) {
            // The flag is flipped and the button redrawn before the listener is told, so the
            // listener receives the already toggled source data; nothing changes if the listener
            // is gone.
            sourceData.getSourceData().setSubscribed(!sourceData.getSourceData().isSubscribed());
            updateSubscribeBtn();
            mOnSubscribeSourceListener.get().onCategoryClicked(sourceData.getSourceData());
            // Marks the global preference so other screens can tell subscriptions changed.
            GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        }
    }

    @Override
    public void postClicked(SourceVHItem item, PostData post) {
        if(sourcePostListener.get() != null) {
            sourcePostListener.get().postClicked(item, post);
        }
    }

    public int getScrolledPosition() {
        // Returns -1 when no post is fully visible; the adapter saves that value but only restores
        // positions above 0.
        return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    public void setScrolledPosition(int position) {
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPosition(position);
    }
}
