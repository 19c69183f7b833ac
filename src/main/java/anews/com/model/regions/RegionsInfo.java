/*
 * Fetches the region list with a blocking Retrofit call on an IO thread and publishes it on the
 * main thread with setData. A non-2xx answer or an empty body is turned into the model error that
 * ErrorUtils parses from the response. That error and any network exception reach setError.
 */
package anews.com.model.regions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import anews.com.model.regions.dto.RegionData;
import anews.com.network.ErrorUtils;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * The regions the user can read news of, as the regions URL lists them.
 */
public class RegionsInfo extends SimpleModel<List<RegionData>, Void> {

    public void getRegions() {
        startNewRequest();
        Observable.fromCallable(new Callable<List<RegionData>>() {
            @Override
            public List<RegionData> call() throws Exception {
                Response<ArrayList<RegionData>> response = getRestApi().getRegions().execute();
                // A 2xx response whose body is null also fails here, so setData never receives
                // null.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new ModelThrowException(ErrorUtils.parseError(response).getModelError());
                }
                // The ArrayList body is returned as the model's List type.
                return response.body();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RegionData>>() {
                    @Override
                    public void accept(List<RegionData> regions) {
                        setData(regions);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }
}
