/*
 * Checks announce items one at a time for newer posts. addToQueue puts an item in a FIFO queue
 * and, when no request is running, pushes the peeked head into a PublishSubject. The pipeline
 * fetches newer top, feed or stream posts on a computation thread, stores any it gets, marks the
 * item and delivers it on the main thread. The observer then removes the item from the queue,
 * emits it as ON_NEXT through setOnNextData, and either stops the request state or tries the next
 * queued item.
 */
package anews.com.model.announce;

import anews.com.model.DBHelperFactory;
import anews.com.model.announce.dto.AnnounceDataType;
import anews.com.model.announce.dto.AnnounceDataWrapper;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.news.dto.PostData;
import anews.com.network.ModelError;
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
import java.util.concurrent.LinkedBlockingQueue;

import retrofit2.Call;
import retrofit2.Response;

//That model only for get new posts by RxJava
public class NewAnnouncesInfo extends SimpleModel<AnnounceDataWrapper, Void> {
    /**
     * Has no replay, so it must be subscribed before the first onNext; the constructor does this.
     */
    private PublishSubject<AnnounceVHItem> mPublishSubject = PublishSubject.create();
    /**
     * Holds items that are waiting or in flight; the head stays here until its result or a
     * pagination error removes it, which is what lets contains() reject a second request for it.
     */
    private LinkedBlockingQueue<AnnounceVHItem> mQueue = new LinkedBlockingQueue<>();

    public NewAnnouncesInfo() {
        // Field initializers run in textual order before this body, so both fields already exist
        // here; mPublishSubject must stay declared above mPutObservable because mergeWith captures
        // it during initialization.
        mPutObservable.subscribe(mResponseObserver);
    }

