/*
 * Drag controller for a DragSortListView in which a drag starts on touch-down on a row's drag
 * handle and swipe removal is turned off. The floating view is built from the adapter's own row
 * view. While dragging, its vertical position is clamped between the rows the adapter reports as
 * bounding the moved element, so an item stays inside its block.
 */
package ru.dormelor.bestru.ui.adapter;

import android.graphics.Point;
import android.view.View;

import anews.com.R;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class SectionController extends DragSortController {
    DragSortListView mDslv;
    private int origHeight = -1;
    private IMergeAdapter mAdapter;

    public SectionController(DragSortListView dslv, IMergeAdapter adapter) {
        super(dslv, R.id.list_row_edit_category_simple_iv_drag,
                DragSortController.ON_DOWN, 0);
        setRemoveEnabled(false);
        mDslv = dslv;
        mAdapter = adapter;

    }

    @Override
    public View onCreateFloatView(int position) {
        View v = mAdapter.getView(position, null, mDslv);
        return v;
    }

    /**
     * Clamping applies only to boundary rows that are on screen. With the first visible row at 10
     * and pos[0] at 12, the upper row is child 2, and a bottom of 300 with a divider of 2 keeps y
     * at 302 or more. The lower limit subtracts the float view's height so its bottom stops above
     * the end row.
     */
    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        final int first = mDslv.getFirstVisiblePosition();
        final int lvDivHeight = mDslv.getDividerHeight();
        int last = mDslv.getLastVisiblePosition();

        int[] pos = mAdapter.getStartAndEndMovedElement();

        if (origHeight == -1) {
            origHeight = floatView.getHeight();
        }

        View firstElement = null;

        if (pos[0] >= first) {
            firstElement = mDslv.getChildAt(pos[0] - first);
        }
        if (firstElement != null) {
            int limit = firstElement.getBottom() + lvDivHeight;
            if (floatPoint.y < limit) {
                floatPoint.y = limit;
            }
        }

        View lastElement = null;

        if (pos[1] <= last) {
            lastElement = mDslv.getChildAt(pos[1] - first);
        }
        if (lastElement != null) {
            int limit = lastElement.getTop() - lvDivHeight - floatView.getHeight();
            if (floatPoint.y > limit) {
                floatPoint.y = limit;
            }
        }
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        // do nothing
    }
}
