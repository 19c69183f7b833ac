package ru.dormelor.bestru.utill.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs the scheduled tasks in order, with a paused flag that the
 * tasks check (and wait on this object while it is set).
 */
public class Scheduler {

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private volatile boolean mPaused;

	public void schedule(Runnable task) {
		mExecutor.execute(task);
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}

	public boolean isShutdown() {
		return mExecutor.isShutdown();
	}
}
