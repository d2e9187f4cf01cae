/*
 * Runs a task that may throw IOException, SQLException or ExecutionException, and turns each
 * caught exception into an AppAlerts dialog followed by a severe log entry. An ExecutionException
 * is unwrapped, and its cause is routed to the IO, SQL or generic handler by its type. Each
 * handler runs on the JavaFX application thread: directly when already on it, otherwise queued
 * with Platform.runLater. Unchecked exceptions from the task are not caught and reach the caller.
 */
package selnoro.fxcontroller;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;

import selnoro.common.Logger;

/**
 * 処理中に発生したエラーを処理します。
 * <ul>
 * <li>エラー処理はJavaFXアプリケーションスレッドで行われます。</li>
 * <li>{@link ExecutionException}の場合は、その原因の例外に応じて対応します。</li>
 * <li>エラーの内容は{@link AppAlerts}でダイアログに表示し、ログに記録します。</li>
 * </ul>
 * 
 */
public class ExceptionCareFunctions {
    /**
     * Only static methods are used; instances cannot be created.
     */
    private ExceptionCareFunctions() {}

    @FunctionalInterface
    public interface ExceptionCareRunnable {
        /**
         * Work that may fail with any of the three checked exceptions that run() dispatches.
         */
        void run() throws IOException, SQLException, ExecutionException;
    }

    /** {@code runnable}を実行し、処理中のエラーをダイアログで通知してログに記録します。 */
    public static void run(AppAlerts appAlerts, ExceptionCareRunnable runnable) {
        Objects.requireNonNull(appAlerts);
        Objects.requireNonNull(runnable);
        try        { runnable.run(); }
        catch (ExecutionException e) {
            // An IOException or SQLException cause gets the same dialog as one thrown directly;
            // any other cause, including a missing one, goes to the generic handler.
            Throwable t = e.getCause();
            if (t instanceof IOException)       {
                handleIOException(appAlerts, (IOException) t);
            } else if (t instanceof SQLException)    {
                handleSQLException(appAlerts, (SQLException) t);
            } else                                  {
                handleUnknownException(appAlerts, t);
            }
        } catch (IOException e)       { handleIOException(appAlerts, e); }
        catch (SQLException e)        { handleSQLException(appAlerts, e); }
    }

    private static void handleIOException(AppAlerts appAlerts, IOException e) {
        // showAndWait blocks until the dialog is closed, so the log entry is written only after
        // the user dismisses it.
        runOnAppThread(() -> {
            appAlerts.getForIOException(e).showAndWait();
            Logger.severe(e);
        });
    }

    private static void handleSQLException(AppAlerts appAlerts, SQLException e) {
        runOnAppThread(() -> {
            appAlerts.getForSqlException(e).showAndWait();
            Logger.severe(e);
        });
    }

    private static void handleUnknownException(AppAlerts appAlerts, Throwable t) {
        runOnAppThread(() -> {
            appAlerts.getForUnknownException(t).showAndWait();
            Logger.severe(t);
        });
    }

    /**
     * On the application thread the work runs synchronously, so run() returns only after the
     * dialog closes. From any other thread it returns at once, and the dialog appears later.
     */
    private static void runOnAppThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) { runnable.run(); }
        else { Platform.runLater(runnable); }
    }
}
