package ru.dormelor.bestru.data.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database work one task at a time on a single background thread, so queued tasks never
 * overlap.
 */
public class DBExecutor {
    public static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        ExecutorService localInstance = mExecutor;
        if (localInstance == null) {
            synchronized (DBExecutor.class) {
                localInstance = mExecutor;
                if (localInstance == null || mExecutor.isShutdown()) {
                    mExecutor = Executors.newSingleThreadExecutor();
                    localInstance = mExecutor;
                }
            }
        }
        // The field starts non-null, so the locked branch runs only after it is set to null; a
        // shut-down executor that is still referenced is used as is.
        localInstance.execute(runnable);
    }

    private DBExecutor() {
    }


}
