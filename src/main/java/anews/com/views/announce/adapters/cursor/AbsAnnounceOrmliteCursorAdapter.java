package anews.com.views.announce.adapters.cursor;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * Cursor adapter over an OrmLite query: each cursor row is mapped to its object by the query that
 * made the cursor, and bound as that object.
 */
public abstract class AbsAnnounceOrmliteCursorAdapter<T, VH extends RecyclerView.ViewHolder> extends AbsAnnounceHorizontalCursorAdapter<VH> {

    private PreparedQuery<T> mQuery;

    public AbsAnnounceOrmliteCursorAdapter(Cursor cursor, PreparedQuery<T> query) {
        super(cursor);
        mQuery = query;
    }

    @Override
    public void onBindViewHolder(VH holder, Cursor cursor) {
        try {
            onBindViewHolder(holder, mQuery.mapRow(new AndroidDatabaseResults(cursor, null, false)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public abstract void onBindViewHolder(VH holder, T item);

    public void changeCursor(Cursor cursor, PreparedQuery<T> query) {
        mQuery = query;
        changeCursor(cursor);
    }
}
