/*
 * Base class for background tasks shown by the progress window. Subclasses put their work in
 * `callImpl`. `call` stretches short runs to a minimum duration. It then notifies the registered
 * listeners on the FX thread whether the work succeeded or threw.
 */
package selnoro.fxcontroller;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;
import javafx.concurrent.Task;

import selnoro.common.LoggerMixin;

abstract class ProgressTaskBase<T> extends Task<T> implements LoggerMixin {
    /**
     * Minimum total run time in milliseconds, counted from just before `callImpl`.
     */
    private static final long MIN_TIME_MILLIS = 700;

    private final List<OnCallFinallyListener> onCallFinallyListeners = new ArrayList<>();

    void addOnCallFinallyListener(OnCallFinallyListener listener) {
        Objects.requireNonNull(listener);

        onCallFinallyListeners.add(listener);
    }

    protected T call() throws Exception {
        try {
            logFine("call : start");

            // 短時間で終了すると、プログレス開始・終了が <一瞬の点滅> のようになり
            // 不快感あるので、一定の時間は処理するようにする.

            long start = System.currentTimeMillis();
            T result = callImpl();
            long diff = System.currentTimeMillis() - start;
            if (diff < MIN_TIME_MILLIS) {
                // For example, work finishing in 200 ms sleeps another 500 ms. An interrupt during
                // this sleep makes `call` throw instead of returning the result.
                Thread.sleep(MIN_TIME_MILLIS - diff);
            }
            return result;

        } finally {
            // 例外の有無に関わらず必ず呼ばれる.
            if (!onCallFinallyListeners.isEmpty()) {
                // Listeners run later on the FX thread, not on the worker thread. They run in the
                // order they were added.
                Platform.runLater(() -> onCallFinallyListeners.forEach(OnCallFinallyListener::onCallFinally));
            }

            logFine("call : end");
        }
    }

    protected abstract T callImpl() throws InterruptedException, IOException, SQLException, ParseLogItemException;


    interface OnCallFinallyListener {
        void onCallFinally();
    }
}
