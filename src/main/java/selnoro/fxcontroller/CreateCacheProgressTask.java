/*
 * Wraps the cache manager's all-cache creation task so it runs as a progress task, turning its
 * start and progress callbacks into progress messages. When a file fails, the worker thread asks
 * the user on the JavaFX thread whether to recover, skip or abort, and blocks until the answer
 * arrives. Cancelling this task also cancels the wrapped one.
 */
package selnoro.fxcontroller;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.TreeItem;

import selnoro.RS;
import selnoro.common.Holder;
import selnoro.model.cache.CacheManager;
import selnoro.model.cache.CreateAllCacheTask;

/** キャッシュ作成進捗処理 */
class CreateCacheProgressTask extends ProgressTaskBase<TreeItem<LogItemSelectTreeValue>> {
    /** キャッシュ作成タスク */
    private final CreateAllCacheTask task;

    /**
     * コンストラクタ
     *
     * @param appAlerts アプリアラート
     * @param cacheManager キャッシュマネージャ
     */
    CreateCacheProgressTask(AppAlerts appAlerts, CacheManager cacheManager) {
        this.task = cacheManager.createCreateAllCacheTask(new CreateAllCacheTask.Callback() {
            @Override
            public void onStarted() {
                updateMessage(RS.getCommonCacheCreating());
            }

            @Override
            public void onProgressed(int current, int total) {
                updateMessage(String.format(RS.getCommonCacheCreatingProgress(), current, total));
            }

            @Override
            public CreateAllCacheTask.FailedResult onFailed(Path file, String reason) {
                // UIスレッドでアラートを表示し、結果が出るまで待つ
                var latch = new CountDownLatch(1);
                // ABORT is the default, so closing the dialog any other way, or a wait interrupted
                // before an answer, ends the run.
                var result = new Holder<>(CreateAllCacheTask.FailedResult.ABORT);
                // The alert is built and shown inside runLater because JavaFX windows must be
                // created on the application thread.
                Platform.runLater(() -> {
                    try {
                        Alert alert = appAlerts.getCreateCacheFailed(file, reason);
                        alert.showAndWait();
                        if (alert.getResult() == AppAlerts.BUTTON_TYPE_SKIP) {
                            result.value = CreateAllCacheTask.FailedResult.SKIP;
                        } else if (alert.getResult() == AppAlerts.BUTTON_TYPE_RECOVERY) {
                            result.value = CreateAllCacheTask.FailedResult.RECOVERY;
                        }
                    } finally {
                        // Counting down in finally releases the waiting worker even if showing the
                        // alert throws.
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    logWarning(e);
                }
                return result.value;
            }
        });
    }

    @Override
    protected TreeItem<LogItemSelectTreeValue> callImpl() throws IOException, SQLException {
        // The wrapped task runs on this task's thread and produces no tree item, so null is
        // returned.
        task.run();
        return null;
    }

    /**
     * 中止
     * <p>
     * キャンセルされたことを通知するタイミングで呼び出される
     * </p>
     */
    @Override
    protected void cancelled() {
        super.cancelled();
        // キャッシュ作成タスクも中止
        task.cancel();
    }
}
