/*
 * Shows one announce's posts as a horizontal list backed by an ORMLite query cursor of PostData
 * rows. Every cursor row renders with the view type taken from the AnnounceVHItem. One extra
 * trailing slot follows, showing an end card or a progress card depending on whether more posts
 * are expected. With no rows, a fixed number of placeholder cards appear instead, top-style or
 * plain according to the item. View types travel as AnnounceVHType ordinals from getItemViewType
 * to onCreateViewHolder, and clicks from post cards come back through onPositionClicked to
 * listeners held by weak reference.
 */
package anews.com.views.announce.adapters.cursor;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anews.com.R;
import anews.com.interfaces.AnnouncePostListener;
import anews.com.interfaces.OnCategorySourceClickListener;
import anews.com.interfaces.OnPositionClickListener;
import anews.com.interfaces.OnPostIdClickListener;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.announce.dto.AnnounceVHType;
import anews.com.model.news.dto.PostData;
import anews.com.views.announce.adapters.horizontal.AbsAnnounceHorizontalVH;
import anews.com.views.announce.adapters.horizontal.AnnounceEndVH;
import anews.com.views.announce.adapters.horizontal.AnnounceHorizontalPlaceHolderVH;
import anews.com.views.announce.adapters.horizontal.AnnounceHorizontalPostVH;
import anews.com.views.announce.adapters.horizontal.AnnounceHorizontalTopPlaceHolderVH;
import anews.com.views.announce.adapters.horizontal.AnnounceHorizontalTopVH;
import anews.com.views.announce.adapters.horizontal.AnnounceProgressVH;

import com.j256.ormlite.stmt.PreparedQuery;

import java.lang.ref.WeakReference;

public class AnnounceHorizontalCursorAdapter extends AbsAnnounceOrmliteCursorAdapter<PostData, AbsAnnounceHorizontalVH>
        implements OnPositionClickListener, OnPostIdClickListener {
    private static final int ITEM_PLACE_HOLDER = 2;

    /**
     * Number of placeholder cards shown while the cursor is missing or empty.
     */
    private int mPlaceholderCountItem = 2;

    private AnnounceVHItem mAnnounceVHItem;

    /**
     * Weak references so the adapter does not keep the listeners alive; they must be set before a
     * click arrives.
     */
    private WeakReference<OnCategorySourceClickListener> mOnSourceListener;
    private WeakReference<AnnouncePostListener> mOnPostClickedListener;

    public AnnounceHorizontalCursorAdapter(AnnounceVHItem announceVHItem, PreparedQuery<PostData> preparedQuery, Cursor cursor) {
        super(cursor, preparedQuery);

        this.mAnnounceVHItem = announceVHItem;
    }

    public void setSourceListener(OnCategorySourceClickListener onSourceListener) {
        this.mOnSourceListener = new WeakReference<>(onSourceListener);
    }

    public void setAnnouncePostListener(AnnouncePostListener announcePostListener) {
        this.mOnPostClickedListener = new WeakReference<>(announcePostListener);
    }

    @Override
    public AbsAnnounceHorizontalVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an ordinal produced by getItemViewType, so it maps straight back to the enum
        // constant; a type without a case yields null.
        switch (AnnounceVHType.values()[viewType]) {
            case TOP: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_horizontal_top_item, parent, false);
                // The top card gets this adapter at creation, while post cards get it as a
                // listener on each bind.
                return new AnnounceHorizontalTopVH(view, this);
            }
            case TOP_PLACE_HOLDER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_horizontal_top_place_holder_item, parent, false);
                return new AnnounceHorizontalTopPlaceHolderVH(view);
            }
            case ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_horizontal_post_item, parent, false);
                return new AnnounceHorizontalPostVH(view);
            }
            case PLACE_HOLDER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_horizontal_place_holder_item, parent, false);
                return new AnnounceHorizontalPlaceHolderVH(view);
            }
            case END: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_end_item, parent, false);
                return  new  AnnounceEndVH(view);
            }
            case PROGRESS: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_announce_progress_item, parent, false);
                return  new  AnnounceProgressVH(view);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(AbsAnnounceHorizontalVH holder) {
        // Only the plain placeholder card is filled, with the category source title; other holders
        // are left as inflated.
        if (holder instanceof AnnounceHorizontalPlaceHolderVH) {
            ((AnnounceHorizontalPlaceHolderVH) holder).setSourceInfo(mAnnounceVHItem.getCategorySourceData());
        }
    }

    @Override
    public void onBindViewHolder(AbsAnnounceHorizontalVH holder, PostData data) {
        // For a top announce each card is labelled with the post's own feed title; otherwise every
        // card carries the category source title.
        holder.setData(data, mAnnounceVHItem.isTop() ? data.getFeedTitle() : mAnnounceVHItem.getCategorySourceData().getTitle());
        if (holder instanceof AnnounceHorizontalPostVH) {
            ((AnnounceHorizontalPostVH) holder).addListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getCursor() != null && getCursor().getCount() != 0) {
            // The only position past the last row is the trailing slot added by getItemCount; with
            // 5 rows, position 5 gives END when no more posts are expected, else PROGRESS.
            if (position > getCursor().getCount() - 1) {
                if (mAnnounceVHItem.isNoMorePosts()) {
                    return AnnounceVHType.END.ordinal();
                }
                return AnnounceVHType.PROGRESS.ordinal();
            } else {
                return mAnnounceVHItem.getAnnounceVHType().ordinal();
            }
        } else {
            // With no rows both placeholder slots use the same type, chosen by whether this is the
            // top announce.
            if (mAnnounceVHItem.isTop()) {
                return AnnounceVHType.TOP_PLACE_HOLDER.ordinal();
            } else {
                return AnnounceVHType.PLACE_HOLDER.ordinal();
            }
        }
    }

    @Override
    public void onPositionClick(int position) {
    }

    @Override
    public void onPositionClicked(int position, View view) {
        // A click on the source header opens the category; any other clicked view is expected to
        // carry its PostData as the view tag.
        if (view.getId() == R.id.view_source_container) {
            if (mOnSourceListener.get() != null) {
                mOnSourceListener.get().onCategoryClicked(mAnnounceVHItem.getCategorySourceData());
            }
        } else {
            if (mOnPostClickedListener.get() != null && position >= 0) {
                mOnPostClickedListener.get().postClicked(mAnnounceVHItem, (PostData) view.getTag());
            }
        }
    }

    public int getPostsSize() {
        // Counts real posts only, excluding the trailing slot and placeholders.
        if (getCursor() == null) {
            return 0;
        }
        return getCursor().getCount();
    }

    public boolean isNoMere() {
        return mAnnounceVHItem.isNoMorePosts();
    }

    @Override
    public int getItemCount() {
        // Example: 0 rows give 2 placeholder items; 5 rows give 6 items, the last being the END or
        // PROGRESS slot.
        if (getCursor() == null || getCursor().getCount() == 0) {
            return mPlaceholderCountItem;
        } else {
            return getCursor().getCount() + 1;
        }
    }

    public AnnounceVHItem getItem() {
        return mAnnounceVHItem;
    }
}
