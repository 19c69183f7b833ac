/*
 * Refreshes posts for every announce item. A list of items is built off the main thread, each post
 * item triggers a blocking network fetch for its top, feed or stream source, and any returned
 * posts are written to the post table through the DAO. The items themselves pass through
 * unchanged, and the whole list is delivered on the main thread via setData, or an error via
 * setError. getAllAnnouncesFromCache runs only the list-building step with no network calls. Each
 * load calls startNewRequest first; unsubscribeNetworkLoader disposes the network load and calls
 * stopRequest.
 */
package anews.com.model.announce;

import anews.com.model.DBHelperFactory;
import anews.com.model.announce.dto.AnnounceVHItem;
import anews.com.model.announce.rx.RxFuncLoadAnnouncesVHItems;
import anews.com.model.news.dto.PostData;
import anews.com.network.SimpleModel;
import anews.com.preferences.ProfilePreferences;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FullLoadAnnouncesInfo extends SimpleModel<List<AnnounceVHItem>, Void> {
    /**
     * Set in onSubscribe of the network load so unsubscribeNetworkLoader can dispose it; it holds
     * only the latest load.
     */
    private Disposable mNetworkLoader;
    private Disposable mCacheLoader;

    public FullLoadAnnouncesInfo() {}

    public void getAllNewAnnounces() {
        startNewRequest();
        // The dummy Object only triggers the chain; subscribeOn(io) keeps the item building and
        // the blocking execute() calls off the main thread.
        Observable.just(new Object()).subscribeOn(Schedulers.io())
                .map(new RxFuncLoadAnnouncesVHItems())
                .flatMap(new Function<List<AnnounceVHItem>, ObservableSource<AnnounceVHItem>>() {
                    @Override
                    public ObservableSource<AnnounceVHItem> apply(
                            List<AnnounceVHItem> list) throws Exception {
                        return Observable.fromIterable(list).map(
                                new Function<AnnounceVHItem, AnnounceVHItem>() {
                                    @Override
                                    public AnnounceVHItem apply(AnnounceVHItem announceData) {
                                        try {
                                            // Only post items with a top, feed or stream source
                                            // reach the network; any other item passes straight
                                            // through.
                                            if (announceData.isPost()) {
                                                if (announceData.getCategorySourceData().isTop()) {
                                                    // Top news is looked up by the user's region from
                                                    // ProfilePreferences, not by the item's source id.
                                                    Response<ArrayList<PostData>> response =
                                                            getRestApi().getNewTopByRegion(
                                                                    ProfilePreferences.getInstance()
                                                                            .getRegion()).execute();
                                                    // Posts are stored only when the body has at least
                                                    // one entry; an empty or failed response leaves the
                                                    // database untouched, and the same item is returned
                                                    // either way.
                                                    if (response.isSuccessful()
                                                            && response.body() != null
                                                            && response.body().size() > 0) {
                                                        DBHelperFactory.getHelper()
                                                                .getPostDataDao()
                                                                .addNewPostsFromTop(
                                                                        response.body());
                                                    } else {
                                                        return announceData;
                                                    }
                                                } else if (announceData.getCategorySourceData()
                                                        .isFeed()) {
                                                    Response<ArrayList<PostData>> response =
                                                            getRestApi().getPostsByFeedId(
                                                                    announceData
                                                                            .getCategorySourceData()
                                                                            .getSourceId())
                                                                    .execute();
                                                    if (response.isSuccessful()
                                                            && response.body() != null
                                                            && response.body().size() > 0) {
                                                        DBHelperFactory.getHelper()
                                                                .getPostDataDao()
                                                                .addPostsFromFeed(response.body());
                                                    } else {
                                                        return announceData;
                                                    }
                                                } else if (announceData.getCategorySourceData()
                                                        .isStream()) {
                                                    Response<ArrayList<PostData>> response =
                                                            getRestApi().getPostsByStreamId(
                                                                    announceData
                                                                            .getCategorySourceData()
                                                                            .getSourceId())
                                                                    .execute();
                                                    if (response.isSuccessful()
                                                            && response.body() != null
                                                            && response.body().size() > 0) {
                                                        // Stream posts are stored together with the stream's
                                                        // source id, unlike the top and feed inserts.
                                                        DBHelperFactory.getHelper()
                                                                .getPostDataDao()
                                                                .addPostsFromStream(
                                                                        response.body(),
                                                                        announceData
                                                                                .getCategorySourceData()
                                                                                .getSourceId());
                                                    }
                                                }
                                            }
                                        } catch (Exception ignored) {
                                            // Any exception from a call or an insert is printed
                                            // and swallowed, so one failing source does not fail
                                            // the whole list; setError is reached only by errors
                                            // outside this map.
                                            ignored.printStackTrace();
                                        }
                                        return announceData;
                                    }
                                });
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<AnnounceVHItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Saved before any result arrives, so a dispose during the load can cancel
                        // it.
                        mNetworkLoader = d;
                    }

                    @Override
                    public void onSuccess(List<AnnounceVHItem> list) {
                        // Receives the full list once, after every item's fetch has finished.
                        setData(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setError(e);
                    }
                });
    }

    /**
     * Builds the same item list as the network load but makes no REST calls; the list arrives once
     * through onNext.
     */
    public void getAllAnnouncesFromCache() {
        startNewRequest();
        Observable.just(new Object()).subscribeOn(Schedulers.io())
                .map(new RxFuncLoadAnnouncesVHItems())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AnnounceVHItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCacheLoader = d;
                    }

                    @Override
                    public void onNext(List<AnnounceVHItem> data) {
                        setData(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setError(e);
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Does nothing if no network load has subscribed yet; otherwise disposing stops delivery of
     * that load's result to setData, and stopRequest ends the request state.
     */
    public void unsubscribeNetworkLoader() {
        if (mNetworkLoader != null) {
            mNetworkLoader.dispose();
            stopRequest();
        }
    }
}
