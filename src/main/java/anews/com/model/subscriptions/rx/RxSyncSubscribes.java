/*
 * Sends locally pending subscription changes for feeds and streams to the server, one blocking
 * Retrofit execute() call per source, and records each success in the local database. Pending
 * feeds and streams are read from their DAOs, wrapped as CategorySourceData and sent in that
 * order, feeds first. The result is true only when no call hits an I/O error and neither DAO still
 * reports new subscribes afterwards.
 */
package anews.com.model.subscriptions.rx;

import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.SourceSyncState;
import anews.com.model.news.dto.StreamData;
import anews.com.network.RestApi;

import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RxSyncSubscribes implements Function<RestApi, Boolean> {
    @Override
    public Boolean apply(RestApi restApi) {
        List<FeedData> feedSubscribes = DBHelperFactory.getHelper().getFeedDataDao().getSyncSubscribes();
        List<StreamData> streamSubscribes = DBHelperFactory.getHelper().getStreamDataDao().getSyncSubscribes();
        List<CategorySourceData> allSubscribes = new ArrayList<>();

        // Добавление фидов к подпискам
        for (FeedData feedData : feedSubscribes) {
            allSubscribes.add(new CategorySourceData(feedData));
        }

        // Добавление стримов к подпискам
        for (StreamData streamData : streamSubscribes) {
            allSubscribes.add(new CategorySourceData(streamData));
        }

        // Пересылаем синхронизируемые события на сервер.
        for (CategorySourceData categorySourceData : allSubscribes) {

            Call<Void> syncSources = null;

            // The subscribed flag picks the request: subscribe when it is set, delete the
            // subscription when it is clear. A source that is neither a feed nor a stream gets no
            // request.
            if (categorySourceData.isFeed()) {
                if (categorySourceData.isSubscribed()) {
                    syncSources = restApi.subscribeFeed(categorySourceData.getSourceId());
                } else {
                    syncSources = restApi.deleteSubscribeFeed(categorySourceData.getSourceId());
                }
            } else if (categorySourceData.isStream()) {
                if (categorySourceData.isSubscribed()) {
                    syncSources = restApi.subscribeStream(categorySourceData.getSourceId());
                } else {
                    syncSources = restApi.deleteSubscribeStream(categorySourceData.getSourceId());
                }
            }

            Response<Void> response = null;
            try {
                if (syncSources != null) {
                    response = syncSources.execute();
                } else {
                    // Sources with no request are skipped without touching the database.
                    continue;
                }

                // Only a successful response updates the stored state. Any other response leaves
                // the row as it was, and the loop moves on to the next source.
                if (response.isSuccessful()) {
                    if (categorySourceData.isFeed()) {
                        // The stored sync state is set to match the flag that was sent, SUBSCRIBED
                        // or UNSUBSCRIBED.
                        DBHelperFactory.getHelper().getFeedDataDao().updateSubscribeState(
                                categorySourceData.getSourceId(), categorySourceData.isSubscribed()
                                        ? SourceSyncState.SUBSCRIBED : SourceSyncState.UNSUBSCRIBED);
                    } else if (categorySourceData.isStream()) {
                        DBHelperFactory.getHelper().getStreamDataDao().updateSubscribeState(
                                categorySourceData.getSourceId(), categorySourceData.isSubscribed()
                                        ? SourceSyncState.SUBSCRIBED : SourceSyncState.UNSUBSCRIBED);
                    }
                }

            } catch (IOException e) {
                // An I/O failure ends the whole sync at once with false. Sources after it are not
                // sent, and updates already written stay written.
                return false;
            }
        }

        // The final answer comes from what the DAOs report after the updates above, not from the
        // responses themselves.
        if (!DBHelperFactory.getHelper().getStreamDataDao().hasNewSubscribes()
                && !DBHelperFactory.getHelper().getFeedDataDao().hasNewSubscribes()) {
            return true;
        } else {
            return false;
        }
    }

}
