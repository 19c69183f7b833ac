/*
 * Keeps the user's subscribed categories and their feed and stream sources in step between the
 * local database and the REST API, and hands the grouped result to its SimpleModel base through
 * setData or setError. Reads come either from the cache through loadCategoriesFromCache or from
 * the API through getApiSubscribesObserver; both are converted by RxDataSubscribesConverter and
 * delivered on the main thread. Position and subscription edits are written on an io thread.
 * Removals and restores then pass through mUpdateObserver, which schedules one API sync 15 seconds
 * after the latest edit. mSubscribeObserver holds the running API sync so that stopSync can cancel
 * it before a cache load or a local edit.
 */
package anews.com.model.subscriptions;

import android.os.Handler;

import androidx.core.util.Pair;

import anews.com.App;
import anews.com.analytic.Analytics;
import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.SourceSyncState;
import anews.com.model.profile.dto.UserSourceSubscribesData;
import anews.com.model.profile.dto.UserSubscribesData;
import anews.com.model.subscriptions.dto.AbsSubscriptionsChildData;
import anews.com.model.subscriptions.dto.AbsSubscriptionsGroupData;
import anews.com.model.subscriptions.rx.RxDataSubscribesConverter;
import anews.com.model.subscriptions.rx.RxSyncSubscribes;
import anews.com.network.ModelError;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppUtils;

