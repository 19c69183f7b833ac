/*
 * Keeps the user's bookmarks in the local database and, when the user is authorized, mirrors them
 * to the server through RestApi. Local adds and deletes are written through the DAO first, and
 * only then pushed, on the io scheduler, as fire-and-forget jobs. A full sync zips three blocking
 * jobs: merge the server's id list, push pending deletes, and push pending adds. Only when all
 * three report true are old DELETED rows purged. Results reach listeners through setOnNextData or
 * setError. Each kind of job keeps its Disposable, so starting one cancels the previous run of the
 * same kind.
 */
package anews.com.model.bookmarks;

import anews.com.App;
import anews.com.analytic.Analytics;
import anews.com.model.DBHelperFactory;
import anews.com.model.bookmarks.dto.BookmarksListIds;
import anews.com.model.bookmarks.dto.BookmarksPostsIds;
import anews.com.model.bookmarks.dto.BookmarksSyncState;
import anews.com.model.news.dto.PostData;
import anews.com.network.RestApi;
import anews.com.network.SimpleModel;
import anews.com.utils.AppUtils;
import anews.com.views.bookmarks.cursor.BookmarksCursorAdapter;

import com.j256.ormlite.stmt.PreparedQuery;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BookmarksInfo extends SimpleModel<Void, Void> {
    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000). The DAO uses it to age DELETED rows
     * before purging them and to test how recently a SYNCHRONIZED row was synced.
     */
    public static final int SERVER_CACHE_TIME_UPDATE = 5 * 60 * 1000;


    /**
     * The same prepared query (NEW or SYNCHRONIZED rows, by position) is both run to produce the
     * cursor and handed to the adapter.
     */
    public BookmarksCursorAdapter getPreparedBookmarksCursorAdapter() {
        PreparedQuery<BookmarksPostsIds> bookmarksPreparedQuery = DBHelperFactory.getHelper().getBookmarksDataDao().getBookmarksPreparedQuery();
        BookmarksCursorAdapter adapter = new BookmarksCursorAdapter(DBHelperFactory.getHelper().
                getBookmarksDataDao().getBookmarksCursor(bookmarksPreparedQuery), bookmarksPreparedQuery);
        return adapter;
    }

    /**
     * Prepares the query afresh and swaps the adapter's cursor, so the list shows the table's
     * current rows.
     */
    public void updateBookmarksAdapter(BookmarksCursorAdapter adapter) {
        PreparedQuery<BookmarksPostsIds> bookmarksPreparedQuery = DBHelperFactory.getHelper().getBookmarksDataDao().getBookmarksPreparedQuery();
        adapter.changeCursor(DBHelperFactory.getHelper().getBookmarksDataDao().getBookmarksCursor(bookmarksPreparedQuery), bookmarksPreparedQuery);
    }

    /**
     * With no authorization there is nothing to sync, so the request is ended without touching the
     * server.
     */
    public void getBookMarks() {
        if (AppUtils.isAuthorized()) {
            startFullSync();
        } else {
            stopRequest();
        }
    }

    /**
     * The row is stored as NEW whether or not the user is authorized. Without authorization it
     * stays NEW and is picked up by the add step of a later full sync.
     */
    public void addBookmarks(PostData postData) {
        DBHelperFactory.getHelper().getBookmarksDataDao().addNewBookmarks(postData);
        Analytics.trackEvent(App.getInstance(), "News added to favorites", "Activity", "add to favorites", postData.getLinkForTack());
        if (AppUtils.isAuthorized()) {
            addFavoritesOnServer();
        }
    }

    /**
     * The flag decides the DAO's path: when authorized, the row is kept as DELETE for the server
     * delete step; otherwise it is removed outright.
     */
    public void deleteBookmarks(int postId) {
        boolean authorized = AppUtils.isAuthorized();
        DBHelperFactory.getHelper().getBookmarksDataDao().deleteFromBookMarks(postId, authorized);
        Analytics.trackEvent(App.getInstance(), "New remove from favorites", "Activity", "remove from favorites", "anews.com/p/" + postId);
        if (authorized) {
            deleteFavoritesOnServer();
        }
    }

    /**
     * A running full sync is cancelled first, so only one full sync reports results at a time.
     */
    private void startFullSync() {
        if (mFullSyncObserver != null && !mFullSyncObserver.isDisposed()) {
            mFullSyncObserver.dispose();
            mFullSyncObserver = null;
        }
        startNewRequest();

        // Each source is Observable.just plus a blocking map, so on the one io thread zip runs
        // them in order: server merge, then deletes, then adds. An exception from any execute()
        // goes to onError. getRestApi() is called here, on the calling thread, when the chain is
        // built.
        Observable
                .zip(getFavoritesOnServerObserver(), getDeleteFavoriteObserver(), getAddFavoriteObserver(), new Function3<Boolean, Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean b1, Boolean b2, Boolean b3) throws Exception {
                        // Purging DELETED rows only after every step succeeded keeps tombstones
                        // while any server call has failed.
                        if (b1 && b2 && b3) {
                            DBHelperFactory.getHelper().getBookmarksDataDao().deleteMarkedBookmarks();
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mFullSyncObserver = d;
                    }

                    @Override
                    public void onNext(Boolean success) {
                        setOnNextData(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Errors are swallowed here. Rows whose delete failed stay in DELETE state and are retried by
     * the next full sync. Prefixing with Observable.empty() leaves the emitted items unchanged.
     */
    private void deleteFavoritesOnServer() {
        if (mDeleteObserver != null && !mDeleteObserver.isDisposed()) {
            mDeleteObserver.dispose();
            mDeleteObserver = null;
        }
        Observable.empty().concatWith(getDeleteFavoriteObserver()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDeleteObserver = d;
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same pattern as the delete push: failures are ignored, and unsent rows remain NEW for the
     * next full sync.
     */
    private void addFavoritesOnServer() {
        if (mAddObserver != null && !mAddObserver.isDisposed()) {
            mAddObserver.dispose();
            mAddObserver = null;
        }
        Observable.empty().concatWith(getAddFavoriteObserver()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mAddObserver = d;
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends each NEW row to the server in turn. The first unsuccessful response returns false and
     * stops the loop, leaving that row and the later ones NEW. An IOException from execute()
     * becomes an error of the stream.
     */
    private Observable<Boolean> getAddFavoriteObserver() {
        return Observable.just(getRestApi()).map(new Function<RestApi, Boolean>() {
            @Override
            public Boolean apply(RestApi restApi) throws Exception {
                List<BookmarksPostsIds> bookmarks = DBHelperFactory.getHelper().getBookmarksDataDao().getNewBookmarksForAdd();
                for (BookmarksPostsIds bookmarksPostsIds : bookmarks) {
                    Call<Void> serverJobCall = restApi.addFavorite(bookmarksPostsIds.getPostData().getId());
                    Response<Void> response = serverJobCall.execute();
                    // The row is reloaded and its state checked again after the call, so a row whose
                    // state is no longer NEW is not marked SYNCHRONIZED.
                    bookmarksPostsIds.refresh();
                    // Only a row that is still NEW after the reload is marked SYNCHRONIZED. A
                    // failed response for a row no longer NEW does not stop the loop.
                    if (bookmarksPostsIds.getSyncState() == BookmarksSyncState.NEW) {
                        if (response.isSuccessful()) {
                            bookmarksPostsIds.setSyncState(BookmarksSyncState.SYNCHRONIZED);
                            bookmarksPostsIds.update();
                        } else {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Sends each DELETE row to the server. On success the row becomes DELETED with the current
     * time, which deleteMarkedBookmarks later compares with the five-minute window. The first
     * failure returns false and leaves the remaining rows as DELETE.
     */
    private Observable<Boolean> getDeleteFavoriteObserver() {
        return Observable.just(getRestApi()).map(new Function<RestApi, Boolean>() {
            @Override
            public Boolean apply(RestApi restApi) throws Exception {
                List<BookmarksPostsIds> bookmarksForDelete = DBHelperFactory.getHelper().getBookmarksDataDao().getBookmarksForDelete();
                for (BookmarksPostsIds bookmarksPostsIds : bookmarksForDelete) {
                    if (bookmarksPostsIds.getSyncState() == BookmarksSyncState.DELETE) {
                        Call<Void> serverJobCallDelete = restApi.deleteFavorite(bookmarksPostsIds.getPostData().getId());
                        if (serverJobCallDelete.execute().isSuccessful()) {
                            bookmarksPostsIds.setSyncState(BookmarksSyncState.DELETED);
                            bookmarksPostsIds.setSyncTimeStamp(System.currentTimeMillis());
                            bookmarksPostsIds.update();
                        } else {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Fetches the server's bookmark ids and hands them to the DAO merge. A failed response or an
     * empty body gives false, which blocks the purge at the end of the full sync.
     */
    private Observable<Boolean> getFavoritesOnServerObserver() {
        return Observable.just(getRestApi()).map(new Function<RestApi, Boolean>() {
            @Override
            public Boolean apply(RestApi restApi) throws Exception {
                Call<ArrayList<BookmarksListIds>> serverJobCall = getRestApi().getFavoriteIds();
                Response<ArrayList<BookmarksListIds>> response = serverJobCall.execute();
                if (response.isSuccessful() && response.body() != null) {
                    return DBHelperFactory.getHelper().getBookmarksDataDao().syncBookmarks(response.body());
                }
                return false;
            }
        });
    }

    /**
     * One handle per job kind, used only to cancel the previous run when a new one of the same
     * kind starts.
     */
    private Disposable mFullSyncObserver;
    private Disposable mDeleteObserver;
    private Disposable mAddObserver;
}
