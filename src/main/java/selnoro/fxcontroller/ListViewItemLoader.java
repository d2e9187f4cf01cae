/*
 * Loads values for ListView keys on an executor and caches a status and value per key in an
 * ItemCacheMap. requestLoad stores a REQUESTED placeholder and submits a FutureTask wrapping the
 * subclass's Callable. When that task finishes, done() stores SUCCEEDED, FAILED or CANCELLED and
 * then schedules onLoaded on the JavaFX thread, which sets the key again at its index so the cell
 * redraws. Unfinished tasks are kept in a queue for cancellation, and a read-write lock lets
 * clearTasksSync wait for callables that are still running. clear cancels without waiting,
 * clearSync and remove wait, and close also shuts down the executor.
 */
package selnoro.fxcontroller;

import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

import selnoro.common.LoggerMixin;

/**
 * {@link ListView}内のitemに対応する値を非同期でロードし、ロード済みの値を保持します。
 * <p>
 * {@link #requestLoad(Object, int)}でロードを開始します。ロードが終わると、
 * JavaFXアプリケーションスレッドで{@link ListView}の該当itemを再セットして表示を更新します。
 * 保持する値の数は、コンストラクタで指定された上限を超えません。
 * </p><p>
 * <b>利用をやめるときは{@link #close()}を呼び出してください。</b>
 * </p>
 * 
 */
abstract class ListViewItemLoader<K, V> implements AutoCloseable, LoggerMixin {

    /**
     * REQUESTED marks a pending load. SUCCEEDED means the callable returned a value. FAILED covers
     * a null result, an exception or an interrupt. CANCELLED means the task was cancelled.
     */
    enum Status { REQUESTED, SUCCEEDED, CANCELLED, FAILED }

    /**
     * value is non-null only for SUCCEEDED.
     */
    static class StatusAndValue<V> {
        public final Status status;
        public final V value;

        StatusAndValue(Status status, V value) {
            this.status = Objects.requireNonNull(status);
            this.value  = value;
        }
    }

    private final ListView<K> listView;

    /**
     * The loader takes ownership of the executor: close shuts it down.
     */
    private final ExecutorService executor;
    // 未完了のタスクを保持するコレクション
    private final Queue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<>();
    // タスクの実行中は読み取りロックを保持し、clearTasksSync()は書き込みロックでその終了を待つ
    private final ReadWriteLock runLock = new ReentrantReadWriteLock();

    /**
     * The limit also counts REQUESTED placeholders; if a placeholder is evicted, a later
     * requestLoad for that key submits a new task.
     */
    private final ItemCacheMap<K, StatusAndValue<V>> itemCacheMap;

    ListViewItemLoader(ListView<K> listView, int cacheLimit, ExecutorService executor) {
        this.listView   = Objects.requireNonNull(listView);
        this.executor   = Objects.requireNonNull(executor);
        this.itemCacheMap = new ItemCacheMap<>(cacheLimit);
    }

    void requestLoad(K key, int index) {
        Objects.requireNonNull(key);
        StatusAndValue<V> item = itemCacheMap.get(key).orElse(null);
        // Only unknown or cancelled keys start a load. REQUESTED, SUCCEEDED and FAILED return
        // early, so a failed key is retried only after it is removed, evicted or cleared.
        if (! (item == null || (item.status == Status.CANCELLED))) {
            return;
        }

        // The placeholder is stored before submitting, so repeated calls for the same pending key
        // return early.
        itemCacheMap.put(key, new StatusAndValue<>(Status.REQUESTED, null));
        final FutureTask task = new FutureTask<V>(getCallable(key)) {
                    @Override
                    public void run() {
                        // The read lock is shared, so many callables can run at once while a
                        // writer waits for all of them.
                        runLock.readLock().lock();
                        try {
                            super.run();
                        } finally {
                            runLock.readLock().unlock();
                        }
                    }

                    @Override
                    protected void done() {
                        // done() runs on the thread that completes or cancels the task: a worker
                        // thread normally, or the thread that calls cancel in clear or
                        // clearTasksSync.
                        super.done();
                        // Completed tasks leave the queue, so later cancellation only touches
                        // unfinished ones.
                        tasks.remove(this);

                        StatusAndValue<V> result = getResult();
                        // The result is stored even after cancellation. In clear that CANCELLED
                        // entry is wiped right after; in remove it stays for the other keys.
                        itemCacheMap.put(key, result);

                        // Called for every outcome, so a cell can redraw after a failure or
                        // cancellation too.
                        onLoaded(key, index);
                    }

                    private StatusAndValue<V> getResult() {
                        try {
                            V value
                                = get();  // cancelledなどの場合ExecutionExceptionにはならない

                            // A callable that returns null counts as FAILED.
                            Status status = value != null
                                ? Status.SUCCEEDED : Status.FAILED;
                            return new StatusAndValue<>(status, value);
                        } catch (CancellationException e)   {
                            return new StatusAndValue<>(Status.CANCELLED, null);
                        } catch (InterruptedException e) {
                            logSevere(e);
                        } catch (ExecutionException e)  {
                            // An exception thrown by the callable is logged at warning level and
                            // recorded as FAILED.
                            logWarning(e);
                        }
                        return new StatusAndValue<>(Status.FAILED, null);
                    }

                };
        // The task is queued before it is submitted, so clear can cancel it even before it starts.
        tasks.add(task);
        executor.submit(task);
    }

