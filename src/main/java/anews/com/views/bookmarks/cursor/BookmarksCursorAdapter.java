package anews.com.views.bookmarks.cursor;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.model.bookmarks.dto.BookmarksPostsIds;
import anews.com.model.news.dto.PostData;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * Bookmarked posts read row by row from the bookmarks cursor; a tap hands on the post id.
 */
public class BookmarksCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnBookmarkClickListener {
        void onBookmarkClicked(PostData postData);
    }

    private Cursor mCursor;
    private PreparedQuery<BookmarksPostsIds> mQuery;
    private OnBookmarkClickListener mListener;

    public BookmarksCursorAdapter(Cursor cursor, PreparedQuery<BookmarksPostsIds> query) {
        mCursor = cursor;
        mQuery = query;
    }

    public void setOnBookmarkClickListener(OnBookmarkClickListener listener) {
        mListener = listener;
    }

    public void changeCursor(Cursor cursor, PreparedQuery<BookmarksPostsIds> query) {
        if (mCursor != null && mCursor != cursor) {
            mCursor.close();
        }
        mCursor = cursor;
        mQuery = query;
        notifyDataSetChanged();
    }

    public BookmarksPostsIds getItem(int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return null;
        }
        try {
            return mQuery.mapRow(new AndroidDatabaseResults(mCursor, null, false));
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_bookmarks_posts_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookmarksPostsIds item = getItem(position);
        final PostData postData = item == null ? null : item.getPostData();
        ((TextView) holder.itemView.findViewById(R.id.text_view_title)).setText(postData == null ? null : postData.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.text_view_source)).setText(postData == null ? null : postData.getFeedTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && postData != null) {
                    mListener.onBookmarkClicked(postData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }
}