import com.j256.ormlite.misc.TransactionManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class SubscriptionsInfo extends SimpleModel<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>, Void> {
    /**
     * Disposable of the API sync in flight, set by either sync method when it subscribes; stopSync
     * disposes it and sets it back to null so that its result no longer reaches the observers.
     */
    private Disposable mSubscribeObserver;
    /**
     * Created with the constructing thread's Looper, so the delayed sync runnable runs on that
     * thread; the model must therefore be built on a thread that has a Looper, such as the main
     * thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Authorization is checked when the delayed run fires, not when it was posted, so a
            // user who signs out during the 15-second wait gets no API sync.
            if (AppUtils.isAuthorized()) {
                syncSubscribesWithApi();
            }
        }
    };

    /**
     * Both the cache load and syncSubscribesWithApiEndReturnData end here, so the converted list
     * reaches the model through setData and any failure reaches it through setError.
     */
    private Observer<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>> mObserver = new Observer<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>> absSubscriptionsGroupDataListPair) {
            setData(absSubscriptionsGroupDataListPair);
        }

        @Override
        public void onError(Throwable e) {
            setError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private Observer<Object> mUpdateObserver = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Object o) {
            // Debounce: sync with the API 15 seconds after the last local change
            mHandler.removeCallbacks(mRunnable);
            // Example: edits at 0 s, 5 s and 12 s each cancel the pending run, so a single sync
            // fires at 27 s.
            mHandler.postDelayed(mRunnable, 15000L);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public void getUserSubscriptions() {
        startNewRequest();
        // Cancels any API sync in flight before reading the cache, so the result of that sync
        // cannot reach the observers after this request.
        stopSync();
        loadCategoriesFromCache();
    }

    /**
     * Reads subscriptions on a computation thread, converts them to group and child pairs, and
     * delivers them on the main thread to mObserver; the returned Disposable is not stored, so
     * stopSync cannot cancel this load.
     */
    public void loadCategoriesFromCache() {
        getCacheSubscribesObserver()
                .map(new RxDataSubscribesConverter())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mObserver);
    }

    public void updateCategorySubscribePosition(final List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>> list) {
        // The flag is set before the background write starts, so it is raised even if the write
        // later fails.
        GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        Observable.just(list)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>>, Object>() {
                    @Override
                    public Object apply(List<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>> list) throws Exception {
                        // The list index becomes the stored position, and help groups are skipped
                        // without renumbering the rest: for [help, A, B], A gets 1 and B gets 2.
                        for (int i = 0; i < list.size(); i++) {
                            Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> categoryPair = list.get(i);
                            if (!categoryPair.first.isHelp()) {
                                CategoryData categoryData = categoryPair.first.getCategoryData();
                                DBHelperFactory.getHelper().getCategoryDataDao().subscribeCategory(categoryData.getId(), i);
                            }
                        }

                        // The last-sort time is stamped only after every position is written; a
                        // throwing DAO call ends the chain before this stamp and before the order
                        // sync in onNext.
                        ProfilePreferences.getInstance().setLastSort(System.currentTimeMillis());
                        return new Object();
                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Runs on the io thread because the chain has no observeOn; the new order
                        // is pushed through the order model instead of through the debounced sync
                        // that removals use.
                        App.getInstance().getModel().getUserSubscriptionsOrderInfo().syncSubscriptionsOrder();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void updateSourceSubscribePosition(final Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> pair) {
        GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        Observable.just(pair)
                .subscribeOn(Schedulers.io())
                .map(new Function<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>, Object>() {
                    @Override
                    public Object apply(Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> pair) throws Exception {
                        // Each child's index becomes its position within its own category; a child
                        // that is neither a feed nor a stream is skipped but still uses up its
                        // index, so [feed, other, stream] gives positions 0 and 2.
                        for (int i = 0; i < pair.second.size(); i++) {
                            CategorySourceData sourceData = pair.second.get(i).getCategorySourceData();

                            if (sourceData.isFeed()) {
                                DBHelperFactory.getHelper().getFeedDataDao().subscribeFeed(sourceData.getSourceId(), i);
                            } else if (sourceData.isStream()) {
                                DBHelperFactory.getHelper().getStreamDataDao().subscribeStream(sourceData.getSourceId(), i);
                            }
                        }

                        ProfilePreferences.getInstance().setLastSort(System.currentTimeMillis());
                        return new Object();
                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        App.getInstance().getModel().getUserSubscriptionsOrderInfo().syncSubscriptionsOrder();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void removeSubscribeCategory(final Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> pair) {
        GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        // Cancels a running API sync before the local delete, so the result of that sync is no
        // longer delivered once the removal starts.
        stopSync();
        Observable.just(pair)
                .subscribeOn(Schedulers.io())
                .map(new Function<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>, Object>() {
                    @Override
                    public Object apply(Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> pair) throws Exception {
                        boolean isAuthorized = AppUtils.isAuthorized();

                        // The category's streams and feeds are cleared before the category row
                        // itself; the authorization state is read once on the io thread and passed
                        // to both source DAOs.
                        DBHelperFactory.getHelper().getStreamDataDao().clearCategorySubscribes(pair.first.getCategoryData().getId(), isAuthorized);
                        DBHelperFactory.getHelper().getFeedDataDao().clearCategorySubscribes(pair.first.getCategoryData().getId(), isAuthorized);
                        DBHelperFactory.getHelper().getCategoryDataDao().clearSubscribeCategory(pair.first.getCategoryData().getId());

                        return new Object();
                    }
                })
                .subscribe(mUpdateObserver);
    }

    public void removeSubscribeSource(final AbsSubscriptionsChildData absSourceData) {
        GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        stopSync();
        Observable.just(absSourceData)
                .subscribeOn(Schedulers.io())
                .map(new Function<AbsSubscriptionsChildData, Object>() {
                    @Override
                    public Object apply(AbsSubscriptionsChildData absSubscriptionsChildData) throws Exception {
                        boolean isAuthorized = AppUtils.isAuthorized();

                        // The source type decides which DAO is updated; a source that is neither a
                        // feed nor a stream is left untouched, yet the debounced sync is still
                        // scheduled.
                        if (absSubscriptionsChildData.getCategorySourceData().isFeed()) {
                            DBHelperFactory.getHelper().getFeedDataDao().unsubscribeSource(absSubscriptionsChildData.getCategorySourceData().getSourceId(), isAuthorized);
                        } else if (absSubscriptionsChildData.getCategorySourceData().isStream()) {
                            DBHelperFactory.getHelper().getStreamDataDao().unsubscribeSource(absSubscriptionsChildData.getCategorySourceData().getSourceId(), isAuthorized);
                        }

                        return new Object();
                    }
                })
                .subscribe(mUpdateObserver);
    }

    public void restoreSubscribeCategory(final Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> pairs) {
        GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        stopSync();
        Observable.just(pairs)
                .subscribeOn(Schedulers.io())
                .map(new Function<Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>>, Object>() {
                    @Override
                    public Object apply(final Pair<AbsSubscriptionsGroupData, List<AbsSubscriptionsChildData>> pairs) throws Exception {
                        try {
                            // All writes share one transaction, so a failing DAO call rolls back
                            // the category and every source already written in this restore.
                            TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
                                    new Callable<Void>() {
                                        public Void call() throws Exception {
                                            CategoryData categoryData = pairs.first.getCategoryData();
                                            // The category goes back to the position stored on its
                                            // CategoryData, while its sources are renumbered by
                                            // their index in getCategorySourceData rather than
                                            // taken from pairs.second.
                                            DBHelperFactory.getHelper().getCategoryDataDao().subscribeCategory(categoryData.getId(), categoryData.getViewPosition());

                                            for (int i = 0; i < categoryData.getCategorySourceData().size(); i++) {
                                                CategorySourceData sourceData = categoryData.getCategorySourceData().get(i);

                                                if (sourceData.isFeed()) {
                                                    DBHelperFactory.getHelper().getFeedDataDao().subscribeFeed(sourceData.getSourceId(), i);
                                                } else if (sourceData.isStream()) {
                                                    DBHelperFactory.getHelper().getStreamDataDao().subscribeStream(sourceData.getSourceId(), i);
                                                }
                                            }
                                            return null;
                                        }
                                    });

                        } catch (Exception e) {
                            // The failure is only printed and the map still returns an object, so
                            // mUpdateObserver schedules the API sync even when nothing was
                            // restored.
                            e.printStackTrace();
                        }

                        return new Object();
                    }
                })
                .subscribe(mUpdateObserver);
    }

    public void subscribeSourceCategory(CategorySourceData sourceData) {
        // Unlike the other edits, this DAO write runs on the calling thread; the need-sync flag is
        // set first, so it stays raised even if the write throws.
        ProfilePreferences.getInstance().setIsNeedSyncSubscribe(true);

        DBHelperFactory.getHelper().getCategoryDataDao().subscribeCategory(sourceData);

        if (AppUtils.isAuthorized()) {
            // getRestApi is evaluated here on the calling thread; only RxSyncSubscribes runs on
            // io, and the empty subscribe ignores the value it produces.
            Observable.just(getRestApi())
                    .subscribeOn(Schedulers.io())
                    .map(new RxSyncSubscribes())
                    .subscribe();
        }

        // isSubscribed is read after the DAO call, so the analytics event follows the flag as it
        // stands once the write has run.
        if (sourceData.isSubscribed()) {
            Analytics.trackEvent(App.getInstance(), "Subscribe", "Feeds and category activity", "Subscribe", sourceData.getTitle());
        } else {
            Analytics.trackEvent(App.getInstance(), "Unsubscribe", "Feeds and category activity", "Unsubscribe", sourceData.getTitle());
        }
    }

    private void stopSync() {
        // Only a live disposable is disposed and cleared; one that is already disposed stays
        // referenced until the next sync replaces it.
        if (mSubscribeObserver != null && !mSubscribeObserver.isDisposed()) {
            mSubscribeObserver.dispose();
            mSubscribeObserver = null;
        }
    }

    private Observable<ArrayList<CategoryData>> getCacheSubscribesObserver() {
        // The empty list only starts the chain on the computation scheduler; map ignores it and
        // returns the DAO's user subscriptions.
        return Observable.just(new ArrayList<CategoryData>())
                .subscribeOn(Schedulers.computation())
                .map(new Function<ArrayList<CategoryData>, ArrayList<CategoryData>>() {
                    @Override
                    public ArrayList<CategoryData> apply(ArrayList<CategoryData> list) throws Exception {
                        return DBHelperFactory.getHelper().getCategoryDataDao().getUserSubs();
                    }
                });
    }

    private Observable<ArrayList<CategoryData>> getApiSubscribesObserver() {
        // getRestApi is called when the chain is built; RxSyncSubscribes then runs on io and
        // yields a Boolean that decides whether the server list is downloaded below.
        return Observable.just(getRestApi())
                .subscribeOn(Schedulers.io())
                .map(new RxSyncSubscribes())
                .map(new Function<Boolean, ArrayList<CategoryData>>() {
                    @Override
                    public ArrayList<CategoryData> apply(Boolean isSyncFinished) {
                        if (isSyncFinished) {
                            try {
                                // The blocking execute call runs on the io thread chosen above.
                                Response<UserSubscribesData> response = getRestApi().getUserSubscribes().execute();

                                if (response.isSuccessful()) {
                                    final UserSubscribesData data = response.body();

                                    // Clearing and refilling share one transaction, so an SQL
                                    // failure rolls back and the previous local subscriptions
                                    // remain.
                                    TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
                                            new Callable<Object>() {
                                                public Object call() throws Exception {
                                                    // Every category, stream and feed subscription is
                                                    // cleared first, so a subscription missing from the
                                                    // response does not survive the refill.
                                                    DBHelperFactory.getHelper().getCategoryDataDao().clearSubscribes();
                                                    DBHelperFactory.getHelper().getStreamDataDao().clearSubscribes();
                                                    DBHelperFactory.getHelper().getFeedDataDao().clearSubscribes();

                                                    // Entries under every region key are written into
                                                    // the same tables; each category takes the server's
                                                    // pos, and its streams and feeds are stored as
                                                    // SUBSCRIBED.
                                                    for (String key : data.getRegions().getSources().keySet()) {
                                                        ArrayList<UserSourceSubscribesData> list = data.getRegions().getSources().get(key);

                                                        for (int i = 0; i < list.size(); i++) {
                                                            DBHelperFactory.getHelper().getCategoryDataDao().subscribeCategory(list.get(i).getId(), list.get(i).getPos());
                                                            DBHelperFactory.getHelper().getStreamDataDao().subscribeStreams(list.get(i).getStreams(), SourceSyncState.SUBSCRIBED);
                                                            DBHelperFactory.getHelper().getFeedDataDao().subscribeFeeds(list.get(i).getFeeds(), SourceSyncState.SUBSCRIBED);
                                                        }
                                                    }

                                                    return null;
                                                }
                                            });
                                } else {
                                    // A non-successful response is not written to the database.
                                    throw new ModelThrowException(ModelError.Unknown);
                                }
                            } catch (SQLException | IOException e) {

                            }
                        }

                        // Reached after a false sync result, a successful refill or a swallowed
                        // failure; in each of these cases the caller gets what the database holds
                        // at this point.
                        return DBHelperFactory.getHelper().getCategoryDataDao().getUserSubs();
                    }
                });
    }

    /**
     * update subscriptions data from api without result returned.
     */
    public void syncSubscribesWithApi() {
        getApiSubscribesObserver()
                .timeout(10, TimeUnit.SECONDS)
                .map(new RxDataSubscribesConverter())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that stopSync can cancel this sync when the cache is reloaded
                        // or subscriptions are edited.
                        mSubscribeObserver = d;
                    }

                    @Override
                    public void onNext(Object categories) {
                        stopRequest();
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopRequest();
                    }

                    @Override
                    public void onComplete() {
                        stopRequest();
                    }
                });
    }

    /**
     * update subscriptions data from api with final result returned.
     */
    public void syncSubscribesWithApiEndReturnData() {
        // Signed-out users get the cached list instead, through the same mObserver path.
        if (AppUtils.isAuthorized()) {
            getApiSubscribesObserver()
                    .map(new RxDataSubscribesConverter())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable d) {
                            mSubscribeObserver = d;
                        }
                    })
                    .subscribe(mObserver);
        } else {
            loadCategoriesFromCache();
        }
    }
}
