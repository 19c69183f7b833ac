/*
 * Sends a like for one post on an IO thread and reports the outcome on the main thread. The
 * blocking Retrofit call runs inside fromCallable. Its answer becomes a LikeData, which is written
 * to the local database only when the server accepted it and is then passed to setData. Any thrown
 * exception goes to setError.
 */
package anews.com.model.likes;

import java.util.concurrent.Callable;

import anews.com.model.DBHelperFactory;
import anews.com.model.likes.dto.LikeData;
import anews.com.network.SimpleModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * The like state of one post.
 */
public class LikeInfo extends SimpleModel<LikeData, Void> {

    /**
     * Likes the post on the server; the liked state is kept in the database once the server took it.
     */
    public void like(final int postId) {
        startNewRequest();
        Observable.fromCallable(new Callable<LikeData>() {
            @Override
            public LikeData call() throws Exception {
                Response<Void> response = getRestApi().like(postId).execute();
                // The server's status decides the flag: a refused like still produces data, with
                // isLiked false, rather than an error.
                LikeData likeData = new LikeData(postId, response.isSuccessful());
                if (response.isSuccessful()) {
                    // The DAO writes with createOrUpdate keyed by post id, so liking the same post
                    // twice leaves a single row.
                    DBHelperFactory.getHelper().getLikesDataDao().addLikedMetaInfo(postId, true);
                }
                return likeData;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LikeData>() {
                    @Override
                    public void accept(LikeData likeData) {
                        setData(likeData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }
}
