/*
 * Loads a post's comment metadata on a new thread, removes banned comments by other users and
 * records the post's liked flag through the likes DAO. The result is then published to SimpleModel
 * on the main thread. An unsuccessful response becomes an exception, so it reaches setError
 * instead of setData.
 */
package anews.com.model.comments;

import anews.com.model.DBHelperFactory;
import anews.com.model.comments.dto.CommentData;
import anews.com.model.comments.dto.CommentsMetaData;
import anews.com.network.RestApi;
import anews.com.network.SimpleModel;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Response;

public class CommentsMetaInfo extends SimpleModel<CommentsMetaData, Void> {

    public void getPostsMeta(final int postId) {
        startNewRequest();
        // The RestApi is obtained on the calling thread and passed through just; the map step, its
        // blocking execute and the database write run on a new thread.
        Observable.just(getRestApi()).subscribeOn(Schedulers.newThread())
                .map(new Function<RestApi, CommentsMetaData>() {
                    @Override
                    public CommentsMetaData apply(RestApi restApi) throws Exception {
                        Call<CommentsMetaData> call = restApi.getPostsMeta(postId);
                        Response<CommentsMetaData> response = call.execute();
                        if (response.isSuccessful()) {
                            // Same sort and filter as in CommentsInfo, except that no comment
                            // count is adjusted here.
                            Collections.sort(response.body().getComments());
                            Iterator<CommentData> iter = response.body().getComments().iterator();
                            int myId = ProfilePreferences.getInstance().getId();
                            while (iter.hasNext()) {
                                CommentData currData = iter.next();
                                if (currData.isBanned()) {
                                    if (currData.getUser().getId() != myId) {
                                        iter.remove();
                                    }
                                }
                            }
                            // The liked flag is written to the database, keyed by postId, before
                            // the data reaches the main thread.
                            DBHelperFactory.getHelper().getLikesDataDao().addLikedMetaInfo(postId, response.body().isLiked());
                        } else {
                            // A non-successful Retrofit response has no body to publish, so it
                            // becomes an exception routed to onError; the error body is not
                            // parsed.
                            throw new Exception("Error getting comments meta!");
                        }
                        return response.body();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommentsMetaData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommentsMetaData value) {
                        AppUtils.logD("HEX", "Observable onNext");
                        // Publishes the metadata without a state, since the state type is Void.
                        setData(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.logE("HEX", "Observable onError: " + e.getMessage());
                        // Receives the exception for an unsuccessful response as well as any other
                        // exception thrown in the map step.
                        setError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
