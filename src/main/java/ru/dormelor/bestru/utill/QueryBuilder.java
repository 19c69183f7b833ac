package ru.dormelor.bestru.utill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder of a selection with "?" arguments (plus columns, order, group and limit) that
 * queries, updates and deletes through the content provider at the given Uri. Conditions are
 * joined with AND unless OR() stands between them.
 */
public class QueryBuilder {

	private static final String OR = " OR ";

	private final StringBuilder mSelection = new StringBuilder();
	private final List<String> mArgs = new ArrayList<String>();
	private String[] mColumns;
	private String mOrderBy;
	private String mGroupBy;
	private int mLimit;

	public QueryBuilder AND() {
		return this;
	}

	public QueryBuilder OR() {
		if (mSelection.length() > 0) {
			mSelection.append(OR);
		}
		return this;
	}

	public QueryBuilder openBracket() {
		join();
		mSelection.append("(");
		return this;
	}

	public QueryBuilder closeBracket() {
		mSelection.append(")");
		return this;
	}

	public QueryBuilder whereColumnEquals(String column, Object value) {
		return addCondition(column + " = ?", value);
	}

	public QueryBuilder whereColumnNotEquals(String column, Object value) {
		return addCondition(column + " <> ?", value);
	}

	public QueryBuilder whereColumnLessThan(String column, Object value) {
		return addCondition(column + " < ?", value);
	}

	public QueryBuilder whereColumnGreaterThan(String column, Object value) {
		return addCondition(column + " > ?", value);
	}

	public QueryBuilder whereColumnInSet(String column, int... values) {
		Object[] set = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			set[i] = values[i];
		}
		return whereColumnInSet(column, set);
	}

	public QueryBuilder whereColumnInSet(String column, Object[] values) {
		StringBuilder in = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < values.length; i++) {
			in.append(i == 0 ? "?" : ", ?");
		}
		join();
		mSelection.append(in).append(")");
		for (Object value : values) {
			mArgs.add(String.valueOf(value));
		}
		return this;
	}

	/**
	 * Joins a selection built elsewhere (see {@link #buildSelection()}), in brackets when asked.
	 */
	public QueryBuilder addSelection(boolean inBrackets, String selection, String[] args) {
		if (selection == null || selection.length() == 0) {
			return this;
		}
		join();
		mSelection.append(inBrackets ? "(" + selection + ")" : selection);
		if (args != null) {
			for (String arg : args) {
				mArgs.add(arg);
			}
		}
		return this;
	}

	public QueryBuilder setSearchColumns(String[] columns) {
		mColumns = columns;
		return this;
	}

	public QueryBuilder orderBy(String column) {
		mOrderBy = column;
		return this;
	}

	public QueryBuilder ASC() {
		mOrderBy += " ASC";
		return this;
	}

	public QueryBuilder DESC() {
		mOrderBy += " DESC";
		return this;
	}

	public QueryBuilder groupBy(String column) {
		mGroupBy = column;
		return this;
	}

	public QueryBuilder limit(int limit) {
		mLimit = limit;
		return this;
	}

	/**
	 * The selection ("" when there is no condition) and its arguments.
	 */
	public Pair<String, String[]> buildSelection() {
		return new Pair<String, String[]>(mSelection.toString(), mArgs.toArray(new String[mArgs.size()]));
	}

	public Cursor query(Context context, Uri uri) {
		String selection = mSelection.length() > 0 ? mSelection.toString() : null;
		if (mGroupBy != null) {
			// the provider wraps the selection in brackets and takes no GROUP BY of its own
			selection = (selection != null ? selection : "1") + ") GROUP BY (" + mGroupBy;
		}
		String sortOrder = mOrderBy;
		if (mLimit > 0) {
			sortOrder = (sortOrder != null ? sortOrder : "rowid") + " LIMIT " + mLimit;
		}
		return context.getContentResolver().query(uri, mColumns, selection, selectionArgs(), sortOrder);
	}

	public int update(Context context, ContentValues values, Uri uri) {
		return context.getContentResolver().update(uri, values, selectionOrNull(), selectionArgs());
	}

	public int delete(Context context, Uri uri) {
		return context.getContentResolver().delete(uri, selectionOrNull(), selectionArgs());
	}

	private String selectionOrNull() {
		return mSelection.length() > 0 ? mSelection.toString() : null;
	}

	private String[] selectionArgs() {
		return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
	}

	private QueryBuilder addCondition(String condition, Object value) {
		join();
		mSelection.append(condition);
		mArgs.add(String.valueOf(value));
		return this;
	}

	/** Puts AND before the next condition unless it opens the selection, a bracket or follows OR. */
	private void join() {
		int length = mSelection.length();
		if (length > 0 && mSelection.charAt(length - 1) != '(' && !mSelection.toString().endsWith(OR)) {
			mSelection.append(" AND ");
		}
	}
}
