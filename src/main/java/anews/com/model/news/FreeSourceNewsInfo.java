/*
 * Builds the data for a full-news pager from three sources: a list of posts handed in, the stored
 * event pushes, and the stored bookmarks. Each public method first calls startNewRequest and then
 * runs its work on a new thread through an RxJava chain. The chain turns each post into one
 * FullNewsPagerAdapterItem and packs the items together with the posts into a PostDataWrapper. The
 * wrapper is delivered through setData on the Android main thread. Database failures in the event
 * and bookmark loads are printed and replaced by a no-argument PostDataWrapper, so those methods
 * still end in setData.
 */
package anews.com.model.news;

import anews.com.model.DBHelperFactory;
import anews.com.model.bookmarks.dto.BookmarksPostsIds;
import anews.com.model.bookmarks.dto.BookmarksSyncState;
import anews.com.model.events.dto.EventPushData;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.PostDataWrapper;
import anews.com.network.SimpleModel;
import anews.com.views.news.adapters.FullNewsPagerAdapterItem;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FreeSourceNewsInfo extends SimpleModel<PostDataWrapper, Void> {

    // MARK convertPostsToAdapterItem
    public void convertPostsToAdapterItem(final ArrayList<PostData> posts) {
        // The request is opened before the chain is subscribed, so it is already open when setData
        // is later called from the main thread.
        startNewRequest();
        // The same list object is converted later on a new thread and is also stored in the
        // wrapper, so changes the caller makes after this call can show up in the result.
        Observable.just(posts)
                .subscribeOn(Schedulers.newThread())
                .map(new Function<ArrayList<PostData>, PostDataWrapper>() {
                    @Override
                    public PostDataWrapper apply(ArrayList<PostData> posts) {
                        // One item per post in the same order, so with posts [a, b, c] item 0
                        // wraps a and item 2 wraps c; an empty list gives an empty item list.
                        ArrayList<FullNewsPagerAdapterItem> viewItems = new ArrayList<>();
                        for (PostData post : posts) {
                            viewItems.add(new FullNewsPagerAdapterItem(post));
                        }
                        // The incoming list itself is stored as the wrapper's post list, not a
                        // copy of it.
                        return new PostDataWrapper(viewItems, posts);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PostDataWrapper>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PostDataWrapper postDataWrapper) {
                        // Runs on the main thread because of the observeOn step above.
                        setData(postDataWrapper);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // MARK load events
    public void loadEvents() {
        startNewRequest();
        Observable.just(new Object())
                .subscribeOn(Schedulers.newThread())
                .map(new Function<Object, PostDataWrapper>() {
                    @Override
                    public PostDataWrapper apply(Object object) {
                        try {
                            // The DAO query runs on the worker thread from subscribeOn, never on
                            // the main thread.
                            QueryBuilder<EventPushData, Integer> eventsQb = DBHelperFactory
                                    .getHelper().getEventPushDataDao().queryBuilder();
                            // orderBy with false sorts descending, so the event with the highest
                            // base_id comes first.
                            eventsQb.orderBy("base_id", false);
                            List<EventPushData> eventPushDataList = eventsQb.query();
                            List<PostData> postList = new ArrayList<>();
                            ArrayList<FullNewsPagerAdapterItem> viewItems = new ArrayList<>();
                            for (EventPushData eventPushData : eventPushDataList) {
                                // Events without a post get neither a pager item nor a post
                                // entry, so item i matches post i.
                                if (eventPushData.getPostData() != null) {
                                    viewItems.add(new FullNewsPagerAdapterItem(eventPushData.getPostData()));
                                    postList.add(eventPushData.getPostData());
                                }
                            }
                            return new PostDataWrapper(viewItems, postList);
                        } catch (SQLException e) {
                            // Both catch blocks only print the stack trace and fall through to the
                            // return below, so a failed query reaches listeners through setData
                            // and not as an error.
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Reached only after one of the two caught exceptions.
                        return new PostDataWrapper();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PostDataWrapper>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PostDataWrapper postDataWrapper) {
                        setData(postDataWrapper);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // MARK Load bookmarks
    public void loadBookmarks() {
        startNewRequest();
        Observable.just(new Object())
                .subscribeOn(Schedulers.newThread())
                .map(new Function<Object, PostDataWrapper>() {
                    @Override
                    public PostDataWrapper apply(Object object) {
                        try {
                            QueryBuilder<BookmarksPostsIds, Integer> bookmarksQb = DBHelperFactory.getHelper()
                                    .getBookmarksDataDao().queryBuilder();
                            // The two eq calls add two clauses, and or(2) joins those last two
                            // with OR, giving sync_state = NEW OR sync_state = SYNCHRONIZED;
                            // bookmarks in any other sync state are left out.
                            Where<BookmarksPostsIds, Integer> where = bookmarksQb.where();
                            where.eq("sync_state", BookmarksSyncState.NEW);
                            where.eq("sync_state", BookmarksSyncState.SYNCHRONIZED);
                            where.or(2);
                            bookmarksQb.setWhere(where);
                            // Ascending by position, so the pager follows the stored bookmark
                            // order.
                            bookmarksQb.orderBy("position", true);
                            List<BookmarksPostsIds> bookmarkPostsData = bookmarksQb.query();
                            List<PostData> postList = new ArrayList<>();
                            ArrayList<FullNewsPagerAdapterItem> viewItems = new ArrayList<>();
                            for (BookmarksPostsIds bookmarkPostData : bookmarkPostsData) {
                                // As with events, only bookmarks with a post get a pager item
                                // and a post entry.
                                if (bookmarkPostData.getPostData() != null) {
                                    viewItems.add(new FullNewsPagerAdapterItem(bookmarkPostData.getPostData()));
                                    postList.add(bookmarkPostData.getPostData());
                                }
                            }
                            return new PostDataWrapper(viewItems, postList);
                        } catch (SQLException e) {
                            // As in loadEvents, the error is printed and the method returns the
                            // no-argument wrapper below.
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        return new PostDataWrapper();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PostDataWrapper>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PostDataWrapper postDataWrapper) {
                        setData(postDataWrapper);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
