/*
 * Lazily creates one shared thread pool, using double-checked locking on a volatile field, that
 * runs and dequeues Runnables. The core size is twice the processor count plus one, e.g. 9 threads
 * on 4 cores; because the queue is unbounded, the pool never grows past that core size.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private ThreadPoolExecutor executor;
	private static int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
	private static int maxPoolSize = corePoolSize + 1;

	private static volatile TaskExecutor instance;

	private TaskExecutor(int corePoolSize, int maxPoolSize) {
		executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
	}

	public static TaskExecutor getInstance() {
		if (instance == null) {
			synchronized (TaskExecutor.class) {
				if (instance == null) {
					instance = new TaskExecutor(corePoolSize, maxPoolSize);
				}
			}
		}

		return instance;
	}

	public void execute(Runnable runnable) {
		if (runnable == null || executor == null || executor.isShutdown()) {
			return;
		}
		executor.execute(runnable);
	}

	public void cancel(Runnable runnable) {
		if (runnable == null || executor == null || executor.isShutdown()) {
			return;
		}
		// remove only takes a task still waiting in the queue; a running one is unaffected.
		executor.remove(runnable);
	}
}
