/*
 * Loads older posts for announce items, one request at a time. getOldPosts records the item's
 * adapter position and pushes the item into a PublishSubject. The pipeline fetches posts older
 * than the item's maxId for its top, feed or stream source on an io thread, stores them through
 * the DAO and emits the item on the main thread. Success reaches the observer's onNext, which
 * clears the position and emits the item as ON_NEXT. A failure becomes a PaginationThrowException
 * that only clears the position, so that position can be requested again.
 */
package anews.com.model.announce;

import anews.com.model.DBHelperFactory;
import anews.com.model.announce.dto.AnnounceDataType;
import anews.com.model.announce.dto.AnnounceDataWrapper;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.news.dto.PostData;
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

import retrofit2.Call;
import retrofit2.Response;

public class OldAnnouncesInfo extends SimpleModel<AnnounceDataWrapper, Void> {
    private PublishSubject<AnnounceVHItem> mPublishSubject = PublishSubject.create();
    /**
     * Adapter positions with a request pending; positions, not items, are the duplicate key.
     */
    private HashSet<Integer> mRequestedPosition = new HashSet<>();

    public OldAnnouncesInfo() {
        mPutObservable.subscribe(mResponseObserver);
    }

    /**
     * concatMap subscribes to an item's inner stream only after the previous one completes, so
     * older-post requests run one by one in the order they were made.
     */
    private Observable<AnnounceVHItem> mPutObservable = Observable.<AnnounceVHItem>empty().mergeWith(mPublishSubject)
            .concatMap(new Function<AnnounceVHItem, ObservableSource<AnnounceVHItem>>() {
        @Override
        public ObservableSource<AnnounceVHItem> apply(final AnnounceVHItem announceData) throws Exception {
            return Observable.just(announceData).subscribeOn(Schedulers.io())
                    .map(new Function<AnnounceVHItem, AnnounceVHItem>() {
                        @Override
                        public AnnounceVHItem apply(AnnounceVHItem announceData) {
                            // Every path that returns no item (no matching source, a failed or
                            // null response, or an exception) ends in the PaginationThrowException
                            // thrown after the try block; it sits outside the try so the catch
                            // cannot swallow it, and since apply declares no checked exceptions it
                            // is unchecked.
                            try {
                                int maxId = announceData.getMaxId();
                                Call<ArrayList<PostData>> getPostCall = null;
                                if(announceData.getCategorySourceData().isTop()) {
                                    // Top posts are paged by the user's region and maxId; feed and
                                    // stream posts by source id and maxId.
                                    getPostCall = (getRestApi().getOldTop(
                                            ProfilePreferences.getInstance().getRegion(), maxId));
                                } else if(announceData.getCategorySourceData().isFeed()) {
                                    getPostCall = (getRestApi().getOldPostsByFeedId(
                                            announceData.getCategorySourceData().getSourceId(), maxId));
                                } else if(announceData.getCategorySourceData().isStream()) {
                                    getPostCall = (getRestApi().getOldPostsByStreamId(
                                            announceData.getCategorySourceData().getSourceId(), maxId));
                                }

                                if(getPostCall != null) {
                                    Response<ArrayList<PostData>> response = getPostCall.execute();
                                    if(response.isSuccessful() && response.body() != null) {
                                        // An empty successful page means the source has no older
                                        // posts, so the item is marked and emitted instead of
                                        // failing.
                                        if(response.body().size() == 0) {
                                            return announceData.setNoMorePosts();
                                        } else {
                                            if(announceData.getCategorySourceData().isTop()) {
                                                DBHelperFactory.getHelper().getPostDataDao()
                                                        .addOldPostsFromTop(response.body());
                                                return announceData;
                                            } else if(announceData.getCategorySourceData().isFeed()) {
                                                DBHelperFactory.getHelper().getPostDataDao()
                                                        .addPostsFromFeed(response.body());
                                                return announceData;
                                            } else if(announceData.getCategorySourceData().isStream()) {
                                                DBHelperFactory.getHelper().getPostDataDao()
                                                        .addPostsFromStream(response.body(),
                                                                announceData.getCategorySourceData().getSourceId());
                                                return announceData;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) { }
                            //If we had problems with connection
                            throw new PaginationThrowException(announceData.getAdapterPosition());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends AnnounceVHItem>>() {
                        @Override
                        public ObservableSource<? extends AnnounceVHItem> apply(
                                Throwable throwable) throws Exception {
                            // Hands the error to the observer directly and replaces the failed
                            // inner stream with an empty one, so the error never reaches concatMap
                            // and the subject pipeline stays subscribed for later requests.
                            mResponseObserver.onError(throwable);
                            return Observable.empty();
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
            // Freeing the position lets a later getOldPosts call for it go through.
            mRequestedPosition.remove(data.getAdapterPosition());
            setOnNextData(new AnnounceDataWrapper(AnnounceDataType.ON_NEXT, data));
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            if (e instanceof PaginationThrowException) {
                // Any other error leaves its position recorded, so that position is not requested
                // again.
                mRequestedPosition.remove(((PaginationThrowException) e).getPosition());
            }
        }

        @Override
        public void onComplete() { }
    };

    public void getOldPosts(AnnounceVHItem data) {
        // For example, with position 7 pending, a second call for 7 is ignored until the result or
        // error for 7 removes it, while a call for 9 is queued behind it.
        if(!mRequestedPosition.contains(data.getAdapterPosition())) {
            mRequestedPosition.add(data.getAdapterPosition());
            mPublishSubject.onNext(data);
        }
    }
}
