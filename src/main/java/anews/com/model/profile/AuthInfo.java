/*
 * Signs the user in and publishes the returned profile. Both public methods only build a Retrofit
 * call and hand it to auth, which runs it on an IO thread. There any failure becomes a
 * ModelThrowException, and on success id and email are saved before the body is delivered with
 * setData on the main thread. Any exception reaches setError instead.
 */
package anews.com.model.profile;

import java.util.concurrent.Callable;

import anews.com.model.profile.dto.UserProfileData;
import anews.com.network.ErrorUtils;
import anews.com.network.ModelError;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import anews.com.preferences.ProfilePreferences;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Signs the user in by email and password or by a Google token; the session cookie is kept by
 * the client's cookie jar, the user's id and email by ProfilePreferences.
 */
public class AuthInfo extends SimpleModel<UserProfileData, Void> {

    public void authByPassword(String email, String password) {
        auth(getRestApi().login(email, password));
    }

    public void authByGoogle(String token) {
        auth(getRestApi().loginByToken("google", token));
    }

    private void auth(final Call<UserProfileData> call) {
        startNewRequest();
        Observable.fromCallable(new Callable<UserProfileData>() {
            @Override
            public UserProfileData call() throws Exception {
                Response<UserProfileData> response = call.execute();
                // A 2xx answer with no body also enters this branch; its code is neither 400 nor
                // 401, so it is reported through ErrorUtils.
                if (!response.isSuccessful() || response.body() == null) {
                    // A refused sign-in is an AuthError, which the screen shows.
                    if (response.code() == 400 || response.code() == 401)
                        throw new ModelThrowException(ModelError.AuthError);
                    // Other codes, such as 500, take the model error that ErrorUtils parses from
                    // the response.
                    throw new ModelThrowException(ErrorUtils.parseError(response).getModelError());
                }
                // Id and email are saved before the data is published, so a listener that reads
                // ProfilePreferences on success finds the new user.
                ProfilePreferences.getInstance().saveId(response.body().getId());
                ProfilePreferences.getInstance().saveEmail(response.body().getEmail());
                return response.body();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserProfileData>() {
                    @Override
                    public void accept(UserProfileData data) {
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
