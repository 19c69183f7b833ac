/*
 * Runs one text search against two endpoints, posts and sources, one after the other on an IO
 * thread, and publishes the combined FullSearchData on the main thread. Each found feed and stream
 * gets its subscription state from the local feed or stream DAO before it is wrapped as a row, so
 * the result shows what the user already follows. An unsuccessful answer from either endpoint only
 * empties its half. A thrown network exception from either fails the whole search through
 * setError.
 */
package anews.com.model.search;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.StreamData;
import anews.com.model.search.dto.FullSearchData;
import anews.com.model.search.dto.SearchData;
import anews.com.model.search.dto.SearchSourcesData;
import anews.com.model.source.dto.SourceVHItem;
import anews.com.network.SimpleModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Searches posts and sources by text; sources come as rows, each with the subscription state kept
 * in the database, null when none was found.
 */
public class FullSearchInfo extends SimpleModel<FullSearchData, Void> {

    public void search(final String query) {
        startNewRequest();
        Observable.fromCallable(new Callable<FullSearchData>() {
            @Override
            public FullSearchData call() throws Exception {
                Response<SearchData> posts = getRestApi().searchPosts(query).execute();
                // The sources request starts only after the posts request has returned, so the
                // total wait is the sum of both.
                Response<SearchSourcesData> sources = getRestApi().searchSources(query).execute();
                List<SourceVHItem> items = new ArrayList<>();
                // A failed or empty sources answer leaves items empty, and that becomes null
                // below.
                if (sources.isSuccessful() && sources.body() != null) {
                    if (sources.body().getFeeds() != null)
                        for (FeedData feed : sources.body().getFeeds()) {
                            // This makes one DAO lookup per found source, run on this IO thread.
                            feed.setSubscribeState(DBHelperFactory.getHelper().getFeedDataDao().isSubscribed(feed.getId()));
                            // Feeds are added before streams: two feeds and one stream give the
                            // rows feed, feed, stream.
                            items.add(new SourceVHItem(new CategorySourceData(feed)));
                        }
                    if (sources.body().getStreams() != null)
                        for (StreamData stream : sources.body().getStreams()) {
                            stream.setSubscribeState(DBHelperFactory.getHelper().getStreamDataDao().isSubscribed(stream.getId()));
                            items.add(new SourceVHItem(new CategorySourceData(stream)));
                        }
                }
                // A failed posts answer gives null posts even when the sources succeeded, and the
                // reverse holds too; both halves can be null at once.
                return new FullSearchData(posts.isSuccessful() ? posts.body() : null,
                        items.isEmpty() ? null : items);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FullSearchData>() {
                    @Override
                    public void accept(FullSearchData data) {
                        setData(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }
}
