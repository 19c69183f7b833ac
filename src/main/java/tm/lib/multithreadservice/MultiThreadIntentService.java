/*
 * Service base class that runs start intents on several worker threads instead of one. onCreate
 * builds a HandlerQueue with sizeThreads threads, and each start command is passed to it with its
 * start id. Subclasses implement onHandleIntent, which receives the number of the thread it runs
 * on.
 */
package tm.lib.multithreadservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class MultiThreadIntentService extends Service {

    volatile HandlerQueue mHandlerWorker;
    final String name;
    public static final String INTENT_PARAM_TASK_KEY = "task_key"; // key stored with work that waits in the queue
    public static final String INTENT_PARAM_ARRAY_THREAD_TYPE = "array_thread_type"; // threads this work may run on; the first free one takes it
    public static final String INTENT_PARAM_THREAD_TYPE = "thread_type"; // single thread this work may run on
    public final int sizeThreads;

    public MultiThreadIntentService(String name, int sizeThreads) {
        this.name = name;
        this.sizeThreads = sizeThreads;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_REDELIVER_INTENT makes Android restart the service and redeliver the intent if the
        // process is killed before the service stops itself.
        return START_REDELIVER_INTENT;
    }

    public void onCreate() {
        super.onCreate();
        mHandlerWorker = new HandlerQueue(this, sizeThreads);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        mHandlerWorker.sendMessage(intent, startId);
    }

    public void onDestroy() {
        super.onDestroy();
        mHandlerWorker.onDestroy();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Called on worker thread threadId; calls on different threads may run at the same time.
     */
    protected abstract void onHandleIntent(int threadId, Intent intent);

    public HandlerQueue getHandlerWorker(){
        return mHandlerWorker;
    }
}
