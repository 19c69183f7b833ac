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
        if (localInstance == null || localInstance.isShutdown()) {
            synchronized (DBExecutor.class) {
                localInstance = mExecutor;
                if (localInstance == null || mExecutor.isShutdown()) {
                    mExecutor = Executors.newSingleThreadExecutor();
                    localInstance = mExecutor;
                }
            }
        }
        // The locked branch runs when the field is null or its executor has been shut down; either
        // way a fresh executor replaces it.
        localInstance.execute(runnable);
    }

    private DBExecutor() {
    }


}
