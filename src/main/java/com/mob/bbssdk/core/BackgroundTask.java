/*
 * Runs a unit of work on a shared thread pool and routes its failure. A socket timeout goes to
 * onTimeout. A connection reset with the given message gets one retry after 500 ms. Every other
 * failure goes to onError.
 */
package com.mob.bbssdk.core;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask {

	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * Clamped between 2 and 4: 8 CPUs give min(7, 4) = 4, and 2 CPUs give max(2, 1) = 2.
	 */
	private static final int CORE_POOL_SIZE = Math.max(2,
			Math.min(CPU_COUNT - 1, 4));
	/**
	 * At least 60; it exceeds 60 only from 30 CPUs up, where 30 CPUs give 61.
	 */
	private static final int MAX_POOL_SIZE = Math.max(CPU_COUNT * 2 + 1, 60);
	private static final Executor EXECUTOR;
	static {
		// A SynchronousQueue holds nothing, so each task needs an idle or new thread up to
		// MAX_POOL_SIZE. Beyond that, execute throws RejectedExecutionException, and start turns
		// it into onError.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAX_POOL_SIZE, 60, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>());

		// Core threads also exit after 60 seconds idle, so the pool can shrink to zero.
		executor.allowCoreThreadTimeOut(true);
		EXECUTOR = executor;
	}

	public BackgroundTask(String cacheKey) {

	}

	public void start() {
		try {
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					try {
						doWork();
					} catch (Throwable t) {
						if (t instanceof SocketTimeoutException) {
							onTimeout(t);
						} else if (t instanceof SocketException) {
							LoggerHolder.getLogger().d(t.getMessage());
							// retry once after a connection reset
							if (t.getMessage() != null
									&& t.getMessage()
											.contains(
													"recvfrom failed: ECONNRESET (Connection reset by peer)")) {
								try {
									Thread.sleep(500);
									// The retry runs the whole doWork again on the same thread; a
									// second failure of any kind, even a timeout, goes to onError.
									doWork();
									return;
								} catch (Throwable t1) {
									t = t1;
								}
							}
							onError(t);
						} else {
							onError(t);
						}
					}
				}
			});
		} catch (Throwable t) {
			onError(t);
		}
	}

	protected abstract void onTimeout(Throwable t);

	protected abstract void doWork() throws Throwable;

	protected abstract void onError(Throwable t);
}
