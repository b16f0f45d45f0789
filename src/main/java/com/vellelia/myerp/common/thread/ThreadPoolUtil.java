package com.vellelia.myerp.common.thread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared thread pool of the server. It keeps POOL_MULTIPLE threads per processor and starts more
 * when all are busy, so tasks that wait for each other (e.g. on a CyclicBarrier) never starve.
 */
public class ThreadPoolUtil {

	/** Threads kept per processor; set before the first task runs. */
	public static int POOL_MULTIPLE = 10;

	private static ThreadPoolExecutor pool;

	private ThreadPoolUtil() {
	}

	private static synchronized ThreadPoolExecutor getPool() {
		if (pool == null) {
			int core = Math.max(1, Runtime.getRuntime().availableProcessors() * POOL_MULTIPLE);
			pool = new ThreadPoolExecutor(core, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>());
		}
		return pool;
	}

	public static void execute(Runnable task) {
		getPool().execute(task);
	}

	public static <T> Future<T> submit(Callable<T> task) {
		return getPool().submit(task);
	}

	/**
	 * Runs all tasks at the same time and waits for them. The first failure of a task (in list
	 * order) is thrown after all have ended.
	 */
	public static List<Object> invokeAll(Collection<? extends Callable<?>> tasks) throws Throwable {
		List<Future<?>> futures = new ArrayList<Future<?>>();
		for (Callable<?> task : tasks) {
			futures.add(getPool().submit(task));
		}
		List<Object> results = new ArrayList<Object>();
		Throwable error = null;
		for (Future<?> f : futures) {
			try {
				results.add(f.get());
			} catch (ExecutionException e) {
				results.add(null);
				if (error == null) {
					error = e.getCause();
				}
			}
		}
		if (error != null) {
			throw error;
		}
		return results;
	}
}
