/*
 * Maps one row of the bookmarks_post table through ORMLite, linking a bookmarked post to its sync
 * state, sync timestamp and list position. Because it extends BaseDaoEnabled, an instance can work
 * on its own row once a DAO is attached. The post is held twice: as a foreign PostData reference
 * and as an integer id copied into postId.
 */
package anews.com.model.bookmarks.dto;

import anews.com.model.news.dto.PostData;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bookmarks_post")
public class BookmarksPostsIds extends BaseDaoEnabled<BookmarksPostsIds, Integer> {
	public static final String DB_COLUMN_POST_BASE_ID = "base_id";
	public static final String DB_COLUMN_POST_ID = "post_id";
	public static final String DB_COLUMN_FOREIGN_POST_ID = "foreign_post_id";
	public static final String DB_COLUMN_SYNC_STATE = "sync_state";
	public static final String DB_COLUMN_SYNC_TIME_STAMP = "sync_time_stamp";
	public static final String DB_COLUMN_POSITION = "position";


	/**
	 * The database generates this key on insert; no code here sets it.
	 */
	@DatabaseField(columnName = DB_COLUMN_POST_BASE_ID, generatedId = true)
	private int baseId;

	@DatabaseField(columnName = DB_COLUMN_POST_ID)
	private int postId;


	/**
	 * Stores the referenced post's id column; foreignAutoRefresh loads the full PostData whenever
	 * the row is read, and uniqueCombo makes the value unique together with any other uniqueCombo
	 * columns.
	 */
	@DatabaseField(columnName = DB_COLUMN_FOREIGN_POST_ID, foreign = true, foreignAutoRefresh = true, foreignColumnName = "id", uniqueCombo = true)
	private PostData postData;

	/**
	 * A row written without a state gets NEW.
	 */
	@DatabaseField(columnName = DB_COLUMN_SYNC_STATE, defaultValue = "NEW")
	private BookmarksSyncState syncState;

	@DatabaseField(columnName = DB_COLUMN_SYNC_TIME_STAMP)
	private long syncTimeStamp;

	@DatabaseField(columnName = DB_COLUMN_POSITION)
	private int position;


	/**
	 * ORMLite needs a no-argument constructor to build instances from query results.
	 */
	public BookmarksPostsIds() {
		super();
	}


	/**
	 * postData must not be null, because its id is copied into postId here; setPostData later does
	 * not update postId.
	 */
	public BookmarksPostsIds(PostData postData, BookmarksSyncState syncState, int position) {
		this.postData = postData;
		this.postId = postData.getId();
		this.syncState = syncState;
		this.position = position;
	}


	public BookmarksSyncState getSyncState() {
		return syncState;
	}

	public void setSyncState(BookmarksSyncState syncState) {
		this.syncState = syncState;
	}


	public long getSyncTimeStamp() {
		return syncTimeStamp;
	}

	public void setSyncTimeStamp(long syncTimeStamp) {
		this.syncTimeStamp = syncTimeStamp;
	}


	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPostData(PostData postData) {
		this.postData = postData;
	}

	public PostData getPostData() {
		return postData;
	}

	public int getPostId() {
		return postId;
	}

	/**
	 * Builds the link from the stored postId; for example, post id 42 gives "anews.com/p/42".
	 */
	public String getLinkForTack() {
		return "anews.com/p/" + getPostId();
	}
}
