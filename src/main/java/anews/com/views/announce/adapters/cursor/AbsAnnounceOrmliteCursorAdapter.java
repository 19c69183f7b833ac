package anews.com.views.announce.adapters.cursor;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * Cursor adapter over an ORMLite query: each row is mapped to its entity with the query that made
 * the cursor before it is bound.
 */
public abstract class AbsAnnounceOrmliteCursorAdapter<T, VH extends RecyclerView.ViewHolder> extends AbsAnnounceHorizontalCursorAdapter<VH> {

    private PreparedQuery<T> mPreparedQuery;

    public AbsAnnounceOrmliteCursorAdapter(Cursor cursor, PreparedQuery<T> preparedQuery) {
        super(cursor);
        mPreparedQuery = preparedQuery;
    }

    public abstract void onBindViewHolder(VH holder, T data);

    @Override
    public void onBindViewHolder(VH holder, Cursor cursor) {
        try {
            onBindViewHolder(holder, mPreparedQuery.mapRow(new AndroidDatabaseResults(cursor, null, false)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void changeCursor(Cursor cursor, PreparedQuery<T> preparedQuery) {
        mPreparedQuery = preparedQuery;
        changeCursor(cursor);
    }
}
