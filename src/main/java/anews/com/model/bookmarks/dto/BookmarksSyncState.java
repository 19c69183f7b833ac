/*
 * Sync states for a bookmark row; BookmarksPostsIds defaults to NEW.
 */
package anews.com.model.bookmarks.dto;

public enum BookmarksSyncState {

	NEW,
	SYNCHRONIZED,
	DELETE,
	DELETED;
}
