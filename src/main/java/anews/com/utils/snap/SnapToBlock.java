/*
 * SnapHelper drives it: after a fling, findTargetSnapPosition picks an item whole blocks away;
 * after a plain scroll, findSnapView picks the view to settle on, and calculateDistanceToFinalSnap
 * gives the pixels from that view's start to the padded start. The block size is worked out again
 * on each call from the first laid-out child, so items are taken to be of one size. With a layout
 * manager other than LinearLayoutManager no snap is made.
 */
package anews.com.utils.snap;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a horizontal list to whole blocks (as many items as fit on the screen): a scroll stops
 * with a block's first item at the start, and a fling moves at most maxFlingBlocks blocks.
 */
public class SnapToBlock extends SnapHelper {

    private final int mMaxFlingBlocks;
    /**
     * Set only on attach; getBlockSize treats a null list as a block of one item.
     */
    private RecyclerView mRecyclerView;

    public SnapToBlock(int maxFlingBlocks) {
        mMaxFlingBlocks = maxFlingBlocks;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        mRecyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        OrientationHelper helper = getHelper(layoutManager);
        // Positive when the target starts past the padded start, so the list scrolls forward to
        // bring it there; negative scrolls back.
        int distance = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance;
        } else {
            out[1] = distance;
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager.getChildCount() == 0) {
            return null;
        }
        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        int blockSize = getBlockSize(lm);
        // Rounds the first visible position down to its block: with 3 items a block, position 7
        // gives 7 - 7 % 3 = 6.
        int blockStart = first - first % blockSize;
        View firstView = lm.findViewByPosition(first);
        OrientationHelper helper = getHelper(lm);
        // More than half of the first item gone: snap to the next block
        if (firstView != null && helper.getDecoratedEnd(firstView) - helper.getStartAfterPadding()
                < helper.getDecoratedMeasurement(firstView) / 2) {
            int next = blockStart + blockSize;
            if (next < lm.getItemCount()) {
                View nextView = lm.findViewByPosition(next);
                if (nextView != null) {
                    return nextView;
                }
            }
        }
        View view = lm.findViewByPosition(blockStart);
        if (view == null) {
            // The block's first item is already off screen: snap to the next block's start
            view = lm.findViewByPosition(blockStart + blockSize);
        }
        // Falls back to the first visible item when neither block start is laid out.
        return view != null ? view : firstView;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int blockSize = getBlockSize(lm);
        int blockStart = first - first % blockSize;
        int velocity = lm.canScrollHorizontally() ? velocityX : velocityY;
        // One block per 2000 px/s of speed, plus one, capped at mMaxFlingBlocks: 4500 gives 4500 /
        // 2000 + 1 = 3, so with a cap of 2 it moves 2.
        int blocks = Math.min(mMaxFlingBlocks, Math.max(1, Math.abs(velocity) / 2000 + 1));
        // Backward counts the current block as the first one, so a single block back stays at
        // blockStart: blockStart 6, size 3, 2 blocks gives 12 forward and 3 backward.
        int target = velocity > 0 ? blockStart + blocks * blockSize : blockStart - (blocks - 1) * blockSize;
        // Clamped into the adapter's range, so a fling near either end targets the first or the
        // last item.
        return Math.max(0, Math.min(target, lm.getItemCount() - 1));
    }

    private int getBlockSize(LinearLayoutManager lm) {
        View child = lm.getChildAt(0);
        if (child == null || mRecyclerView == null) {
            return 1;
        }
        OrientationHelper helper = getHelper(lm);
        int itemSize = helper.getDecoratedMeasurement(child);
        if (itemSize <= 0) {
            return 1;
        }
        // Whole items that fit in the space between the paddings: 1000 px of space and 300 px
        // items give 3; an item wider than the space still gives 1.
        return Math.max(1, helper.getTotalSpace() / itemSize);
    }

    private OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
    }
}
