/*
 * Loads the sources of one category. A new thread fetches the category's feeds and streams from
 * the REST API, saves them to the local database, then reads the category's sources back from the
 * database and wraps each one in a SourceVHItem. The list goes to setData on the main thread. A
 * failure at any step goes to setError instead.
 */
package anews.com.model.source;

import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.StreamData;
import anews.com.model.source.dto.CategorySourcesData;
import anews.com.model.source.dto.SourceVHItem;
import anews.com.network.ModelError;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;

import com.j256.ormlite.misc.TransactionManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Response;

public class SourceInfo extends SimpleModel<List<SourceVHItem>, Void> {

    /**
     * Returns at once, and the result arrives later through setData or setError.
     */
    public void getCategorySources(int id) {
        Observable.just(id)
            .subscribeOn(Schedulers.newThread())
            .map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer id) throws Exception {

                    // A blocking call is allowed here because subscribeOn moved the chain onto a
                    // new thread.
                    Response<CategorySourcesData> response = getRestApi().getCategorySources(id).execute();
                    if (response.isSuccessful()) {
                        final CategorySourcesData sourcesData = response.body();
                        // A successful response with no body skips saving, but the chain still
                        // goes on to read the database.
                        if (sourcesData != null) {
                            if (sourcesData.getFeeds() != null && sourcesData.getFeeds().size() > 0) {
                                // All feeds are written in one transaction, so a failure part-way
                                // rolls back the feed writes and the exception ends the chain in
                                // onError.
                                TransactionManager.callInTransaction(DBHelperFactory.getHelper().getFeedDataDao().getConnectionSource(), new Callable<Void>() {
                                    public Void call() throws Exception {
                                        for (FeedData feedData : sourcesData.getFeeds()) {
                                            DBHelperFactory.getHelper().getFeedDataDao().createOrUpdateFeed(feedData);
                                        }
                                        return null;
                                    }
                                });
                            }
                            if (sourcesData.getStreams() != null && sourcesData.getStreams().size() > 0) {
                                // Streams use their own transaction, so feeds already committed
                                // above stay saved if this one fails.
                                TransactionManager.callInTransaction(DBHelperFactory.getHelper().getStreamDataDao().getConnectionSource(), new Callable<Void>() {
                                    public Void call() throws Exception {
                                        for (StreamData streamData : sourcesData.getStreams()) {
                                            DBHelperFactory.getHelper().getStreamDataDao().createOrUpdateStream(streamData);
                                        }
                                        return null;
                                    }
                                });
                            }
                        }
                    } else {
                        // A non-success status ends the chain with ModelError.Unknown, and the
                        // later steps never run.
                        throw new ModelThrowException(ModelError.Unknown);
                    }

                    // Passes the id on unchanged so the next step can query the database by it.
                    return id;
                }
            })
            .map(new Function<Integer, List<CategorySourceData>>() {
                @Override
                public List<CategorySourceData> apply(Integer id) throws Exception {
                    // Runs after the saves above, so the rows just stored are visible to this
                    // query.
                    return DBHelperFactory.getHelper().getCategoryDataDao().getCategorySources(id);
                }
            })
            .map(new Function<List<CategorySourceData>, List<SourceVHItem>>() {
                // Makes one SourceVHItem per row in the order the DAO returns them. An empty
                // result still reaches setData as an empty list.
                public List<SourceVHItem> apply(List<CategorySourceData> categorySourceData) throws Exception {
                    List<SourceVHItem> sourceVHItems = new ArrayList<>();
                    for (CategorySourceData data : categorySourceData) {
                        sourceVHItems.add(new SourceVHItem(data));
                    }
                    return sourceVHItems;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<SourceVHItem>>() {
                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onNext(List<SourceVHItem> value) {
                    // Runs on the main thread because of observeOn above.
                    setData(value);
                }

                @Override
                public void onError(Throwable e) {
                    setError(e);
                }

                @Override
                public void onComplete() {}
            });
    }
}
