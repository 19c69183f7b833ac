package anews.com.model.profile;

import java.util.concurrent.Callable;

import anews.com.model.profile.dto.UserProfileData;
import anews.com.network.ErrorUtils;
import anews.com.network.ModelError;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs one profile change request for a Change*Info model: true when the server took it, else the
 * server's error (or badRequestError, when given, for a 400).
 */
class ChangeProfileRequest {

    static void send(final SimpleModel<Boolean, Void> model, final Call<UserProfileData> call,
                     final ModelError badRequestError) {
        model.startNewRequest();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Response<UserProfileData> response = call.execute();
                if (!response.isSuccessful()) {
                    if (badRequestError != null && response.code() == 400)
                        throw new ModelThrowException(badRequestError);
                    throw new ModelThrowException(ErrorUtils.parseError(response).getModelError());
                }
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        model.setData(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        model.setError(e);
                    }
                });
    }
}
