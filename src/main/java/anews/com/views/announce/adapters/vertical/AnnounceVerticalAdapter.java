/*
 * Rows live in mRows as a mix of AnnounceVHItem objects and RowType markers. getItemViewType turns
 * each row into an ordinal, and onCreateViewHolder turns the ordinal back into a RowType. Each
 * announce item gets its horizontal cursor adapter on its first bind, from the DAO that
 * getPostsIdsDao picks; the adapter is cached in mHorizontalAdapters and re-queried through
 * updateHorizontalAdapter. addAllAnnounces rebuilds everything, addAd slips the ad marker in after
 * the announce rows, and removals go through removeItemList. A scroll position requested for an
 * item waits in mScrollPositions until that row is bound again.
 */
package anews.com.views.announce.adapters.vertical;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.interfaces.AnnouncePaginationListener;
import anews.com.interfaces.AnnouncePostListener;
import anews.com.interfaces.LoadAdsCallback;
import anews.com.interfaces.OnActiveScrollingPositionListener;
import anews.com.interfaces.OnAdapterClickListener;
import anews.com.interfaces.OnAnnouncesHelpActionListener;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.interfaces.OnViewScreenListener;
import anews.com.model.DBHelperFactory;
import anews.com.model.announce.dto.AnnounceHelpVHType;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.news.dao.SourcePostsIdsDao;
import anews.com.preferences.NotClearablePreferences;
import anews.com.views.announce.adapters.cursor.AnnounceHorizontalCursorAdapter;
import anews.com.views.announce.adapters.horizontal.AnnounceHorizontalOnboardingAppAdapter;

import com.yandex.mobile.ads.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The announces feed: one row per announce item (the region top, then each subscribed source)
 * with its posts in a horizontal cursor list, then the ad slot, the help rows that are due
 * (onboarding, rate the app, allow notifications) and a last row that opens the catalog.
 * Announce rows come first, so an item's adapter position is its index in the loaded list.
 */