    /**
     * 実行中のタスクをキャンセルしてその終了を待ち、
     * 引数の{@code id}に対応する保持情報を破棄します。
     */
    void remove(K id) {
        Objects.requireNonNull(id);
        // Cancels and waits for every unfinished task, not only the one for id; their keys end up
        // CANCELLED and reload on the next requestLoad.
        clearTasksSync();
        itemCacheMap.remove(id);
    }

    Optional<StatusAndValue<V>> getResult(K key) {
        Objects.requireNonNull(key);

        // get also marks the key as recently used, which affects which entry is evicted next.
        StatusAndValue<V> value = itemCacheMap.get(key).orElse(null);
        if (value == null) { return Optional.empty(); }
        else               { return Optional.of(value); }
    }

    // タスクのキャンセルのみを行い、その終了は待ちません。
    void clear() {
        // cancel(true) interrupts running callables, and each done() writes CANCELLED before the
        // cache is cleared below. Callables may still be running when this returns.
        tasks.forEach(t -> t.cancel(true));
        itemCacheMap.clear();
    }

    // タスクの終了を待つため、時間がかかることがあります。
    void clearSync() {
        clearTasksSync();  // 実行中のタスクをキャンセルし、終了を待つ
        itemCacheMap.clear();
    }

    @Override
    public void close() {
        clear();
        // shutdownNow interrupts worker threads and drops tasks that have not started; those tasks
        // were already cancelled by clear.
        executor.shutdownNow();
    }

    /** {@link #requestLoad(Object, int)}でロードを行う{@link Callable}を返します。 */
    protected abstract Callable<V> getCallable(K key);

    /**
     * 完了していないタスクをキャンセルし、その終了を待ちます。
     * そのため、ロードに非常に時間がかかる場合、このメソッドは処理の完了に時間がかかります。
     */
    private void clearTasksSync() {
        // Everything is cancelled before any get() call. On a cancelled task get() throws
        // CancellationException at once, even while its callable still runs, so the write lock
        // below waits for the running callables.
        tasks.forEach(t -> t.cancel(true));
        tasks.forEach(t -> {
            try {
                t.get();
            } catch (InterruptedException |CancellationException e) {
                // キャンセル済み、または待機中の割り込みは無視します
            } catch (ExecutionException e) {
                // callableにおいて起こったエラーはこれでcaptureされる
                logWarning(e);
            }
        });
        // Taking the write lock blocks until no callable holds the read lock; it is released at
        // once because it serves only as a wait.
        runLock.writeLock().lock();
        runLock.writeLock().unlock();
    }

    private void onLoaded(K key, int index) {
        Platform.runLater(() -> {
            // Runs on the JavaFX thread, queued by Platform.runLater.
            logFiner("onLoaded : key = " + key + " : " + index);

            ObservableList<K> items = listView.getItems();
            try {
                // The list may have changed since the request; if another key now sits at index,
                // nothing is redrawn.
                if (! items.get(index).equals(key)) {
                    return;
                }
                // 同じ位置に同じkeyがある場合のみ再セットして表示を更新します。
                items.set(index, key);
            } catch (IndexOutOfBoundsException e) {
                // リストが変更され、indexが範囲外になった場合
                logFine(e);
            }
        });
    }
}
