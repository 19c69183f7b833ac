/*
 * Wraps a Cursor from the post content provider and reads named columns of the current row, while
 * its static helpers build QueryBuilder filters to read, update and delete posts. Post bodies are
 * keyed by bestruid in CONTENT_URI_POST, and position rows in CONTENT_URI_POST_POSITIONS point
 * back to them through position_post_id and carry feedId, categoryId, position and
 * support_table_is_new. Deletions funnel into deletePosts(Context, QueryBuilder), which removes
 * position rows and then drops the comments and bodies of posts that no position row still
 * references. getOnlyPostPositionValues and getOnlyPostBodyValues split one combined ContentValues
 * into the two sets of columns.
 */
package ru.dormelor.bestru.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.utill.QueryBuilder;

/**
 * Every getter reads the row the cursor currently points at, by column name, so the cursor must be
 * on a row and the column must be in the query's projection; getPostsInfo, for instance, selects
 * only categoryId, feedId and bestruid.
 */
public class PostCursor extends CursorWrapper implements Serializable,
		Cloneable {

	private static final long serialVersionUID = -9007505644343477488L;
	private static final String TAG = PostCursor.class.getSimpleName();

	public PostCursor(Cursor c) {
		super(c);
	}

	public String getId() {
		// bestruid is the post key that position rows repeat in position_post_id.
		int newsIdIndex = getColumnIndex("bestruid");
		String newsId = getString(newsIdIndex);
		return newsId;
	}

	public boolean isNew() {
		// Only the value 1 counts as new; updateAge turns 1 into 0 once posts have been shown.
		int newsIdIndex = getColumnIndex("support_table_is_new");
		int newsId = getInt(newsIdIndex);
		return newsId == 1 ? true : false;
	}

	public String getFullText() {
		int htmlIndex = getColumnIndex("html");
		String html = getString(htmlIndex);
		return html;
	}

	public String getLink() {
		int linkIndex = getColumnIndex("link");
		String link = getString(linkIndex);
		return link;
	}

	public String getEtag() {
		// The comments etag lives in datatext0, written by updateCommentsEtag and by
		// queryPostCursor.
		int eTagIndex = getColumnIndex("datatext0");
		String eTag = getString(eTagIndex);
		return eTag;
	}

	public String getTitle() {
		int titleIndex = getColumnIndex("title");
		String title = getString(titleIndex);
		return title;
	}

	public Long getPublicationDate() {
		int publishedIndex = getColumnIndex("published");
		// getLong returns a primitive that is boxed here, so this method never returns null.
		Long published = getLong(publishedIndex);
		return published;
	}

	public Long getModifiedDate() {
		// The modified date is kept in the dataint0 column.
		int publishedIndex = getColumnIndex("dataint0");
		Long published = getLong(publishedIndex);
		return published;
	}

	public String getImageUrl() {
		int imgIndex = getColumnIndex("img");
		String imgUrl = getString(imgIndex);
		return imgUrl;
	}

	public String getSourceTitle() {
		int sourceIndex = getColumnIndex("sourceTitle");
		String source = getString(sourceIndex);
		return source;
	}

	public String getSourceIcon() {
		int sourceIconIndex = getColumnIndex("sourceIcon");
		String sourceIcon = getString(sourceIconIndex);
		return sourceIcon;
	}

	public String getAnnounce() {
		int announceIndex = getColumnIndex("announce");
		String announce = getString(announceIndex);
		return announce;

	}

	public long getPositionPost() {

		// Stays 0 if reading the column throws; the exception is printed, not passed on.
		long position = 0;
		try {
			int positionIndex = getColumnIndex("position");
			position = getLong(positionIndex);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return position;
	}

	public boolean isLiked() {
		int likedIndex = getColumnIndex("liked");
		// queryPostCursor stores liked as 1 or 0, so only 1 reads as liked.
		return getLong(likedIndex) == 1 ? true : false;
	}

	public String getSourceId() {
		int sourceIdIndex = getColumnIndex("vk_source_id");
		String sourceId = getString(sourceIdIndex);
		return sourceId;
	}

	public int getLikesCount() {
		int likesCountIndex = getColumnIndex("likes_count");
		int likesCount = getInt(likesCountIndex);
		return likesCount;
	}

	public boolean isCanPostComment() {
		int canPostCommentIndex = getColumnIndex("can_post_comment");
		return getInt(canPostCommentIndex) == 1;
	}

	public boolean isCanLike() {
		int canLikeIndex = getColumnIndex("can_like");
		return getInt(canLikeIndex) == 1;
	}

	public boolean isFavorites() {
		int favoritesIndex = getColumnIndex("isFavorite");
		return getInt(favoritesIndex) == 1;
	}

	public String getfeedId() {
		int feedIdIndex = getColumnIndex("feedId");
		String feedId = getString(feedIdIndex);
		return feedId;
	}

    public boolean isReaded() {
        int isReadedIndex = getColumnIndex("isReaded");
        return getInt(isReadedIndex) == 1;
    }

	public int getCategoryId() {
		int categoryKeyIndex = getColumnIndex("categoryId");
		int categoryKey = getInt(categoryKeyIndex);
		return categoryKey;
	}

	public String getLinkName() {
		int linkNameIndex = getColumnIndex("linkName");
		String linkName = getString(linkNameIndex);
		return linkName;
	}

	public String getImgAlt() {
		// The image alt text is kept in datatext1, which getOnlyPostBodyValue copies into the
		// body.
		int linkNameIndex = getColumnIndex("datatext1");
		String imgAlt = getString(linkNameIndex);
		return imgAlt;
	}

	public boolean isCorrect(long pos) {
		// Checks pos against the row count only, not against zero: with 5 rows, pos 4 gives true
		// and pos 5 gives false; an empty cursor always gives false.
		return getCount() > 0 && pos < getCount();
	}




	/**
	 * Create coursor of post by post api_id and feed id
	 * @param c application context
	 * @param postId post api_id
	 * @param feedId feed local id (or null if you want only by postId)
	 * @return cursor of single post
	 */
	public static PostCursor getPost(final Context c, String postId, String feedId) {
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder = queryBuilder.AND().whereColumnEquals(
				"bestruid", postId);
		// With a null feedId the post is matched by bestruid alone.
		if(feedId != null)
			queryBuilder.AND().whereColumnEquals(
				"feedId", feedId);

		Cursor cursor = queryBuilder.query(c, DBProvider.CONTENT_URI_POST);
		// Positions on the first match so the getters can be called at once; with no match
		// moveToFirst returns false and the cursor has no row to read.
		cursor.moveToFirst();
		return new PostCursor(cursor);
	}

	/**
	 * Only ids and category are selected, so the other getters have no column to read on this
	 * cursor.
	 */
	public static PostCursor getPostsInfo(Context c, Feed feed) {
		return getPosts(c, feed, "categoryId",
				"feedId", "bestruid");
	}

	/**
	 * List columns without html, the same set getWithAgePosts uses.
	 */
	public static PostCursor getPostsAnnounces(Context c, Feed feed) {

		return getPosts(c, feed, "categoryId",
                "feedId", "bestruid",
				"title", "announce", "published",
				"loadDate", "img",
				"vk_source_id", "sourceTitle",
				"sourceIcon", "support_table_is_new", "sourceUrl",
				"position", "reading", "datatext1");
	}

	/**
	 * Full column set including html, like and comment flags, favorite and read state and
	 * dataint0.
	 */
	public static PostCursor getPostsWithHtml(Context c, Feed feed) {
		return getPosts(c, feed, "categoryId",
                "feedId", "bestruid",
				"title", "html",
				"published",
				"support_table_is_new", "loadDate",
				"img",
				"vk_source_id",
				"sourceTitle",
				"sourceIcon", "sourceUrl",
				"link",
				"linkName", "position",
				"tags", "loaded",
				"reading", "liked",
				"datatext1", "likes_count",
				"can_post_comment", "can_like",
				"isFavorite", "isReaded",
				"dataint0");
	}
	
	private static PostCursor getPosts(Context c, Feed feed, String... columns) {
		// A null feed gives null rather than an empty cursor, so callers must check for it.
		if (feed == null)
			return null;
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.whereColumnEquals("feedId",
				feed.getId());
		queryBuilder.setSearchColumns(columns);
		// Grouping by bestruid gives one row per post id even when the provider returns several
		// rows for it.
		queryBuilder.groupBy("bestruid");
		queryBuilder.orderBy("position").ASC();
		Cursor c2 = null;
		// If the query throws IllegalStateException the trace is printed, c2 stays null, the log
		// shows count 0 and the null is still wrapped.
		try {
			c2 = queryBuilder.query(c, DBProvider.CONTENT_URI_POST);
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
		L.d("POST DB cursor.getCount: " + (c2 != null ? c2.getCount() : 0));
		PostCursor cursor = new PostCursor(c2);

		return cursor;

	}

	public static PostCursor getFavoritesPosts(Context c) {
		QueryBuilder queryBuilder = new QueryBuilder();
		// favorites_feed is the feed id that updateFavorites writes for favorite position rows.
		queryBuilder = queryBuilder.AND().whereColumnEquals("feedId", "favorites_feed")
				.
                        groupBy("bestruid")
                        .orderBy("position")
                        .ASC();
		Cursor cursor = queryBuilder.query(c,
				DBProvider.CONTENT_URI_POST);
		return new PostCursor(cursor);
	}


	public static PostCursor getTopPosts(Context c) {
		QueryBuilder queryBuilder = new QueryBuilder();
		// Category -1 is the id TopCategory uses.
		queryBuilder = queryBuilder.AND().whereColumnEquals("categoryId", -1)
				.
                        groupBy("bestruid")
                        .orderBy("position")
                        .ASC();
		Cursor cursor = queryBuilder.query(c,
				DBProvider.CONTENT_URI_POST);
		return new PostCursor(cursor);
	}


    public static int updatePost(Context context, String postId, boolean isReaded) {
        int count = 0;
        // A null postId skips the update and returns 0.
        if(postId != null) {
            ContentValues values = new ContentValues();
            values.put("isReaded", isReaded ? 1 : 0);
            QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder = queryBuilder.AND().whereColumnEquals(
					"bestruid", postId);
            count = queryBuilder.update(context, values, DBProvider.CONTENT_URI_POST);
        }

        return count;
    }
	
	/**
	 * Marking a favorite inserts a position row in favorites_feed with category -3, marked not
	 * new, and sets isFavorite to 1 on the body; unmarking only clears isFavorite and leaves that
	 * row for clearDeletedFavorites. The result is the bulkInsert count on the first path and 0 on
	 * the second.
	 */
	public static int updateFavorites(Context context, String postId,
			boolean favorites, long position) {
		int updateCount = 0;
		Log.d("123!!!!", postId + " " + favorites);
		if (favorites) {
			ContentValues insertCV = new ContentValues();
			insertCV.put("position_post_id", postId);
			insertCV.put("position", position);
			insertCV.put("feedId", "favorites_feed");
			insertCV.put("categoryId",
					-3);
			insertCV.put("support_table_is_new", 0);
			ContentValues[] arrayValues = { insertCV };
			updateCount = context.getContentResolver().bulkInsert(
					DBProvider.CONTENT_URI_POST_POSITIONS, arrayValues);
			
			ContentValues postCV = new ContentValues();
			postCV.put("isFavorite", 1);
			// Builds the selection bestruid=? so the id goes in as a bound argument.
			String selection = String.format("%s=?", "bestruid");
		    String[] selectionArgs = {String.valueOf(postId)};
			context.getContentResolver().update(DBProvider.CONTENT_URI_POST, postCV, selection, selectionArgs);
			
		} else {
			ContentValues postCV = new ContentValues();
			postCV.put("isFavorite", 0);
			String selection = String.format("%s=?", "bestruid");
		    String[] selectionArgs = {String.valueOf(postId)};
			context.getContentResolver().update(DBProvider.CONTENT_URI_POST, postCV, selection, selectionArgs);
		}
		return updateCount;
	}

	/**
	 * Collects the favorites_feed rows whose body no longer has isFavorite set to 1 and deletes
	 * their position rows through deletePosts. Example: favorites A with isFavorite 1 and B with 0
	 * leave only B to delete, plus B's body and comments if nothing else references B.
	 */
	public static int clearDeletedFavorites(Context context) {
		PostCursor cursorPositions = getFavoritesPosts(context);
		String postIds[] = new String[cursorPositions.getCount()];
		int i = 0;
		cursorPositions.moveToFirst();
		while (!cursorPositions.isAfterLast()) {
			if (!cursorPositions.isFavorites()) {

				int newsIdIndex = cursorPositions
						.getColumnIndex("position_post_id");
				postIds[i] = cursorPositions.getString(newsIdIndex);
				i++;
			}
			cursorPositions.moveToNext();
		}
		cursorPositions.close();

		// The id set and the favorites_feed clause together keep rows of the same posts in other
		// feeds.
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.whereColumnInSet(
				"position_post_id", postIds).AND().whereColumnEquals(
				"feedId", "favorites_feed");
		int updateCount = deletePosts(context, queryBuilder);
		return updateCount;
	}


	public static int updateCommentsEtag(Context context, String postId, String eTag) {
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder = queryBuilder.AND().whereColumnEquals(
				"bestruid", postId);
		ContentValues values = new ContentValues();
		values.put("datatext0", eTag);
		int updateCount = queryBuilder.update(context, values,
				DBProvider.CONTENT_URI_POST);
		return updateCount;
	}

	@Override
	public boolean requery() {
		return super.requery();
	}



	/**
	 * Reads the position_post_id of every matching position row, deletes those rows with the same
	 * filter, then finds which of those ids still have a position row elsewhere; the rest lose
	 * their comments and body. Returns the number of position rows deleted; any exception is
	 * printed and the count reached so far is returned, 0 if the delete had not run.
	 */
	public static int deletePosts(Context context, QueryBuilder queryBuilder) {
		int result = 0;
		try {
			Cursor cursorPositions = queryBuilder.query(context,
					DBProvider.CONTENT_URI_POST_POSITIONS);
			// The ids are read before the delete, since the rows are gone afterwards.
			String postIds[] = new String[cursorPositions.getCount()];
			int i = 0;
			cursorPositions.moveToFirst();
			while (!cursorPositions.isAfterLast()) {
				int newsIdIndex = cursorPositions
						.getColumnIndex("position_post_id");
				postIds[i] = cursorPositions.getString(newsIdIndex);
				i++;
				cursorPositions.moveToNext();
			}

			result = queryBuilder.delete(context,
					DBProvider.CONTENT_URI_POST_POSITIONS);
			
			// Posts that still have positions elsewhere keep their bodies and comments
			QueryBuilder checkQueryBuilder = new QueryBuilder();
			checkQueryBuilder.whereColumnInSet("position_post_id", postIds);
			cursorPositions.close();
			Cursor c = checkQueryBuilder.query(context,
					DBProvider.CONTENT_URI_POST_POSITIONS);
			// Starts with every deleted id and strikes out every entry of those still referenced.
			ArrayList<String> postList = new ArrayList<String>(Arrays.asList(postIds));
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int newsIdIndex = c
						.getColumnIndex("position_post_id");
				String postId =  c.getString(newsIdIndex);
				postList.removeAll(Arrays.asList(postId));
				c.moveToNext();
			}
			c.close();
			// When every id is still referenced, no comment or body delete runs.
			if(postList.size() != 0) {
				deleteCommentsAndPostBody(context, postList.toArray(new String[postList.size()]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Delete comments and post body from db by postIds
	 * @param context Application context
	 * @param postIds ids of posts that've been deleted
	 */
	private static void deleteCommentsAndPostBody(Context context, String[] postIds) {
		// Comments are matched by comment_post_id and bodies by bestruid, both against the same
		// ids; each count is only logged.
		QueryBuilder commentsBuiler = new QueryBuilder();
		commentsBuiler.whereColumnInSet("comment_post_id", postIds);
		int deleted = commentsBuiler.delete(context, DBProvider.CONTENT_URI_COMMENT);
		L.d("deleted " + deleted + "comments");

		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.whereColumnInSet("bestruid", postIds);
		deleted = queryBuilder.delete(context,
				DBProvider.CONTENT_URI_POST);
		L.d("deleted " + deleted + "post bodies");
	}

	public static boolean deletePosts(Context c, String feedId) {
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder = queryBuilder.AND().whereColumnEquals(
				"feedId", feedId);
		// True when at least one position row of the feed was deleted.
		return deletePosts(c, queryBuilder) > 0;
	}

	public static boolean deletePosts(Context c, int categoryId) {
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder = queryBuilder.AND().whereColumnEquals(
				"categoryId", categoryId);
		// queryPostCursor calls this with -4, the id SharedCategory uses.
		return deletePosts(c, queryBuilder) > 0;
	}

	

	/**
	 * Mark posts which was old ones in current feed
	 * @param context application context
	 * @param categoryId category id to set age
	 * @param feedId feed to set age
	 * @return number of updated post positions
	 */
	public static int updateAge(Context context, int categoryId, String feedId) {
        // Marks the feed's currently new position rows in the given category as old by setting
        // support_table_is_new from 1 to 0, and returns how many rows changed. deleteOldPosts
        // later removes rows with 0, and getWithAgePosts selects by either value.
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder = queryBuilder.AND().whereColumnEquals(
                "feedId", feedId).
                AND().
                whereColumnEquals(
                "categoryId", categoryId).
                AND().
                whereColumnEquals(
                "support_table_is_new", 1);
		// The FEED_TOP check only adds a log line.
		if(feedId.equals("FEED_TOP"))
			L.d("TOP updateAge");
        ContentValues values = new ContentValues();
        values.put("support_table_is_new", 0);
        int updatedCount = queryBuilder.update(context, values,
                DBProvider.CONTENT_URI_POST_POSITIONS);
		Log.d("123", "updatedCount " + updatedCount + " in feed " + feedId);
		return updatedCount;
	}
	
	public static boolean deleteTopPostsGraterThen100(Context c) {
		// Strictly greater than 100: in category -1 a row at position 101 is deleted and one at
		// 100 is kept.
		QueryBuilder queryBuilder = new QueryBuilder().whereColumnEquals(
				"categoryId", -1).AND()
				.whereColumnGreaterThan("position", 100);
						
		return deletePosts(c, queryBuilder) > 0;
	}

	public static PostCursor getPostsWherePositionBiggerThan(Context context,
			String feedTop, long lastIndex) {
		// No grouping or ordering is set, so row order is whatever the provider returns.
		QueryBuilder queryBuilder = new QueryBuilder().whereColumnEquals(
				"feedId", feedTop).AND()
				.whereColumnGreaterThan("position", lastIndex);
		return new PostCursor(queryBuilder.query(context,
				DBProvider.CONTENT_URI_POST));
	}


	/**
	 * Builds one combined row from the PostBuilder, deletes every post in category -4 first,
	 * bulk-inserts the row through CONTENT_URI_POST_ENTITY and returns all posts of the category
	 * and feed sorted by position.
	 */
	public static PostCursor queryPostCursor(Context context, PostBuilder post,
			int categoryId, String feedId, long... position) {
		ContentValues values = new ContentValues();
		values.put("bestruid", post.getId());
		values.put("title", post.getTitle());
		values.put("published", post.getPublicationDate());
		values.put("dataint0", post.getModifiedDate());
		values.put("html", post.getFullText());
		values.put("img", post.getImageUrl());
		// datatext0 is left out when the etag is null.
		if(post.getEtag() != null)
			values.put("datatext0", post.getEtag());

		values.put("liked", post.isLiked() ? 1 : 0);
		values.put("likes_count", post.getLikesCount());
		// can_post_comment is always written as 1, whatever the post says.
		values.put("can_post_comment", 1);
		values.put("announce", post.getAnnounce());
		values.put("link", post.getLink());
		// loadDate is the current time in milliseconds, stored as text.
		values.put("loadDate",
				String.valueOf(System.currentTimeMillis()));
		values.put("vk_source_id", post.getSourceId());
		values.put("sourceTitle", post.getSourceTitle());
		values.put("sourceIcon", post.getSourceIcon());
		// A non-null feedId argument takes the place of the post's own feed id.
		values.put("feedId", feedId != null ? feedId : post.getfeedId());
		// Only the first position value is used; with none given, no position key is written.
		if (position != null && position.length > 0) {
			values.put("position", position[0]);
		}
		values.put("categoryId", categoryId);
		// position_post_id repeats bestruid, so the same row carries both the body key and the
		// position key.
		values.put("position_post_id", post.getId());
		values.put("support_table_is_new", post.isNew());
		ContentValues[] contentValues = new ContentValues[] { values };
		ContentResolver contentResolver = context.getContentResolver();
		deletePosts(context, -4);
		contentResolver.bulkInsert(DBProvider.CONTENT_URI_POST_ENTITY,
				contentValues);
		
		String selection = String.format("%s=? AND %s=?", "categoryId", "feedId");
	    // String.valueOf turns categoryId into the text selection argument; a null feedId here is
	    // replaced by the post's own feed id, as in the insert.
	    String[] selectionArgs = {String.valueOf(categoryId), feedId != null ? feedId : post.getfeedId()};
		Cursor cursor = contentResolver.query(DBProvider.CONTENT_URI_POST,
				null, selection,
				selectionArgs, "position");
		return new PostCursor(cursor);
	}

	public static ContentValues[] getOnlyPostPositionValues(
			ContentValues[] postValues) {
		// The result keeps the length and order of the input, one reduced copy per element.
		ContentValues[] resultArray = new ContentValues[postValues.length];
		int i = 0;
		for (ContentValues postValue : postValues) {
			resultArray[i] = getOnlyPostPositionValue(postValue);
			i++;
		}
		return resultArray;
	}

	/**
	 * Copies only the position columns that are present: bestruid becomes position_post_id and
	 * support_table_is_new is written as 1 or 0; all other keys are dropped.
	 */
	public static ContentValues getOnlyPostPositionValue(ContentValues postValue) {
		ContentValues values = new ContentValues();
		if (postValue.containsKey("feedId"))
			values.put("feedId",
					postValue.getAsString("feedId"));
		if (postValue.containsKey("position"))
			values.put("position",
					postValue.getAsInteger("position"));
		if (postValue.containsKey("bestruid")) {
			values.put("position_post_id",
					postValue.getAsString("bestruid"));
		}
		if (postValue.containsKey("support_table_is_new"))
			values.put("support_table_is_new",
					postValue.getAsBoolean("support_table_is_new") ? 1 : 0);
		if (postValue.containsKey("categoryId"))
			values.put("categoryId",
					postValue.getAsInteger("categoryId"));
		return values;
	}

	public static ContentValues[] getOnlyPostBodyValues(
			ContentValues[] postValues) {
		ContentValues[] resultArray = new ContentValues[postValues.length];
		int i = 0;
		for (ContentValues postValue : postValues) {
			resultArray[i] = getOnlyPostBodyValue(postValue);
			i++;
		}
		return resultArray;
	}

	/**
	 * Copies only the listed body columns that are present; liked, likes_count, datatext0, feedId
	 * and position are not carried over. can_like and can_post_comment are written as 1 or 0.
	 */
	public static ContentValues getOnlyPostBodyValue(ContentValues postValue) {
		ContentValues values = new ContentValues();
		if (postValue.containsKey("bestruid"))
			values.put("bestruid",
					postValue.getAsString("bestruid"));
		if (postValue.containsKey("title"))
			values.put("title",
					postValue.getAsString("title"));
		if (postValue.containsKey("published"))
			values.put("published",
					postValue.getAsLong("published"));
		if (postValue.containsKey("dataint0"))
			values.put("dataint0",
					postValue.getAsLong("dataint0"));
		if (postValue.containsKey("html"))
			values.put("html",
					postValue.getAsString("html"));
		if (postValue.containsKey("img"))
			values.put("img",
					postValue.getAsString("img"));
		if (postValue.containsKey("can_like"))
			values.put("can_like",
					postValue.getAsBoolean("can_like") ? 1 : 0);
		if (postValue.containsKey("can_post_comment"))
			values.put("can_post_comment",
					postValue.getAsBoolean("can_post_comment") ? 1
							: 0);
		if (postValue.containsKey("announce"))
			values.put("announce",
					postValue.getAsString("announce"));
		if (postValue.containsKey("link"))
			values.put("link",
					postValue.getAsString("link"));
		if (postValue.containsKey("loadDate"))
			values.put("loadDate",
					postValue.getAsString("loadDate"));
		if (postValue.containsKey("vk_source_id"))
			values.put("vk_source_id",
					postValue.getAsString("vk_source_id"));
		if (postValue.containsKey("sourceTitle"))
			values.put("sourceTitle",
					postValue.getAsString("sourceTitle"));
		if (postValue.containsKey("datatext1"))
			values.put("datatext1",
					postValue.getAsString("datatext1"));
		if (postValue.containsKey("sourceIcon"))
			values.put("sourceIcon",
					postValue.getAsString("sourceIcon"));
		return values;
	}


	/**
	 * Same columns as getPostsAnnounces, limited to rows whose support_table_is_new equals age,
	 * with 1 for new and 0 for old.
	 */
	public static PostCursor getWithAgePosts(Context mContext, Feed feed, int age) {

		return getOnlyOldAgePosts(age, mContext, feed, "categoryId",
				"feedId", "bestruid",
				"title", "announce", "published",
				"loadDate", "img",
				"vk_source_id", "sourceTitle",
				"sourceIcon", "support_table_is_new", "sourceUrl",
				"position", "reading", "datatext1");
	}
	private static PostCursor getOnlyOldAgePosts(int age, Context mContext, Feed feed, String... columns) {
		if (feed == null)
			return null;
		QueryBuilder queryBuilder = new QueryBuilder();
		// Unlike getPosts, adds the age filter and logs no count.
		queryBuilder.whereColumnEquals("feedId", feed.getId()).
				AND().
				whereColumnEquals("support_table_is_new", age);
		queryBuilder.setSearchColumns(columns);
		queryBuilder.groupBy("bestruid");
		queryBuilder.orderBy("position").ASC();
		Cursor c2 = null;
		try {
			c2 = queryBuilder.query(mContext, DBProvider.CONTENT_URI_POST);
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}

		PostCursor cursor = new PostCursor(c2);
		return cursor;
	}

	/**
	 * Delete old posts and posts positions
	 * @param activity Application context
	 * @param feed Feed to delete old posts in
	 */
	public static void deleteOldPosts(Context activity, Feed feed) {
		// Deletes through deletePosts the position rows of the feed in its own category whose
		// support_table_is_new is 0, together with bodies and comments no longer referenced; feed
		// must not be null, since getId is called on it.
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.whereColumnEquals("feedId",
				feed.getId()).AND().whereColumnEquals(
				"support_table_is_new", 0).AND()
				.whereColumnEquals("categoryId",
						feed.getCategoryId());
		PostCursor.deletePosts(activity, queryBuilder);
	}
}
