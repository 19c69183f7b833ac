/*
 * Loads the stored push events off the main thread and delivers them to SimpleModel's setData on
 * the main thread, or passes the failure to setError. Both public calls share load. clearEvents
 * deletes every stored event first, so its result normally comes back as an empty list.
 */
package anews.com.model.events;

import java.util.List;
import java.util.concurrent.Callable;

import anews.com.model.DBHelperFactory;
import anews.com.model.events.dto.EventPushData;
import anews.com.network.SimpleModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The opened push events.
 */
public class EventsInfo extends SimpleModel<List<EventPushData>, Void> {

    /**
     * The stored events, newest first.
     */
    public void loadEvents() {
        load(false);
    }

    public void clearEvents() {
        load(true);
    }

    private void load(final boolean clear) {
        startNewRequest();
        Observable.fromCallable(new Callable<List<EventPushData>>() {
            @Override
            public List<EventPushData> call() throws Exception {
                // The deletion and the reread happen in the same background call, so the delivered
                // list already reflects the deletion.
                if (clear) {
                    DBHelperFactory.getHelper().getEventPushDataDao().deleteBuilder().delete();
                }
                // Sorted by the generated base_id, descending, so the most recently saved event
                // comes first.
                return DBHelperFactory.getHelper().getEventPushDataDao().queryBuilder()
                        .orderBy(EventPushData.DB_COLUMN_BASE_ID, false).query();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<EventPushData>>() {
                    @Override
                    public void accept(List<EventPushData> events) {
                        setData(events);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }
}
