/*
 * Adapts a database Cursor to a RecyclerView, one item per row, with stable ids read from the
 * row's "id" column. Binding moves the shared cursor to the requested row and passes it to the
 * subclass hook, or calls the cursorless hook when the cursor is empty. changeCursor installs new
 * data, closes the old cursor and notifies the list.
 */
package anews.com.views.announce.adapters.cursor;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbsAnnounceHorizontalCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;
    private boolean mDataValid;
    private int mRowIdColumn;

    public AbsAnnounceHorizontalCursorAdapter(Cursor cursor) {
        mCursor = cursor;
        mDataValid = cursor != null;
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "id"
        // column; -1 marks the state with no cursor.
        mRowIdColumn = mDataValid ? mCursor.getColumnIndexOrThrow("id") : -1;
        setHasStableIds(true);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        if (hasStableIds() && mDataValid && mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                return mCursor.getLong(mRowIdColumn);
            }
        }
        return -1;
    }

    public Object getItem(int position) {
        if (mDataValid && mCursor != null) {
            mCursor.moveToPosition(position);
            // Returns the shared cursor itself, moved to the row.
            return mCursor;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int viewType) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (mCursor.getCount() == 0) {
            onBindViewHolder(viewHolder);
            return;
        }
        if (!mCursor.moveToPosition(viewType)) {
            if (viewType > mCursor.getCount()) {
                onBindViewHolder(viewHolder);
            }
            return;
        }

        onBindViewHolder(viewHolder, mCursor);
    }

    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    private Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            // Returning null keeps changeCursor from closing the cursor that is still in use.
            return null;
        }
        // Taken before mCursor changes, so the removal range covers the items the old cursor was
        // showing.
        int itemCount = getItemCount();

        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        if (newCursor != null) {
            mRowIdColumn = newCursor.getColumnIndexOrThrow("id");
            mDataValid = true;
            notifyDataSetChanged();
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            notifyItemRangeRemoved(0, itemCount);
        }
        return oldCursor;
    }

    public abstract void onBindViewHolder(VH holder);

    public abstract void onBindViewHolder(VH holder, Cursor cursor);
}