public class AnnounceVerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types are these ordinals, and onCreateViewHolder decodes them with RowType.values(), so
     * an announce row reports TOP or SOURCE while every other row reports its own marker.
     */
    private enum RowType {
        TOP, SOURCE, AD, ONBOARDING, RATE_APP, PUSH_PERMISSION, END
    }

    /**
     * Holds AnnounceVHItem objects for announce rows and RowType constants for the rest, so
     * indexOf and contains can find a marker row by its constant.
     */
    private final List<Object> mRows = new ArrayList<>();
    /**
     * Keyed by the item object itself, not by equals, so a lookup only hits when it is given the
     * same instance that was bound.
     */
    private final Map<AnnounceVHItem, AnnounceHorizontalCursorAdapter> mHorizontalAdapters = new IdentityHashMap<>();
    /**
     * Scroll target of the posts list per item, kept until the row's next bind applies it and
     * removes it.
     */
    private final Map<AnnounceVHItem, Integer> mScrollPositions = new IdentityHashMap<>();

    private AnnouncePostListener mPostListener;
    private AnnouncePaginationListener mPaginationListener;
    private OnAnnouncesHelpActionListener mHelpActionListener;
    private OnCategorySourceClickListener mSourceListener;
    private LoadAdsCallback mLoadAdsCallback;
    private OnAdapterClickListener mAdapterClickListener;
    private OnViewScreenListener<AnnounceVHItem> mOnViewScreenListener;
    private OnActiveScrollingPositionListener mOnActiveScrollingPosition;
    /**
     * Set by addAd; while it is null, addAllAnnounces leaves out the ad row.
     */
    private NativeAd mNativeAd;

    /**
     * Help actions of the feed rows; closing the notifications row also takes it out of the list.
     */
    private OnAnnouncesHelpActionListener mRowHelpListener = new OnAnnouncesHelpActionListener() {
        @Override
        public void onAnnounceHelpAction(AnnounceHelpVHType type, int adapterPosition) {
            mHelpActionListener.onAnnounceHelpAction(type, adapterPosition);
            // The outer listener hears the action first; only the close action also takes the
            // notifications row out of the feed.
            if (type == AnnounceHelpVHType.CLOSE_PUSH_PERMISSION) {
                removePushItem();
            }
        }
    };

    public AnnounceVerticalAdapter(AnnouncePostListener postListener, AnnouncePaginationListener paginationListener,
                                   OnAnnouncesHelpActionListener helpActionListener, OnCategorySourceClickListener sourceListener,
                                   LoadAdsCallback loadAdsCallback, OnAdapterClickListener adapterClickListener) {
        this.mPostListener = postListener;
        this.mPaginationListener = paginationListener;
        this.mHelpActionListener = helpActionListener;
        this.mSourceListener = sourceListener;
        this.mLoadAdsCallback = loadAdsCallback;
        this.mAdapterClickListener = adapterClickListener;
    }

    public void setOnViewScreenListener(OnViewScreenListener<AnnounceVHItem> listener) {
        this.mOnViewScreenListener = listener;
    }

    public void setOnActiveScrollingPosition(OnActiveScrollingPositionListener onActiveScrollingPosition) {
        this.mOnActiveScrollingPosition = onActiveScrollingPosition;
    }

    /**
     * Replaces the feed with a freshly loaded list; the old cursors are closed and a new ad is
     * asked for.
     */
    public void addAllAnnounces(List<AnnounceVHItem> data) {
        // The old adapters drop their cursors before the cache is emptied, because the new list
        // gets fresh adapters on its first bind.
        for (AnnounceHorizontalCursorAdapter adapter : mHorizontalAdapters.values()) {
            adapter.changeCursor(null);
        }
        mHorizontalAdapters.clear();
        mRows.clear();
        // A null list leaves only the helper rows and the end row.
        if (data != null) {
            mRows.addAll(data);
        }
        // The ad row goes in only when an ad is already held; otherwise addAd inserts it when one
        // arrives.
        if (mNativeAd != null) {
            mRows.add(RowType.AD);
        }
        if (NotClearablePreferences.getInstance().isNeedShowOnboarding()) {
            mRows.add(RowType.ONBOARDING);
        }
        // A stored time of 0 or less means no rate prompt is due; otherwise the row shows once the
        // clock passes it, e.g. stored 1000 and now 1500 adds the row, now 900 does not.
        long rateTime = NotClearablePreferences.getInstance().getAppRateShowTime();
        if (rateTime > 0 && System.currentTimeMillis() >= rateTime) {
            mRows.add(RowType.RATE_APP);
        }
        if (NotClearablePreferences.getInstance().isNeedShowPermissionPost()) {
            mRows.add(RowType.PUSH_PERMISSION);
        }
        // The end row is added last every time, so it always closes the list.
        mRows.add(RowType.END);
        notifyDataSetChanged();
        // A new ad is asked for on every rebuild, after the rows are already shown.
        mLoadAdsCallback.loadYAAd();
    }

    public void addNewAnnounces(AnnounceVHItem item) {
        updateHorizontalAdapter(item);
    }

    public void addOldAnnounces(AnnounceVHItem item) {
        updateHorizontalAdapter(item);
    }

    /**
     * Re-reads the posts of one row from the database after the model stored new or older ones.
     */
    private void updateHorizontalAdapter(AnnounceVHItem item) {
        // Only rows bound at least once have an adapter; a row not yet bound reads the database on
        // its first bind anyway.
        AnnounceHorizontalCursorAdapter adapter = mHorizontalAdapters.get(item);
        if (adapter != null) {
            getPostsIdsDao(item).updateCursorAdapter(adapter);
        }
    }

    private SourcePostsIdsDao getPostsIdsDao(AnnounceVHItem item) {
        // The top check comes first, so an item that is both top and stream reads from the top
        // DAO; the feed DAO is the fallback for every other source.
        if (item.getCategorySourceData().isTop()) {
            return DBHelperFactory.getHelper().getTopPostsIdsDao();
        } else if (item.getCategorySourceData().isStream()) {
            return DBHelperFactory.getHelper().getStreamPostsIds();
        }
        return DBHelperFactory.getHelper().getFeedPostsIds();
    }

    public void addAd(NativeAd nativeAd) {
        // True only when an ad was held and its row is still in the list; the first ad, or an ad
        // after its row was removed, inserts a new row, while a later ad only replaces mNativeAd.
        boolean hasAdRow = mNativeAd != null && mRows.contains(RowType.AD);
        mNativeAd = nativeAd;
        if (!hasAdRow) {
            // Walks past the leading announce rows, e.g. [item, item, ONBOARDING, END] gives
            // position 2 and becomes [item, item, AD, ONBOARDING, END].
            int position = 0;
            while (position < mRows.size() && mRows.get(position) instanceof AnnounceVHItem) {
                position++;
            }
            mRows.add(position, RowType.AD);
            notifyItemInserted(position);
        }
    }

    public AnnounceVHItem getItem(int position) {
        // Returns null for an out-of-range position and for a marker row.
        if (position >= 0 && position < mRows.size() && mRows.get(position) instanceof AnnounceVHItem) {
            return (AnnounceVHItem) mRows.get(position);
        }
        return null;
    }

    /**
     * Removes any kind of row; a removed announce row's cached adapter stays in
     * mHorizontalAdapters until the next addAllAnnounces.
     */
    public void removeItemList(int position) {
        if (position >= 0 && position < mRows.size()) {
            mRows.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removePushItem() {
        // indexOf returns -1 once the row is gone, so a second call does nothing.
        int position = mRows.indexOf(RowType.PUSH_PERMISSION);
        if (position >= 0) {
            removeItemList(position);
        }
    }

    /**
     * Scrolls the posts of one row back to the post the user came back from; its cards are read
     * again, so a post read there shows as read.
     */
    public void scrollToAnnouncesPosition(AnnounceVHItem announceVHItem, int scrollPosition) {
        if (announceVHItem == null) {
            return;
        }
        // Stored before the rebind so that onBindViewHolder can apply it.
        mScrollPositions.put(announceVHItem, scrollPosition);
        updateHorizontalAdapter(announceVHItem);
        // If the item is not in the list, nothing is rebound and the stored position waits for a
        // later bind.
        int position = mRows.indexOf(announceVHItem);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void update() {
        // Every cached adapter is re-queried, then all rows rebind, so rows without an adapter
        // read fresh on that bind.
        for (AnnounceVHItem item : mHorizontalAdapters.keySet()) {
            updateHorizontalAdapter(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The row object decides the type: items by isTop, markers by their own ordinal.
        Object row = mRows.get(position);
        if (row instanceof AnnounceVHItem) {
            return ((AnnounceVHItem) row).isTop() ? RowType.TOP.ordinal() : RowType.SOURCE.ordinal();
        }
        return ((RowType) row).ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Maps a clickable view id to the help action it triggers; it is filled only for the help
        // rows.
        Map<Integer, AnnounceHelpVHType> actions = new HashMap<>();
        // END, the only type not listed, falls to default and becomes the catalog row.
        switch (RowType.values()[viewType]) {
            case TOP:
                return new AnnounceVerticalVH(inflater.inflate(R.layout.recycler_announce_vertical_top_item, parent, false),
                        mPaginationListener, mOnActiveScrollingPosition, mSourceListener);
            case SOURCE:
                return new AnnounceVerticalVH(inflater.inflate(R.layout.recycler_announce_vertical_item, parent, false),
                        mPaginationListener, mOnActiveScrollingPosition, mSourceListener);
            case AD:
                // A plain holder around the ad layout; onBindViewHolder binds nothing into it.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.recycler_announce_ad_item, parent, false)) {
                };
            case ONBOARDING:
                return createOnboardingVH(inflater.inflate(R.layout.recycler_announce_onboarding_app, parent, false));
            case RATE_APP:
                actions.put(R.id.text_view_title, AnnounceHelpVHType.OPEN_GOOGLE_PLAY);
                actions.put(R.id.text_view_remind_later, AnnounceHelpVHType.RATE_REMIND_LATER);
                return new AnnounceHelpVH(inflater.inflate(R.layout.recycler_announce_rate_app_item, parent, false), actions, mRowHelpListener);
            case PUSH_PERMISSION:
                actions.put(R.id.text_view_title, AnnounceHelpVHType.SHOW_PUSH_PERMISSION);
                actions.put(R.id.text_view_close, AnnounceHelpVHType.CLOSE_PUSH_PERMISSION);
                return new AnnounceHelpVH(inflater.inflate(R.layout.recycler_announce_push_permission_item_v2, parent, false), actions, mRowHelpListener);
            default:
                actions.put(R.id.text_view_open_catalog, AnnounceHelpVHType.SHOW_CATALOG);
                return new AnnounceHelpVH(inflater.inflate(R.layout.recycler_announce_end_category_item, parent, false), actions, mRowHelpListener);
        }
    }

    /**
     * The onboarding cards report their own position in the card list; the feed needs the row's.
     */
    private RecyclerView.ViewHolder createOnboardingVH(View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view_onboarding_app);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // The onboarding cards scroll sideways inside their one feed row.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new AnnounceHorizontalOnboardingAppAdapter(new OnAnnouncesHelpActionListener() {
            @Override
            public void onAnnounceHelpAction(AnnounceHelpVHType type, int adapterPosition) {
                // The card's own position is dropped and the row's feed position is sent; the
                // library reports NO_POSITION (-1) for it while the row is being laid out or
                // removed.
                mHelpActionListener.onAnnounceHelpAction(type, holder.getAdapterPosition());
            }
        }));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only announce rows are bound; the other layouts carry no per-row data here.
        if (holder instanceof AnnounceVerticalVH) {
            AnnounceVHItem item = (AnnounceVHItem) mRows.get(position);
            AnnounceHorizontalCursorAdapter adapter = mHorizontalAdapters.get(item);
            // The DAO builds the adapter with its cursor on first use, and the listeners are set
            // once, before it is cached.
            if (adapter == null) {
                adapter = getPostsIdsDao(item).getPreparedCursorAdapter(item);
                adapter.setSourceListener(mSourceListener);
                adapter.setAnnouncePostListener(mPostListener);
                mHorizontalAdapters.put(item, adapter);
            }
            ((AnnounceVerticalVH) holder).bind(item, adapter);
            // Removing the entry applies the scroll once, so later rebinds keep the user's own
            // scroll position.
            Integer scrollPosition = mScrollPositions.remove(item);
            if (scrollPosition != null) {
                ((AnnounceVerticalVH) holder).scrollToPosition(scrollPosition);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder already holds its item here, because bind runs before the view is attached.
        if (holder instanceof AnnounceVerticalVH && mOnViewScreenListener != null) {
            mOnViewScreenListener.onItemAttached(((AnnounceVerticalVH) holder).getItem());
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Skipped for a holder that never got an item.
        if (holder instanceof AnnounceVerticalVH && mOnViewScreenListener != null
                && ((AnnounceVerticalVH) holder).getItem() != null) {
            mOnViewScreenListener.onItemDetached(((AnnounceVerticalVH) holder).getItem());
        }
    }

    @Override
    public int getItemCount() {
        // Counts every row, markers included.
        return mRows.size();
    }
}
