/*
 * RecyclerView whose rows can be dragged up and down. An ItemTouchHelper callback decides which
 * rows move and applies each swap through a ReorderAdapter, while an IMovable adapter can pin
 * single positions. When a handle view id is set, a touch listener starts the drag on ACTION_DOWN
 * over that handle; otherwise a long press anywhere on a row drags it.
 */
package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.dormelor.bestru.ui.adapter.IMovable;

/**
 * RecyclerView whose rows the user drags by their handle view (setReorderViewId) to reorder
 * them; the ReorderAdapter swaps its elements, an IMovable adapter tells which rows may move.
 */
public class ReorderRecyclerView extends RecyclerView {

    /** Adapter of a ReorderRecyclerView: swaps two elements when a row is dragged over another. */
    public static abstract class ReorderAdapter<VH extends ViewHolder> extends Adapter<VH> {
        /**
         * Called once per step of a drag, with adjacent positions, before the view is told of the
         * move.
         */
        public abstract void swapElements(int fromIndex, int toIndex);
    }

    /**
     * NO_ID means no handle, which turns on long-press dragging of the whole row.
     */
    private int mReorderViewId = View.NO_ID;
    private final ItemTouchHelper mTouchHelper;

    public ReorderRecyclerView(Context context) {
        this(context, null);
    }

    public ReorderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                // Drag flags are only up and down, and only for movable rows; the swipe flags are
                // 0, so onSwiped is never reached.
                return makeMovementFlags(canMove(viewHolder.getAdapterPosition())
                        ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // A drop onto a pinned position is refused, and so is any move when the adapter
                // cannot swap its data.
                if (!canMove(to) || !(getAdapter() instanceof ReorderAdapter)) {
                    return false;
                }
                ((ReorderAdapter<?>) getAdapter()).swapElements(from, to);
                // Notifying after the swap keeps the adapter's data and the shown rows in the same
                // order.
                getAdapter().notifyItemMoved(from, to);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return mReorderViewId == View.NO_ID;
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
            }
        });
        mTouchHelper.attachToRecyclerView(this);
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The handle is looked up inside the row under the touch, and only its horizontal
                // span is tested. For a row at left 0 with a handle from 600 to 720, x = 650
                // starts a drag and x = 100 does not.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN && mReorderViewId != View.NO_ID) {
                    View row = findChildViewUnder(e.getX(), e.getY());
                    View handle = row == null ? null : row.findViewById(mReorderViewId);
                    if (handle != null && handle.isShown()
                            && e.getX() >= row.getLeft() + handle.getLeft() && e.getX() <= row.getLeft() + handle.getRight()) {
                        mTouchHelper.startDrag(getChildViewHolder(row));
                    }
                }
                // Returning false lets the gesture keep flowing to the ItemTouchHelper and the
                // list's scrolling.
                return false;
            }
        });
    }

    public void setReorderViewId(int reorderViewId) {
        mReorderViewId = reorderViewId;
    }

    private boolean canMove(int position) {
        // NO_POSITION comes from a holder that has no adapter position; adapters without IMovable
        // let every row move.
        return position != NO_POSITION
                && (!(getAdapter() instanceof IMovable) || ((IMovable) getAdapter()).isCanMove(position));
    }
}
