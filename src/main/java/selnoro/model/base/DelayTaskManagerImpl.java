package selnoro.model.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import selnoro.common.LoggerMixin;

class DelayTaskManagerImpl implements DelayTaskManager, LoggerMixin {
	/**
	 * A single worker thread runs the tasks one at a time, in submission order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	
	@Override
	public void submit(Runnable task) {
		// A failing task is logged, as the Future that submit returns is not kept.
		executor.submit(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				logSevere(e);
			}
		});
	}
	
	/**
	 * Queued tasks still run after shutdown, but a submit after shutdown is rejected.
	 */
	@Override
	public void shutdown() { executor.shutdown(); }
}
