/*
 * Spreads intents over a fixed number of HandlerThreads, one HandlerWorker each. sendMessage
 * starts the threads on first use, picks the allowed thread numbers from the intent extras, and
 * addToNormalWorkers gives the work to the first allowed worker that is not busy. If all are busy,
 * it queues an ImplMessage instead. Each worker calls onFinish when done, which hands that thread
 * the oldest queued message that lists it. mMessagesArray, guarded by its own lock, is the shared
 * waiting list. onDestroy quits the loopers and clears the started flag so a later sendMessage
 * starts new threads.
 */
package tm.lib.multithreadservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HandlerQueue implements OnFinishListener {

	/**
	 * Indexed by thread number, matching mLooper.
	 */
	private volatile HandlerWorker[] mAsyncWorks;

	private final Looper[] mLooper;

	final List<ImplMessage> mMessagesArray = Collections
			.synchronizedList(new ArrayList<ImplMessage>());

	private final MultiThreadIntentService service;

	private final int mNumberThreads;
	/**
	 * Holds 0 to n-1, the "any thread" choice for work that names no thread.
	 */
	private final int[] positionNormal;

	/**
	 * False until init runs and again after onDestroy; onFinish dispatches nothing while it is
	 * false.
	 */
	private volatile boolean init;

	public HandlerQueue(MultiThreadIntentService service, int numberThread) {
		this.service = service;
		mAsyncWorks = new HandlerWorker[numberThread];
		mLooper = new Looper[numberThread];
		mNumberThreads = numberThread;
		positionNormal = new int[numberThread];
		for (int i = 0; i < numberThread; i++) {
			positionNormal[i] = i;
		}
	}

	@Override
	public void onFinish(int threadNumber) {
		synchronized (mMessagesArray) {
			// A snapshot keeps insertion order, so the oldest waiting message that allows this
			// thread is picked first.
			ImplMessage[] localArrayMsg = mMessagesArray
					.toArray(new ImplMessage[mMessagesArray.size()]);
			int size = localArrayMsg.length;
			if (!(size == 0 || !init)) {
				ImplMessage implMsg;
				for (int i = 0; i < size; i++) {
					implMsg = localArrayMsg[i];
					if (implMsg != null) {
						for (int posId = 0, lengthThreadId = implMsg.threadIds.length; posId < lengthThreadId; posId++) {
							if (implMsg.threadIds[posId] == threadNumber
									&& !mAsyncWorks[threadNumber].isBusy()) {
								Message msg = mAsyncWorks[threadNumber]
										.obtainMessage();
								msg.arg1 = implMsg.arg1;
								msg.arg2 = implMsg.arg2;
								msg.obj = implMsg.intent;
								mAsyncWorks[threadNumber].sendMessage(msg);
								mMessagesArray.remove(implMsg);
								// Only one message is handed over per finish; the next one waits
								// until that work finishes in turn.
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Thread names join the service name and index, so name "data" and index 2 give
	 * "IntentService[data2]". getLooper waits until each thread's looper is ready.
	 */
	private void init() {
		for (Integer i = 0; i < mNumberThreads; i++) {
			HandlerThread thread = new HandlerThread("IntentService[" 
					+ service.name + i + "]");
			thread.start();
			mLooper[i] = thread.getLooper();
			mAsyncWorks[i] = new HandlerWorker(i, mLooper[i], this, service);
		}
		init = true;
	}

	/**
	 * Routing rules: with no extras, any thread. With an id array, those ids. With a single id
	 * inside 0 to n-1, that one thread. Otherwise, any thread. For example, with 3 threads,
	 * thread_type 5 falls outside the range and goes to threads 0, 1 and 2. Queued work without a
	 * task key is stored under "key".
	 */
	public void sendMessage(Intent intent, final int startId) {
		if (!init) {
			init();
		}
		Bundle param = intent.getExtras();
		if (param == null) {
			addToNormalWorkers("key", intent, startId, positionNormal);
		} else {
			String key;
			if (param.containsKey(MultiThreadIntentService.INTENT_PARAM_TASK_KEY)) {
				key = param.getString(MultiThreadIntentService.INTENT_PARAM_TASK_KEY);
			} else {
				key = "key";
			}
			int[] ids = null;
			if (param.containsKey(MultiThreadIntentService.INTENT_PARAM_ARRAY_THREAD_TYPE)) {
				ids = param.getIntArray(MultiThreadIntentService.INTENT_PARAM_ARRAY_THREAD_TYPE);
			}
			if (ids != null) {
				addToNormalWorkers(key, intent, startId, ids);
			} else {
				int id = -1;
				if (param.containsKey(MultiThreadIntentService.INTENT_PARAM_THREAD_TYPE)) {
					id = param.getInt(MultiThreadIntentService.INTENT_PARAM_THREAD_TYPE, Integer.MAX_VALUE);
				}
				if (id < 0 || id >= mNumberThreads) {
					addToNormalWorkers(key, intent, startId, positionNormal);
				} else {
					addToNormalWorkers(key, intent, startId, new int[] { id });
				}
			}
		}
	}

	private synchronized void addToNormalWorkers(String key, Intent intent,
			int startId, int[] number) {
		// Same lock as onFinish, so a thread cannot finish between the busy check and the add.
		synchronized (mMessagesArray) {
			// Ids are tried in array order, so with [2, 0] thread 2 gets the work if it is free.
			for (int pos : number) {
				if (mAsyncWorks[pos].isBusy()) {
					continue;
				}
				Message msg = mAsyncWorks[pos].obtainMessage();
				msg.arg1 = startId;
				msg.obj = intent;
				mAsyncWorks[pos].sendMessage(msg);
				return;
			}
			// When every listed worker is busy, the work is queued; arg2 is always -1 for queued
			// work.
			ImplMessage implMsg = new ImplMessage(key, number, startId, -1, intent);
			mMessagesArray.add(implMsg);
		}
	}

	public synchronized void removeWorkers(ImplMessage msg) {
		// Removal uses ImplMessage.equals, so the first value-equal entry is removed.
		mMessagesArray.remove(msg);
	}

	/**
	 * Quitting the loopers before clearing the list and resetting init under the same lock lets a
	 * finishing worker see an empty list or a stopped queue.
	 */
	public void onDestroy() {
		for (Looper loop : mLooper) {
			loop.quit();
		}
		synchronized (mMessagesArray) {
			mMessagesArray.clear();
			init = false;
		}
	}

	/**
	 * One queued piece of work: the start id in arg1, the intent, the threads allowed to run it,
	 * and its task key.
	 */
	static public class ImplMessage {
		public final int arg1;
		public final int arg2;
		public final Object intent;
		public final int[] threadIds;
		public final String key;

		/**
		 * Mixes the same five fields that equals compares, so equal messages give equal hashes.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + arg1;
			result = prime * result + arg2;
			result = prime * result + ((intent == null) ? 0 : intent.hashCode());
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + Arrays.hashCode(threadIds);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ImplMessage other = (ImplMessage) obj;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			if (arg1 != other.arg1)
				return false;
			if (arg2 != other.arg2)
				return false;
			if (intent == null) {
				if (other.intent != null)
					return false;
			} else if (!intent.equals(other.intent))
				return false;
			if (!Arrays.equals(threadIds, other.threadIds))
				return false;
			return true;
		}

		public ImplMessage(String key, int[] threadIds, int arg1, int arg2,
				Object intent) {
			super();
			this.threadIds = threadIds;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.intent = intent;
			this.key = key;
		}

	}

	public List<ImplMessage> getMessagesArray() {
		// Returns the live synchronized list, not a copy; callers iterating it must hold its lock.
		return mMessagesArray;
	}
}
