/*
 * Asks the server for more posts of one source (top, feed or stream), starting from the last post
 * id already cached for that source, and stores what comes back in the database. The work runs on
 * a new thread with synchronous Retrofit calls and is reduced to a Boolean. On the main thread,
 * true sets the OLD_NEWS state and calls stopRequest, false becomes a BadNetworkConnection error,
 * and an exception goes to setError. No posts are handed to listeners as data.
 */
package anews.com.model.news;

import anews.com.model.DBHelperFactory;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.SourceData;
import anews.com.network.ModelError;
import anews.com.network.SimpleModel;
import anews.com.preferences.ProfilePreferences;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.Response;

public class OldNewsInfo extends SimpleModel<ArrayList<PostData>, OldNewsInfo.LoadState> {

    /**
     * getOldNews only ever sets OLD_NEWS.
     */
    public enum LoadState {
        OLD_NEWS, FROM_PUSH
    }

    // NEWS
    public void getOldNews(final SourceData source) {
        startNewRequest();
        Observable.just(source)
                .subscribeOn(Schedulers.newThread())
                .map(new Function<SourceData, Boolean>() {
                    @Override
                    public Boolean apply(SourceData source) throws Exception {
                        // Each branch uses the last cached post id of its source as the cursor for
                        // the request; the top branch also sends the region from
                        // ProfilePreferences.
                        if (source.isTop()) {
                            int lastPostIdTop = DBHelperFactory.getHelper().getPostDataDao().getLastPostIdTop();
                            // execute() blocks this worker thread until the response arrives; an
                            // exception it throws leaves apply, which is declared throws
                            // Exception, and reaches onError.
                            Response<ArrayList<PostData>> response = getRestApi()
                                    .getOldTop(ProfilePreferences.getInstance().getRegion(), lastPostIdTop).execute();
                            // A failed status or a null body falls through to return false below
                            // instead of throwing.
                            if (response.isSuccessful() && response.body() != null) {
                                DBHelperFactory.getHelper().getPostDataDao().addOldPostsFromTop(response.body());
                                return true;
                            }
                        } else if (source.isFeed()) {
                            int lastPostIdByFeedId = DBHelperFactory.getHelper().getPostDataDao().getLastPostIdByFeedId(source.getSourceId());
                            Response<ArrayList<PostData>> response = getRestApi()
                                    .getOldPostsByFeedId(source.getSourceId(), lastPostIdByFeedId).execute();
                            if (response.isSuccessful() && response.body() != null) {
                                DBHelperFactory.getHelper().getPostDataDao().addPostsFromFeed(response.body());
                                return true;
                            }
                        } else if (source.isStream()) {
                            int lastPostIdByStreamId = DBHelperFactory.getHelper().getPostDataDao().getLastPostIdByStreamId(source.getSourceId());
                            Response<ArrayList<PostData>> response = getRestApi()
                                    .getOldPostsByStreamId(source.getSourceId(), lastPostIdByStreamId).execute();
                            if (response.isSuccessful() && response.body() != null) {
                                // Stream posts are stored together with the stream id, unlike the
                                // feed and top branches.
                                DBHelperFactory.getHelper().getPostDataDao().addPostsFromStream(response.body(),
                                        source.getSourceId());
                                return true;
                            }
                        }
                        // Reached on a non-successful or bodiless response, or when the source is
                        // none of the three kinds.
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isSuccessful) {
                        // True means posts were stored; listeners learn of them only through the
                        // OLD_NEWS state, not through setData.
                        if (isSuccessful) {
                            setState(LoadState.OLD_NEWS);
                            stopRequest();
                        } else setError(ModelError.BadNetworkConnection);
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
}