    /**
     * Merging with empty() leaves just the subject's items; flatMap gives each item its own inner
     * stream on a computation thread, and its result is switched back to the main thread.
     */
    private Observable<AnnounceVHItem> mPutObservable =
            Observable.<AnnounceVHItem>empty().mergeWith(mPublishSubject)
                    .flatMap(new Function<AnnounceVHItem, ObservableSource<AnnounceVHItem>>() {
                @Override
                public ObservableSource<AnnounceVHItem> apply(final AnnounceVHItem announceData) {
                    return Observable.just(announceData).subscribeOn(Schedulers.computation())
                            .map(new Function<AnnounceVHItem, AnnounceVHItem>() {
                                @Override
                                public AnnounceVHItem apply(AnnounceVHItem announceData) {
                                    try {
                                        int sinceId = announceData.getSinceId();
                                        if (announceData.getCategorySourceData().isTop()) {
                                            Response<ArrayList<PostData>> response =
                                                    getRestApi().getNewTopByRegion(
                                                            ProfilePreferences.getInstance()
                                                                    .getRegion()).execute();
                                            if (response.isSuccessful() && response.body() != null) {
                                                // Any successful top response counts as an update,
                                                // even an empty one.
                                                announceData.setLastTimeUpdate(
                                                        System.currentTimeMillis());
                                                // The top endpoint takes no sinceId, so the first
                                                // returned post's id is compared with it: with
                                                // sinceId 120 and a first id of 120 nothing is
                                                // stored, while a first id of 125 stores the posts
                                                // and marks the item new.
                                                if (response.body().size() > 0
                                                        && sinceId != (response.body().get(0)
                                                        .getId())) {
                                                    DBHelperFactory.getHelper()
                                                            .getPostDataDao()
                                                            .addNewPostsFromTop(response.body());
                                                    return announceData.setIsNewNews(true);
                                                }
                                            }
                                        } else {
                                            Call<ArrayList<PostData>> getNewsCall = null;
                                            // For example, sinceId 0 on a feed item makes a plain
                                            // getPostsByFeedId call, while sinceId 120 calls
                                            // getNewPostsByFeedId with 120.
                                            if (sinceId > 0) {
                                                if (announceData.getCategorySourceData().isFeed()) {
                                                    getNewsCall = (getRestApi().getNewPostsByFeedId(
                                                            announceData.getCategorySourceData()
                                                                    .getSourceId(), sinceId));
                                                } else if (announceData.getCategorySourceData()
                                                        .isStream()) {
                                                    getNewsCall = (getRestApi().getNewPostsByStreamId(
                                                            announceData.getCategorySourceData()
                                                                    .getSourceId(), sinceId));
                                                }
                                            } else {
                                                if (announceData.getCategorySourceData().isFeed()) {
                                                    getNewsCall = (getRestApi().getPostsByFeedId(
                                                            announceData.getCategorySourceData()
                                                                    .getSourceId()));
                                                } else if (announceData.getCategorySourceData()
                                                        .isStream()) {
                                                    getNewsCall = (getRestApi().getPostsByStreamId(
                                                            announceData.getCategorySourceData()
                                                                    .getSourceId()));
                                                }
                                            }

                                            // A null call means the source is neither feed nor
                                            // stream, so the item is returned without an update
                                            // time.
                                            if (getNewsCall != null) {
                                                Response<ArrayList<PostData>> response =
                                                        getNewsCall.execute();
                                                if (response.isSuccessful()
                                                        && response.body() != null) {
                                                    if (response.body().size() > 0) {
                                                        if (announceData.getCategorySourceData()
                                                                .isFeed()) {
                                                            DBHelperFactory.getHelper()
                                                                    .getPostDataDao()
                                                                    .addNewPostsFromFeed(
                                                                            response.body());
                                                        } else if (announceData
                                                                .getCategorySourceData()
                                                                .isStream()) {
                                                            DBHelperFactory.getHelper()
                                                                    .getPostDataDao()
                                                                    .addNewPostsFromStream(
                                                                            response.body(),
                                                                            announceData
                                                                                    .getCategorySourceData()
                                                                                    .getSourceId());
                                                        }

                                                        announceData.setIsNewNews(true);
                                                    }

                                                    // Set on every successful feed or stream response,
                                                    // after the new-news flag when posts arrived; a
                                                    // failed response leaves both untouched.
                                                    announceData.setLastTimeUpdate(
                                                            System.currentTimeMillis());
                                                }
                                            }
                                        }
                                    } catch (Exception ignored) { }
                                    // Exceptions are swallowed, so the inner stream still emits
                                    // the item; a network failure looks like an item with no new
                                    // news rather than an error.
                                    return announceData;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread());

                }
            });

    private Observer<AnnounceVHItem> mResponseObserver = new Observer<AnnounceVHItem>() {
        @Override
        public void onSubscribe(Disposable d) { }

        @Override
        public void onNext(AnnounceVHItem data) {
            // remove(Object) drops the first equal element, normally the peeked head; it must come
            // before endRequest, or endRequest would find the item still queued and send it again.
            mQueue.remove(data);
            setOnNextData(new AnnounceDataWrapper(AnnounceDataType.ON_NEXT, data));
            endRequest();
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // Every error is reported as a bad connection; only a PaginationThrowException also
            // drops the head and moves on.
            setError(ModelError.BadNetworkConnection);
            if (e instanceof PaginationThrowException) {
                mQueue.remove();
                endRequest();
            }
        }

        @Override
        public void onComplete() { }
    };

    private void startNextPostsRequest() {
        //Check if current loading is already started, if started do nothing
        if(!isUpdating() && mQueue.size() > 0) {
            startNewRequest();
            mPublishSubject.onNext(mQueue.peek());
        }
    }

    private void endRequest() {
        // Called after each result: an empty queue ends the request state, otherwise the next head
        // is offered through the isUpdating() check.
        if (mQueue.size() == 0) {
            stopRequest();
        } else {
            startNextPostsRequest();
        }
    }

    public void addToQueue(AnnounceVHItem data) {
        //Check if that request is already in loading
        if (!mQueue.contains(data)) {
            mQueue.add(data);
            startNextPostsRequest();
        }
    }
}
