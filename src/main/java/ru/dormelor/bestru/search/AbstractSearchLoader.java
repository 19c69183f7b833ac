/*
 * Base for search loaders. runSearch calls the subclass's search with the stored filter on the
 * calling thread, then posts the result to the main thread, where the registered SearchListener
 * receives it. The main-thread Handler is created lazily and held in a static field, so every
 * subclass shares it. A listener has to be set before the posted runnable runs.
 */
package ru.dormelor.bestru.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.ui.fragment.CatalogSearchFragment;

public abstract class AbstractSearchLoader {

    private String filterStr;
    private Context context;
    private CatalogSearchFragment.SearchListener searchListener;
    private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private static Handler mMainThreadHandler;

    public AbstractSearchLoader(Context context, String filterStr) {
        this.context = context;
        setFilterStr(filterStr);
    }

    protected Context getContext() {
        return context;
    }

    public void setFilterStr(String filterStr) {
        this.filterStr = filterStr;
    }

    public void setSearchListener(CatalogSearchFragment.SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void runSearch() {
        // With no context, nothing runs and no callback fires; an UnsupportedEncodingException
        // from search also ends the call without a callback.
        if (getContext() != null) {
            try {
                final List<Feed> result = search(filterStr);
                postInMainQueue(new Runnable() {
                    @Override
                    public void run() {
                        // The result can be null; RssSearchLoader, for example, returns null when
                        // offline or when its request fails.
                        searchListener.resultLoaded(result);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract List<Feed> search(String filterStr) throws UnsupportedEncodingException;

    protected static Handler getMainThreadHandler() {
        // Created on first use and then reused; the Handler is bound to the main Looper whatever
        // thread calls this.
        if (mMainThreadHandler == null) {
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mMainThreadHandler;
    }

    public static void postInMainQueue(Runnable runnable) {
        getMainThreadHandler().post(runnable);
    }

}
