/*
 * Model that loads a post's comments and posts new ones, passing results to SimpleModel through
 * setData with a CommentsState, or through setError. Each request wraps the post id, message and
 * RestApi in a CommentsWrapper. Blocking Retrofit calls run on a new thread in an RxJava map step,
 * which records data or a ModelError on the wrapper. The wrapper is then read on the Android main
 * thread. Adding a comment fetches the full list first and appends the created comment, so the
 * published data already contains it. Fetched lists drop banned comments written by other users.
 */
package anews.com.model.comments;

import anews.com.App;
import anews.com.analytic.Analytics;
import anews.com.model.comments.dto.CommentData;
import anews.com.model.comments.dto.CommentsData;
import anews.com.model.comments.dto.CommentsState;
import anews.com.network.ErrorUtils;
import anews.com.network.ModelError;
import anews.com.network.RestApi;
import anews.com.network.SimpleModel;
import anews.com.preferences.ProfilePreferences;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsInfo extends SimpleModel<CommentsData, CommentsState> {
    /**
     * Carries one request's inputs from the caller to the worker thread and its outcome back to
     * the main thread; when error is set, the observers use it instead of commentsData.
     */
    public class CommentsWrapper {
        private String message;
        private int postId;
        private ModelError error;
        private CommentsData commentsData;
        private RestApi restApi;

        /**
         * Error and commentsData start null and are filled in only by the worker step.
         */
        public CommentsWrapper(String message, int postId, RestApi restApi) {
            this.message = message;
            this.postId = postId;
            this.restApi = restApi;
        }

        public String getMessage() {
            return message;
        }

        public int getPostId() {
            return postId;
        }

        public RestApi getRestApi() {
            return restApi;
        }

        public CommentsData getCommentsData() {
            return commentsData;
        }

        public void setCommentsData(CommentsData commentsData) {
            this.commentsData = commentsData;
        }

        public ModelError getError() {
            return error;
        }

        public void setError(ModelError error) {
            this.error = error;
        }
    }

    /**
     * Fetches the current comments first and only then posts the message, so a failed fetch
     * returns early and nothing is posted.
     */
    public void addNewComment(final int postId, final String message) {
        startNewRequest();
        // Observable.just builds the wrapper on the calling thread; subscribeOn moves the map step
        // and its blocking execute calls to a new thread.
        Observable.just(new CommentsWrapper(message, postId, getRestApi())).subscribeOn(Schedulers.newThread())
                .map(new Function<CommentsWrapper, CommentsWrapper>() {
                    @Override
                    public CommentsWrapper apply(CommentsWrapper commentsWrapper) throws Exception {
                        // The profile's region is sent with the fetch; execute blocks this worker
                        // thread, and an I/O failure is thrown and reaches onError.
                        Response<CommentsData> commentsDataResponse = commentsWrapper.getRestApi()
                                .getPostsComments(commentsWrapper.getPostId(), ProfilePreferences.getInstance().getRegion()).execute();
                        if (commentsDataResponse.isSuccessful()) {
                            // Sorted before filtering, using CommentData's natural order.
                            Collections.sort(commentsDataResponse.body().getComments());
                            Iterator<CommentData> iter = commentsDataResponse.body().getComments().iterator();
                            int myId = ProfilePreferences.getInstance().getId();
                            int count = commentsDataResponse.body().getCommentsCount();
                            // Banned comments from other users are removed, while each of the
                            // current user's own banned comments stays and adds one to the count,
                            // e.g. a reported 10 with two own banned comments becomes 12.
                            while (iter.hasNext()) {
                                CommentData currData = iter.next();
                                if (currData.isBanned()) {
                                    if (currData.getUser().getId() != myId) {
                                        // Removal goes through the iterator so the list can change
                                        // while it is being walked.
                                        iter.remove();
                                    } else {
                                        count++;
                                    }
                                }
                            }
                            commentsDataResponse.body().setCommentsCount(count);
                            commentsWrapper.setCommentsData(commentsDataResponse.body());
                        } else {
                            // Returns before posting, so the wrapper comes back with only the
                            // error set.
                            commentsWrapper.setError(ErrorUtils.parseError(commentsDataResponse).getModelError());
                            return commentsWrapper;
                        }

                        Call<CommentData> commentCall = commentsWrapper.getRestApi().addNewComment(commentsWrapper.getPostId(), commentsWrapper.getMessage());
                        Response<CommentData> result = commentCall.execute();
                        if (result.isSuccessful()) {
                            // Appends the created comment to the fetched data; if posting fails,
                            // the fetched list stays but the error takes precedence in onNext.
                            commentsWrapper.getCommentsData().addComment(result.body());
                        } else {
                            commentsWrapper.setError(ErrorUtils.parseError(result).getModelError());
                        }
                        return commentsWrapper;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommentsWrapper>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(CommentsWrapper commentsWrapper) {
                // A set error wins over data; on success the list is published with state
                // ADD_COMMENTS and an analytics event is recorded.
                if (commentsWrapper.getError() != null) {
                    setError(commentsWrapper.getError());
                } else {
                    CommentsInfo.this.setData(commentsWrapper.getCommentsData(), CommentsState.ADD_COMMENTS);
                    Analytics.trackEvent(App.getInstance(), "add comments", "Activity", "add comments");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Exceptions thrown in the map step, such as I/O failures from execute, arrive
                // here instead of in onNext.
                setError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Fetches, sorts and filters comments as addNewComment does, without posting anything, and
     * publishes them with state GET_COMMENTS.
     */
    public void getPostsAllComments(final int postId) {
        startNewRequest();
        // Kept in a final local so the worker and the observer both refer to this one object,
        // which is also the one just emits.
        final CommentsWrapper wrapper = new CommentsWrapper(null, postId, getRestApi());
        Observable.just(wrapper).subscribeOn(Schedulers.newThread()).map(new Function<CommentsWrapper, CommentsWrapper>() {
            @Override
            public CommentsWrapper apply(CommentsWrapper commentsWrapper) throws Exception {
                Call<CommentsData> call = commentsWrapper.getRestApi().getPostsComments(commentsWrapper.getPostId(), ProfilePreferences.getInstance().getRegion());
                Response<CommentsData> result = call.execute();
                if (result.isSuccessful()) {
                    Collections.sort(result.body().getComments());
                    Iterator<CommentData> iter = result.body().getComments().iterator();
                    int myId = ProfilePreferences.getInstance().getId();
                    int count = result.body().getCommentsCount();
                    while (iter.hasNext()) {
                        CommentData currData = iter.next();
                        if (currData.isBanned()) {
                            if (currData.getUser().getId() != myId) {
                                iter.remove();
                            } else {
                                count++;
                            }
                        }
                    }
                    result.body().setCommentsCount(count);
                    commentsWrapper.setCommentsData(result.body());
                } else {
                    // The error goes on the captured wrapper, which is the same object as
                    // commentsWrapper.
                    wrapper.setError(ErrorUtils.parseError(result).getModelError());
                }
                return commentsWrapper;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommentsWrapper>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommentsWrapper commentsWrapper) {
                // Reads the captured wrapper, so the emitted value itself is not needed.
                if (wrapper.getError() != null) {
                    setError(wrapper.getError());
                } else {
                    CommentsInfo.this.setData(wrapper.getCommentsData(), CommentsState.GET_COMMENTS);
                }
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
     * Posts the address as a one-entry map under the key email; enqueue runs the call
     * asynchronously, without startNewRequest, setData or setError.
     */
    public void sendEmailConfirm(final String email) {
        HashMap<String, String> body = new HashMap<>();
        body.put("email", email);
        getRestApi().sendEmailConfirm(body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The email is saved locally only after a successful response.
                    ProfilePreferences.getInstance().saveEmail(email);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

}
