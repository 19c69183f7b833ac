/*
 * Runs intents one at a time on a single looper thread for MultiThreadIntentService. While
 * onHandleIntent runs, the busy flag is set and exceptions are logged rather than thrown.
 * Afterwards it asks the service to stop if nothing is queued, clears the flag, and reports its
 * thread number to the listener.
 */
package tm.lib.multithreadservice;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class HandlerWorker extends Handler {

    private final MultiThreadIntentService mService;
    private final OnFinishListener mListener;
    private final int mNumber;
    private volatile boolean mBusy;

    public HandlerWorker(final int number, Looper looper, OnFinishListener listener, MultiThreadIntentService service) {
        super(looper);
        this.mNumber = number;
        mListener = listener;
        this.mService = service;
    }

    public boolean isBusy() {
        return mBusy;
    }

    @Override
    public void handleMessage(Message msg) {
        mBusy = true;
        try {
            mService.onHandleIntent(mNumber, (Intent) msg.obj);
        } catch (Exception e) {
            Log.e("MTIntentService", "can't call onHandleIntent", e);
        }
        // stopSelf with a start id only stops the service if that id is the latest one Android
        // delivered.
        if (mService.mHandlerWorker.mMessagesArray.size()==0) {
            mService.stopSelf(msg.arg1);
        }
        // Busy is cleared before onFinish, so the queue's busy check lets this thread take the
        // next waiting message.
        mBusy = false;
        mListener.onFinish(mNumber);
    }
}
