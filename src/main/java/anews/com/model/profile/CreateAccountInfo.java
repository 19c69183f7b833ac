/*
 * Registers an account with first name, email and password on an IO thread and reports true on the
 * main thread. A failed response is classified by getErrorCode, which reads the code field of the
 * JSON error body. Code 105 means the email is taken; anything else means incorrect parameters. On
 * success the returned profile's id and email are saved before setData runs.
 */
package anews.com.model.profile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import anews.com.model.profile.dto.UserProfileData;
import anews.com.network.ModelError;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import anews.com.preferences.ProfilePreferences;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Registers a new account; the data is true once the server has accepted it, and the user's id
 * and email are kept by ProfilePreferences as after a sign-in.
 */
public class CreateAccountInfo extends SimpleModel<Boolean, Void> {

    /**
     * The backend's error code for an email that is already registered.
     */
    private static final int CODE_EXISTING_EMAIL = 105;

    public void createNewAccount(final String firstName, final String email, final String password) {
        startNewRequest();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Response<UserProfileData> response = getRestApi().register(firstName, email, password).execute();
                if (!response.isSuccessful()) {
                    // Example: an error body {"code":105} gives ExistingEmail, while {"code":7}, a
                    // body with no code field or an unreadable body gives 0 and so
                    // IncorrectParams.
                    throw new ModelThrowException(getErrorCode(response) == CODE_EXISTING_EMAIL
                            ? ModelError.ExistingEmail : ModelError.IncorrectParams);
                }
                ProfilePreferences.getInstance().saveId(response.body().getId());
                ProfilePreferences.getInstance().saveEmail(response.body().getEmail());
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        setData(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }

    /**
     * Any exception while reading or parsing the error body, including a missing body or JSON that
     * is not an object, falls back to 0, which never matches the existing-email code.
     */
    private int getErrorCode(Response<?> response) {
        try {
            JsonObject body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
            return body.has("code") ? body.get("code").getAsInt() : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
