/*
 * Deletes, on the AsyncTask's background thread, every post with the given feed id and then the
 * feed row itself.
 */
package ru.dormelor.bestru.search;

import android.content.Context;
import android.os.AsyncTask;

import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.utill.QueryBuilder;

public class RemoveRssFeedFromDb extends AsyncTask<Void, Void, Void> {

	private Context mContext; 
	private String feedId;
	
	public RemoveRssFeedFromDb(Context context, String feedId) {
		mContext = context;
		this.feedId = feedId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		final QueryBuilder queryBuilder = new QueryBuilder();
		// Both deletes reuse this one condition, so it matches the feedId column in the post table
		// and in the feed table.
		queryBuilder.whereColumnEquals("feedId", feedId);
		queryBuilder.delete(mContext, DBProvider.CONTENT_URI_POST);
		queryBuilder.delete(mContext, DBProvider.CONTENT_URI_FEED);
		return null;
	}

}
