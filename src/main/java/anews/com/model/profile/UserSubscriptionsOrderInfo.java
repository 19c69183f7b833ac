/*
 * Uploads the local subscription order on an IO thread. The request body is built from the
 * category DAO when the call runs, so it reflects the database at that moment. On a 2xx answer the
 * profile's need-sync flag is cleared and true is published. Otherwise the parsed model error, or
 * a network exception, reaches setError.
 */
package anews.com.model.profile;

import java.util.concurrent.Callable;

import anews.com.model.DBHelperFactory;
import anews.com.network.ErrorUtils;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import anews.com.preferences.ProfilePreferences;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Sends the order of the subscribed categories and their sources to the server.
 */
public class UserSubscriptionsOrderInfo extends SimpleModel<Boolean, Void> {

    public void syncSubscriptionsOrder() {
        startNewRequest();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Response<Void> response = getRestApi().syncSubscriptionsOrder(
                        DBHelperFactory.getHelper().getCategoryDataDao().getUserSubscriptionsForOrder()).execute();
                if (!response.isSuccessful()) {
                    throw new ModelThrowException(ErrorUtils.parseError(response).getModelError());
                }
                // The flag is cleared only after the server accepted the order, so after any
                // failure it stays as it was for a later sync to see.
                ProfilePreferences.getInstance().setIsNeedSyncSubscribe(false);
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
}
