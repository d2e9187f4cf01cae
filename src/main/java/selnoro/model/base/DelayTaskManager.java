/*
 * Accepts deferred tasks; create returns a single-thread implementation running them in order.
 */
package selnoro.model.base;

/**
 * 遅延実行するタスクを受け付ける。
 */
public interface DelayTaskManager {
	
	static DelayTaskManager create() { return new DelayTaskManagerImpl(); }
	
	
	void submit(Runnable task);
	
	void shutdown();
}
