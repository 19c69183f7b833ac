package anews.com.model.blacklist;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import anews.com.model.DBHelperFactory;
import anews.com.model.blacklist.dto.BlackListData;
import anews.com.model.blacklist.dto.BlackListSyncState;
import anews.com.model.news.dto.FeedData;
import anews.com.network.SimpleModel;
import anews.com.preferences.GlobalPreferences;
import anews.com.utils.AppUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * The hidden feeds: kept in the database at once, sent to the server when the user is signed in.
 */
public class BlackListInfo extends SimpleModel<List<Integer>, Void> {

    /**
     * Sends the entries not sent yet, then takes the server's list.
     */
    public void getBlackList() {
        if (!AppUtils.isAuthorized()) return;
        load(new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                sendNotSynchronized();
                Response<ArrayList<BlackListData>> response = getRestApi().getBlackList().execute();
                if (response.isSuccessful() && response.body() != null) {
                    DBHelperFactory.getHelper().getBlackListDao().replaceSynchronized(response.body());
                }
                return DBHelperFactory.getHelper().getBlackListDao().getBlackListId();
            }
        });
    }

    public void addBlackList(final FeedData feed) {
        load(new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                DBHelperFactory.getHelper().getBlackListDao().createOrUpdate(
                        new BlackListData(feed.getId(), feed.getTitle(), BlackListSyncState.NEW));
                // The announce rows are read again, now without the hidden feed.
                GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
                if (AppUtils.isAuthorized()) sendNotSynchronized();
                return DBHelperFactory.getHelper().getBlackListDao().getBlackListId();
            }
        });
    }

    /**
     * Shows the feed again: the entry waits as DELETE until the server has dropped it.
     */
    public void deleteBlackList(final int feedId) {
        load(new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                BlackListData data = DBHelperFactory.getHelper().getBlackListDao().queryForId(feedId);
                if (data != null) {
                    data.setSyncState(BlackListSyncState.DELETE);
                    DBHelperFactory.getHelper().getBlackListDao().update(data);
                }
                GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
                if (AppUtils.isAuthorized()) sendNotSynchronized();
                return DBHelperFactory.getHelper().getBlackListDao().getBlackListId();
            }
        });
    }

    private void sendNotSynchronized() throws Exception {
        for (BlackListData data : DBHelperFactory.getHelper().getBlackListDao().getDeleted()) {
            if (getRestApi().deleteBlackList(data.getId()).execute().isSuccessful()) {
                DBHelperFactory.getHelper().getBlackListDao().delete(data);
            }
        }
        for (BlackListData data : DBHelperFactory.getHelper().getBlackListDao().getNotSynchronized()) {
            if (getRestApi().addBlackList(data.getId()).execute().isSuccessful()) {
                data.setSyncState(BlackListSyncState.SYNCHRONIZED);
                DBHelperFactory.getHelper().getBlackListDao().update(data);
            }
        }
    }

    private void load(Callable<List<Integer>> callable) {
        startNewRequest();
        Observable.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> ids) {
                        setData(ids);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }
}
