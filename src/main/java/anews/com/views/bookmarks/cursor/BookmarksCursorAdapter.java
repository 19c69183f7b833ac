/*
 * Holds a cursor and the ORMLite query that made it. changeCursor swaps both together, because
 * onBindViewHolder maps each row back to a BookmarksPostsIds with that same query. Each bound row
 * shows the linked post's title and gets a click listener that hands that post over. The item
 * count is the cursor's row count, or zero without a cursor.
 */
package anews.com.views.bookmarks.cursor;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import anews.com.R;
import anews.com.model.bookmarks.dto.BookmarksPostsIds;
import anews.com.model.news.dto.PostData;

/**
 * The bookmarked posts, one row each, over the bookmarks query's cursor.
 */
public class BookmarksCursorAdapter extends RecyclerView.Adapter<BookmarksCursorAdapter.BookmarkVH> {

    static class BookmarkVH extends RecyclerView.ViewHolder {
        final TextView textViewTitle;

        BookmarkVH(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.text_view_announce_title);
        }
    }

    public interface OnBookmarkClickListener {
        void onBookmarkClicked(PostData postData);
    }

    private OnBookmarkClickListener mListener;
    private Cursor mCursor;
    /**
     * Has to match the columns of mCursor, since it maps that cursor's rows.
     */
    private PreparedQuery<BookmarksPostsIds> mPreparedQuery;

    public BookmarksCursorAdapter(Cursor cursor, PreparedQuery<BookmarksPostsIds> preparedQuery) {
        mCursor = cursor;
        mPreparedQuery = preparedQuery;
    }

    public void setOnBookmarkClickListener(OnBookmarkClickListener listener) {
        mListener = listener;
    }

    /**
     * Takes the new cursor with the query that made it and closes the old cursor.
     */
    public void changeCursor(Cursor cursor, PreparedQuery<BookmarksPostsIds> preparedQuery) {
        Cursor old = mCursor;
        mCursor = cursor;
        mPreparedQuery = preparedQuery;
        // The old cursor is closed only when it differs from the new one, so passing the same
        // cursor again leaves it open.
        if (old != null && old != cursor) old.close();
        notifyDataSetChanged();
    }

    @Override
    public BookmarkVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookmarkVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_bookmarks_posts_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BookmarkVH holder, int position) {
        // A position the cursor cannot reach leaves the holder showing whatever it showed before.
        if (!mCursor.moveToPosition(position)) return;
        try {
            // Maps the row the cursor now stands on, so the move above has to come first.
            final BookmarksPostsIds data = mPreparedQuery.mapRow(new AndroidDatabaseResults(mCursor, null, false));
            // Without a linked post the title is cleared, since TextView shows null as empty text.
            holder.textViewTitle.setText(data.getPostData() != null ? data.getPostData().getTitle() : null);
            // A new listener on each bind captures this row's data, so a recycled holder opens its
            // current post.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && data.getPostData() != null) {
                        mListener.onBookmarkClicked(data.getPostData());
                    }
                }
            });
        } catch (SQLException e) {
            // On a mapping failure the row keeps its previous text and listener.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }
}
