/*
 * Loads the next page of posts for one source row of a list, where the source is the top list, a
 * feed or a stream. Each request is pushed into a PublishSubject, and a flatMap runs it on the io
 * scheduler. There it calls the REST API, saves the posts in the database and emits a new
 * SourceVHItem with the same adapter position. Results and failures reach one observer on the main
 * thread, which clears the pending position and forwards to setOnNextData or setError. A set of
 * pending positions blocks a second request for a row while one is in flight.
 */
package anews.com.model.source;

import anews.com.model.DBHelperFactory;
import anews.com.model.news.dto.PostData;
import anews.com.model.source.dto.SourceVHItem;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.PaginationThrowException;
import anews.com.preferences.ProfilePreferences;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Response;

public class SourceOldNewsInfo extends SimpleModel<SourceVHItem, Void> {

    /**
     * A PublishSubject does not replay, so only items pushed after the constructor subscribes are
     * handled.
     */
    private PublishSubject<SourceVHItem> mPublishSubject = PublishSubject.create();
    /**
     * Adapter positions with a request in flight. They are added in getOldPosts and removed on
     * success or on a PaginationThrowException.
     */
    private HashSet<Integer> mRequestedPosition = new HashSet<>();
    /**
     * flatMap runs requests concurrently, so results for different positions may arrive in any
     * order.
     */
    private Observable<SourceVHItem> mPutObservable = Observable.<SourceVHItem>empty().mergeWith(mPublishSubject).flatMap(new Function<SourceVHItem, ObservableSource<SourceVHItem>>() {
        @Override
        public ObservableSource<SourceVHItem> apply(SourceVHItem sourceVHItem) {
            return Observable.just(sourceVHItem)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<SourceVHItem, SourceVHItem>() {

                        @Override
                        public SourceVHItem apply(SourceVHItem sourceVHItem) {
                            try {
                                // An id of 0 means the row has no posts yet and selects the
                                // first-page calls below. Otherwise the last post's id is the
                                // cursor; for example, three posts ending in id 80 give 80.
                                int id = 0;
                                if (sourceVHItem.getPostData() != null && sourceVHItem.getPostData().size() > 0) {
                                    id = sourceVHItem.getPostData().get(sourceVHItem.getPostData().size() - 1).getId();
                                }
                                // Stays null when the source is neither top, feed nor stream, and
                                // that case falls through to the exception below.
                                Response<ArrayList<PostData>> response = null;
                                if (sourceVHItem.getSourceData().isTop()) {
                                    if (id > 0) {
                                        // Top posts are chosen by the region in
                                        // ProfilePreferences, not by a source id.
                                        response = getRestApi().getOldTop(ProfilePreferences.getInstance().getRegion(), id).execute();
                                    } else {
                                        response = getRestApi().getNewTopByRegion(ProfilePreferences.getInstance().getRegion()).execute();
                                    }
                                } else if (sourceVHItem.getSourceData().isFeed()) {
                                    if (id > 0) {
                                        response = getRestApi().getOldPostsByFeedId(sourceVHItem.getSourceData().getSourceId(), id).execute();
                                    } else {
                                        response = getRestApi().getPostsByFeedId(sourceVHItem.getSourceData().getSourceId()).execute();
                                    }
                                } else if (sourceVHItem.getSourceData().isStream()) {
                                    if (id > 0) {
                                        response = getRestApi().getOldPostsByStreamId(sourceVHItem.getSourceData().getSourceId(), id).execute();
                                    } else {
                                        response = getRestApi().getPostsByStreamId(sourceVHItem.getSourceData().getSourceId()).execute();
                                    }
                                }
                                // The same id > 0 test picks the old-page or first-page DAO
                                // method, and stream saves also take the stream id.
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                    if (sourceVHItem.getSourceData().isTop()) {
                                        if (id > 0) {
                                            DBHelperFactory.getHelper().getPostDataDao().addOldPostsFromTop(response.body());
                                        } else {
                                            DBHelperFactory.getHelper().getPostDataDao().addNewPostsFromTop(response.body());
                                        }
                                    } else if (sourceVHItem.getSourceData().isFeed()) {
                                        if (id > 0) {
                                            DBHelperFactory.getHelper().getPostDataDao().addPostsFromFeed(response.body());
                                        } else {
                                            DBHelperFactory.getHelper().getPostDataDao().addNewPostsFromFeed(response.body());
                                        }
                                    } else if (sourceVHItem.getSourceData().isStream()) {
                                        if (id > 0) {
                                            DBHelperFactory.getHelper().getPostDataDao().addPostsFromStream(response.body(), sourceVHItem.getSourceData().getSourceId());
                                        } else {
                                            DBHelperFactory.getHelper().getPostDataDao().addNewPostsFromStream(response.body(), sourceVHItem.getSourceData().getSourceId());
                                        }
                                    }
                                    // A new item that holds only the fetched page, with the
                                    // original adapter position so the observer can clear it.
                                    return new SourceVHItem(sourceVHItem.getSourceData()).setPostData(response.body()).setAdapterPosition(sourceVHItem.getAdapterPosition());
                                }
                            } catch (Exception e) {
                            }
                            // Reached on a failed or empty response and after any caught
                            // exception. It carries the position so onError can clear it.
                            throw new PaginationThrowException(sourceVHItem.getAdapterPosition());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends SourceVHItem>>() {
                        // Turning the error into an empty inner stream keeps the outer flatMap
                        // alive, so one failed page does not stop later requests. The error is
                        // handed straight to mResponseObserver instead.
                        @Override
                        public ObservableSource<? extends SourceVHItem> apply(Throwable throwable) {
                            mResponseObserver.onError(throwable);
                            return Observable.empty();
                        }
                    });
        }
    });

    private Observer<SourceVHItem> mResponseObserver = new Observer<SourceVHItem>() {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(SourceVHItem value) {
            // Frees the position so that row can request its next page again.
            mRequestedPosition.remove(value.getAdapterPosition());
            setOnNextData(value);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // Only a PaginationThrowException carries a position that can be cleared.
            if (e instanceof PaginationThrowException) {
                mRequestedPosition.remove(((PaginationThrowException)e).getPosition());
            }
            setError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public SourceOldNewsInfo() {
        // Subscribes once for the life of the model.
        mPutObservable.subscribe(mResponseObserver);
    }

    /**
     * Asks for the page after the posts already in sourceVHItem. A repeat call for a position that
     * is already pending pushes nothing, though startNewRequest still runs.
     */
    public void getOldPosts(SourceVHItem sourceVHItem) {
        startNewRequest();
        if (!mRequestedPosition.contains(sourceVHItem.getAdapterPosition())) {
            mRequestedPosition.add(sourceVHItem.getAdapterPosition());
            mPublishSubject.onNext(sourceVHItem);
        }
    }
}
