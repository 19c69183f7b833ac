/*
 * Fetches a page of top stream posts over HTTP for one fixed category key, reads the JSON response
 * field by field, and writes the results through the post content provider. getItem reads the
 * stored top row at one end of the list, chosen by the inherited newPost flag. That row's id,
 * position and publish time shape the request and the starting position of the new rows. Rows
 * built by getValuesNewApi are bulk inserted, and blocked or untoped ids are deleted through the
 * IN clause built by getIdsInQuery. The outcome reaches PortionLoader through setHasNew and
 * setIsUpdated.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.loader.model.PostItem;
import ru.dormelor.bestru.loader.model.PostJsonModel;
import ru.dormelor.bestru.utill.DBProvider;
import ru.dormelor.bestru.utill.HttpUtil;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.Logger;

public class TopAnounceLoader extends PortionLoader {

	private static final String TAG = TopAnounceLoader.class.getSimpleName();

	/**
	 * When a load at the newPost end brings more than this many posts, every stored row with top =
	 * 1 is deleted before the insert.
	 */
	private static final int POSTS_LIMIT = 10;
	private static final int TOP_LIMIT = 20;
	/**
	 * Value is in milliseconds; dividing it by 1000 gives 259200 seconds, the unit used for
	 * published times.
	 */
	private static final long THREE_DAYS = 259200000l;

	private static final String TIMESTAMP = "timestamp";
	private static final String CHANGED = "changed";
	private static final String BLOCKED = "blocked";
	private static final String POSTS = "posts";
	private static final String UNTOPED = "untoped";


	public TopAnounceLoader(Context context, ICategoryElement cat) {
		super(context, cat, null);
	}

	@Override
	protected boolean dispatchLoading(ICategoryElement category, FeedElement feed) {

		// Connectivity is checked before anything else, so no request is made offline;
		// errorLoadOffline reports the failure and false is returned.
		InternetStatus internetStatus = new InternetStatus(getContext());
		if (!internetStatus.isOnline()) {
			errorLoadOffline();
			return false;
		}

		final String categoryKey = category.getKey();

		// Only this one fixed category key is handled; any other category returns false and writes
		// nothing.
		if (!categoryKey.equals("\u0422\u041e\u041f")) {
			return false;
		}

		boolean retValue = false;
		List<ContentValues> anouncesValues = new LinkedList<ContentValues>();
		List<ContentValues> updatePostsValues = new LinkedList<ContentValues>();
		JsonReader jr = null;

		try {
			final ContentResolver contentResolver = getContext().getContentResolver();
			final HttpUtil httpUtil = new HttpUtil(getContext());
			final StringBuilder urlBuilder = new StringBuilder(1024);
			urlBuilder.append("http://www.anews.com/api/v0/streamposts.json?ids=1000").append("&limit=").append(TOP_LIMIT);
			final ImplPostItem postItem = getItem();

			int position = 0;

			// With no stored top row, the request carries only ids and limit, and new rows are
			// numbered from position 0.
			if (postItem != null) {
				urlBuilder.append("&");
				// The stored row is sent as toid when newPost is set and as fromid otherwise;
				// getItem picked the lowest or highest position by the same flag.
				if (newPost) {
					urlBuilder.append("toid").append("=").append(postItem.id).append("&");
				} else {
					urlBuilder.append("fromid").append("=").append(postItem.id).append("&");
				}
				// published time is in seconds
				long lastUpdateNeed = postItem.timePublished - THREE_DAYS / 1000;
				// Worked example: a stored published value of 1000000 gives last_ts = 1000000 -
				// 259200 = 740800.
				urlBuilder.append("last_ts").append("=").append(lastUpdateNeed);
				position = (int) postItem.position;
			}

			final String url = urlBuilder.toString();

			final Reader reader = new InputStreamReader(httpUtil.sendHttpIS(url, null));
			jr = new JsonReader(reader);
			final Gson gson = new Gson();

			// The response must be a single object whose known keys may come in any order; unknown
			// keys are skipped further down so parsing can go on.
			jr.beginObject();

			List<String> blockedIds = new ArrayList<String>();
			List<String> untopedIds = new ArrayList<String>();
			List<PostItem> posts = new ArrayList<PostItem>();

			while (jr.hasNext()){
				String name = jr.nextName();
				if (TIMESTAMP.equals(name)) {
					// The timestamp is read only to move the reader past it; its value is not
					// used.
					jr.nextLong();
				} else if (CHANGED.equals(name)) {

					jr.beginArray();
					while (jr.hasNext()){
						final PostJsonModel post = gson.fromJson(jr, PostJsonModel.class);
						// Changed posts are built with withPos false, so their rows carry no
						// position column.
						updatePostsValues.add(getValuesNewApi(post, categoryKey, null, false, 0));
					}

					jr.endArray();

				} else if (BLOCKED.equals(name)) {

					jr.beginArray();

					while (jr.hasNext()){
						final String id = jr.nextString();
						blockedIds.add(id);
					}

					jr.endArray();

				} else if (POSTS.equals(name)) {

					jr.beginArray();
					while (jr.hasNext()){
						final PostJsonModel post = gson.fromJson(jr, PostJsonModel.class);
						// Posts are collected before any row is built, because their count is
						// needed to work out the first position.
						posts.add(new PostItem(post, categoryKey, null));
					}

					jr.endArray();
				} else if (UNTOPED.equals(name)) {

					jr.beginArray();
					while (jr.hasNext()){
						final String id = jr.nextString();
						untopedIds.add(id);
					}

					jr.endArray();
				} else {
					jr.skipValue();
				}
			}
			jr.endObject();
			jr.close();


			// Example: with newPost, a stored lowest position of 5 and 3 posts give 5 - 1 - 3 = 1,
			// so the rows get 1, 2, 3 just below the old edge. Otherwise, a stored highest
			// position of 5 makes numbering start at 6.
			if(newPost){
				position = position - 1 - posts.size();
			}else{
				position = position + 1;
			}


			for (PostItem item: posts){
				anouncesValues.add(getValuesNewApi(item.post, item.categoryKey, item.feedKey, true, position));
				position++;
			}

			if (anouncesValues.size() > 0) {
				if(newPost && anouncesValues.size() > POSTS_LIMIT){
					contentResolver.delete(DBProvider.CONTENT_URI_POST, String.format("%s = 1", "top"), null);
				}
				int countNew = contentResolver.bulkInsert(
						DBProvider.CONTENT_URI_POST,
						anouncesValues.toArray(new ContentValues[anouncesValues.size()]));
				// hasNew comes from the insert count that the provider reports.
				setHasNew(countNew);
			}

			if (updatePostsValues.size() > 0) {
				// Changed posts are written after the new announcements, using the same bulk
				// insert call.
				contentResolver.bulkInsert(
						DBProvider.CONTENT_URI_POST,
						updatePostsValues.toArray(new ContentValues[updatePostsValues.size()]));
			}

			if (blockedIds.size() > 0) {
				// The delete matches on bestruid only, so the top flag plays no part.
				contentResolver.delete(DBProvider.CONTENT_URI_POST, getIdsInQuery(blockedIds), null);
			}

			if (untopedIds.size() > 0) {
				contentResolver.delete(DBProvider.CONTENT_URI_POST, getIdsInQuery(untopedIds), null);
			}

			setIsUpdated(true);
			retValue = true;
		} catch (Exception e) {
			Logger.logError(TAG, e);
			errorLoadOffline();
		} finally {
			if (jr != null) {
				try {
					jr.close();
				} catch (IOException e) {
					Logger.logError(TAG, e);
				}
			}
		}

		return retValue;
	}

	/**
	 * Builds a clause of the form bestruid IN ('a', 'b'), escaping each id with sqlEscapeString
	 * and putting a comma before every id after the first. Callers pass only non-empty lists.
	 */
	String getIdsInQuery(List<String> blockedIds) {
		StringBuilder sb = new StringBuilder();
		boolean start = true;
		sb.append("bestruid");
		sb.append(" IN ").append("(");
		for (String id : blockedIds) {
			if (!start) {
				sb.append(", ");
			} else {
				start = false;
			}
			sb.append(DatabaseUtils.sqlEscapeString(id));
		}
		sb.append(")");

		return sb.toString();
	}

	/**
	 * Maps one post to a provider row. top is always 1. feedKey falls back to the post's own feed
	 * key when null, and loadDate holds the current millis as a string.
	 */
	private ContentValues getValuesNewApi(PostJsonModel post, String categoryKey, String feedKey, boolean withPos, int position) {
		ContentValues values = new ContentValues();

		values.put("bestruid", post.getId());
		if (withPos) {
			values.put("position", position);
		}
		values.put("title", post.getTitle());
		values.put("published", post.getPublished());
		values.put("html", post.getFullText());
		values.put("img", post.getImgUrl());
		values.put("top", 1);
		values.put("announce", post.getAnnounce());
		values.put("link", post.getLink());
		values.put("feedKey", feedKey != null ? feedKey : post.getFeedKey());
		values.put("mainFeedKey", post.getFeedKey());
		values.put("categoryKey", categoryKey);
		values.put("loadDate", String.valueOf(System.currentTimeMillis()));
		return values;
	}


	/**
	 * Returns the stored top row with the lowest position when newPost is set and the highest
	 * otherwise, or null when no top rows exist.
	 */
	private ImplPostItem getItem() {

		ImplPostItem postItem = null;

		final boolean first = newPost;

		final ContentResolver contentResolver = getContext().getContentResolver();
		Cursor cursor = null;
		try {

			cursor = contentResolver.query(DBProvider.CONTENT_URI_POST,
					new String[]{"bestruid", "position", "published"},
					"top = 1", null,
					"position" + (first ? " ASC " : " DESC ") + " Limit 1");

			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getColumnIndex("bestruid");
				int pos = cursor.getColumnIndex("position");
				int published = cursor.getColumnIndex("published");
				postItem = new ImplPostItem();
				postItem.id = cursor.getInt(id);
				postItem.position = cursor.getInt(pos);
				postItem.timePublished = cursor.getLong(published);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return postItem;
	}
}
