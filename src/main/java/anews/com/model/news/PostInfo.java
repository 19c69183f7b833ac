/*
 * Returns one post for a post id, reading the local cache first and fetching from the server only
 * when the post is not cached; a fetched post is then stored. The lookup runs on a new thread, and
 * its result, a list of zero or one post, goes to setData on the main thread. Exceptions go to
 * setError. isRead marks a post as read through the DAO on the calling thread.
 */
package anews.com.model.news;

import anews.com.model.DBHelperFactory;
import anews.com.model.news.dto.PostData;
import anews.com.network.SimpleModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Response;

public class PostInfo extends SimpleModel<ArrayList<PostData>, Void> {

    /**
     * Load post from cache, or from the server if it is not cached
     *
     * @param postId - post id
     */
    public void getNewsFromPush(final int postId) {
        startNewRequest();
        Observable.just(postId)
                .subscribeOn(Schedulers.newThread())
                .map(new Function<Integer, ArrayList<PostData>>() {
                    @Override
                    public ArrayList<PostData> apply(Integer postId) throws Exception {
                        // A cached post is returned at once with no network call.
                        PostData post = DBHelperFactory.getHelper().getPostDataDao().getPostById(postId);
                        if (post != null) {
                            return new ArrayList<>(Collections.singleton(post));
                        }
                        // This call blocks the worker thread, and a network exception propagates
                        // to onError.
                        Response<PostData> response = getRestApi().getPostDataById(postId).execute();
                        if (response.isSuccessful() && response.body() != null) {
                            ArrayList<PostData> newsFromPush = new ArrayList<>(Collections.singleton(response.body()));
                            // The post is stored before the list is returned, so the database
                            // write happens before setData.
                            DBHelperFactory.getHelper().getPostDataDao().addPostsFromTopPush(newsFromPush);
                            return newsFromPush;
                        } else return new ArrayList<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<PostData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<PostData> news) {
                        setData(news);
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

    /**
     * Unlike getNewsFromPush, this runs synchronously on the caller's thread and does not call
     * startNewRequest.
     */
    public void isRead(int postId) {
        DBHelperFactory.getHelper().getPostDataDao().setIsRead(postId);
    }
}
