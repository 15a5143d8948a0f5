package com.ralnevio.shopapp.utils;

/**
 * Runs a task again and again, waiting the period between runs, until _stop() is called.
 */
public class CycledThread extends Thread {

	private final Runnable mTask;
	private final long mPeriod;
	private volatile boolean mStopped;

	public CycledThread(Runnable task, long period) {
		mTask = task;
		mPeriod = period;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!mStopped) {
			try {
				Thread.sleep(mPeriod);
			} catch (InterruptedException e) {
				break;
			}
			if (mStopped)
				break;
			mTask.run();
		}
	}

	public void _stop() {
		mStopped = true;
		interrupt();
	}
}
