package selnoro.common;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 最後に投入されたタスクのみを1つのバックグラウンド・スレッドで実行する.
 * A new submit cancels the task submitted before it, whether it is still pending or running.
 * A running task is not interrupted, so a file write in it is not cut off; its result is dropped.
 * Tasks report their result or cancellation through their own done().
 */
public class SingleTaskExecutor {

	/**
	 * The worker is a daemon thread, so it never keeps the JVM alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		final Thread thread = new Thread(r, "SingleTaskExecutor");
		thread.setDaemon(true);
		return thread;
	});

	private FutureTask<?> lastTask;

	public synchronized void submit(FutureTask<?> task) {
		Objects.requireNonNull(task);
		if (this.lastTask != null) {
			this.lastTask.cancel(false);
		}
		this.lastTask = task;
		if (this.executor.isShutdown()) {
			// After shutdown the task is cancelled instead of rejected, so its done() still runs.
			task.cancel(false);
			return;
		}
		this.executor.execute(task);
	}

	/**
	 * Any thread may call this. The last task is cancelled and no new task is accepted.
	 */
	public synchronized void shutdown() {
		if (this.lastTask != null) {
			this.lastTask.cancel(false);
		}
		this.executor.shutdown();
	}

}
