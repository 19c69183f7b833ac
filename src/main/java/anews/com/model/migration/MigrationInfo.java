package anews.com.model.migration;

import java.util.concurrent.Callable;

import anews.com.network.SimpleModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Moves the user from the older version to this one, off the main thread; the listener hears the
 * end. Reading the older version's Category database is not written yet, so it ends at once.
 */
public class MigrationInfo extends SimpleModel<Void, Void> {

    public void startMigration() {
        startNewRequest();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
