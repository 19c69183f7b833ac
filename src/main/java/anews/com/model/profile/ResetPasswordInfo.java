/*
 * Requests a password reset mail for an email on an IO thread. Success ends the request through
 * stopRequest without any data, so the model's UserProfileData type is never filled here. A
 * non-2xx answer becomes the model error that ErrorUtils parses from the response; that error and
 * any network exception go to setError.
 */
package anews.com.model.profile;

import java.util.concurrent.Callable;

import anews.com.model.profile.dto.UserProfileData;
import anews.com.network.ErrorUtils;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Asks the server to send a password reset mail; the request ends with no data.
 */
public class ResetPasswordInfo extends SimpleModel<UserProfileData, Void> {

    public void resetPassword(final String email) {
        startNewRequest();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only the status matters; the Void body is not read.
                Response<Void> response = getRestApi().resetPassword(email).execute();
                if (!response.isSuccessful()) {
                    throw new ModelThrowException(ErrorUtils.parseError(response).getModelError());
                }
                // The true value only completes the stream; the consumer ignores it.
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        stopRequest();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }
}
