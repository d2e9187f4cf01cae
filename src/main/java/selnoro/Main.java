/*
 * Starts the JavaFX application and runs its startup sequence. main sets up logging and the
 * app-thread check, launches JavaFX, and releases the instance lock when launch returns. start
 * shows the startup screen, then hands the work of building the main window back to the FX thread.
 * showMainStage finds the base directory, locks against a second instance, adds file logging,
 * loads the settings and opens the main window; if any check fails it shows an alert and returns.
 * The static lock is set on the FX thread and closed in main's finally block.
 */
package selnoro;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import selnoro.app.AppPaths;
import selnoro.app.AppPathsFiles;
import selnoro.app.AppSetting;
import selnoro.app.AppSettingStore;
import selnoro.app.AppThread;
import selnoro.app.AppThreadSecurityFiles;
import selnoro.app.UiSetting;
import selnoro.app.UiSettingStore;
import selnoro.common.AutoFileLock;
import selnoro.common.ClassUtil;
import selnoro.common.Logger;
import selnoro.common.SecurityFiles;
import selnoro.fxcontroller.AppAlerts;
import selnoro.fxcontroller.AppAlertsFactory;
import selnoro.fxcontroller.ExceptionCareFunctions;
import selnoro.fxcontroller.MainController;
import selnoro.fxcontroller.StartupController;

public class Main extends Application {

    /**
     * Stays null when showMainStage returns before locking, such as when no base directory is
     * found, hence the null check in main; it is stored even when another process holds the lock,
     * so it is closed in both cases.
     */
    private static AutoFileLock autoFileLock;

    public static void main(String[] args) {
        try {
            // Initialized first so that failures in any later step, including inside launch, can
            // be logged.
            Logger.init("offline-log", BuildConfig.LOGGER_LEVEL, BuildConfig.VERSION);
            Logger.fine("start app");
            // Registered before launch so the check is already in place when any JavaFX code runs.
            AppThread.init(new AppThread.Func() {
                @Override
                public boolean isAppThread() {
                    return Platform.isFxApplicationThread(); // JavaFXアプリスレッド判定
                }
            });
            Application.launch(args); // アプリを起動し、終了を待つ
        } catch (Throwable t) {
            // Catching Throwable also logs Errors, and the finally block below still releases the
            // lock.
            Logger.severe(t);
        } finally {
            if (autoFileLock != null) {
                try {
                    autoFileLock.close();
                } catch (IOException e) {
                    // A failed close is only logged, so "end app" is still written.
                    Logger.warning(e);
                }
            }
            Logger.fine("end app");
        }
    }

    @Override
    public void start(Stage stage) throws Exception {
        StartupController.show(stage); // スタートアップ画面表示
        // Deferred so the startup screen can show before the main stage is built. runLater alone
        // would run before the screen's first frame, so a short pause comes first. On the early
        // returns no other window stays open, so closing the startup stage ends the app.
        new Thread(() -> {
            try {
                // The 200 ms pause only ends early on an interrupt; startup then carries on.
                Thread.sleep(200);
            } catch (InterruptedException ignore) {
            }
            // showMainStage creates stages, so it is queued onto the JavaFX application thread
            // rather than run on this helper thread.
            Platform.runLater(() -> {
                try {
                    showMainStage();
                } finally {
                    // In a finally block, so the startup stage closes whether the main stage
                    // opened, an alert ended startup early, or an exception was thrown.
                    stage.close();
                }
            });
        }).start();
    }

    private void showMainStage() {
        AppAlerts appAlert = AppAlertsFactory.create();
        ExceptionCareFunctions.run(appAlert, () -> {
            // アプリ配置ディレクトリをベースディレクトリとして取得
            Path baseDir = getBaseDir().orElse(null);
            // Without a base directory no paths can be derived, so the user is alerted and nothing
            // is locked, logged to file or loaded.
            if (baseDir == null) {
                appAlert.getSystemCouldNotAppDir().showAndWait();
                return;
            }
            AppPaths appPaths = AppPaths.create(baseDir);
            SecurityFiles appSecurityFiles = SecurityFiles.create(List.of(baseDir));
            // 多重起動チェック
            autoFileLock = AutoFileLock.lock(appPaths.getLockFile(), appSecurityFiles);
            // A second instance alerts and returns; once the startup stage closes, this process
            // ends.
            if (autoFileLock.isLockedByOther()) {
                appAlert.getDuplicateLaunch().showAndWait();
                return;
            }
            // Reached only when this instance holds the lock, so file logging starts only after
            // that point.
            Logger.addFileHandler(appPaths.getLogFile(), appSecurityFiles);
            Logger.fine(getEnvString(getParameters().getRaw()));
            Logger.fine("base dir = " + baseDir.toString());
            // 各種設定を読み込む
            AppSetting appSetting = AppSettingStore.load(appPaths.getAppSettingFile(), appSecurityFiles);
            UiSetting uiSetting = UiSettingStore.load(appPaths.getUiSettingFile(), appSecurityFiles);
            AppPathsFiles appPathsFiles = new AppPathsFiles(appPaths, AppThreadSecurityFiles.create(appSecurityFiles));
            Stage mainStage = new Stage();
            MainController.create(mainStage, new MainController.InitParams(appPathsFiles, appSetting, uiSetting));
            mainStage.show();
        });
    }

    /**
     * Turns the location of the class's jar into the base directory, returning empty when any step
     * fails. For example, /a/b/c/app.jar gives dir /a/b/c and base /a, while /p/build/libs/app.jar
     * gives /p/build/libs.
     */
    private static Optional<Path> getBaseDir() {
        Path jarFilePath = ClassUtil.getClassPath(Main.class).orElse(null);
        if (jarFilePath == null) return Optional.empty();
        Path dir = jarFilePath.getParent();
        if (dir == null) return Optional.empty();
        // Path.endsWith compares whole name elements, so .../build/libs matches but
        // .../mybuild/libs does not.
        if (dir.endsWith(Path.of("build", "libs"))) return Optional.of(dir); // 開発時はそのフォルダがベースディレクトリになる
        // jar配置フォルダの2階層上をベースディレクトリとする
        Path work = dir;
        // Each step goes one level up; running out of parents, as with a jar near the filesystem
        // root, yields empty.
        for (int i = 0; i < 2; i++) {
            work = work.getParent();
            if (work == null) return Optional.empty();
        }
        // The candidate must exist as a directory; a missing path yields empty instead of a base
        // that cannot be used.
        if (!Files.isDirectory(work)) return Optional.empty();
        return Optional.of(work);
    }

    /**
     * Builds four "name = value" lines, each ending with the platform separator, the last one too,
     * e.g. "args = [--x]" followed by a line break.
     */
    private static String getEnvString(List<String> args) {
        StringBuilder sb = new StringBuilder();
        sb.append("version = ").append(BuildConfig.VERSION)
                .append(System.lineSeparator());
        sb.append("args = ").append(args.toString())
                .append(System.lineSeparator());
        sb.append("locale = ").append(Locale.getDefault().toString())
                .append(System.lineSeparator());
        sb.append("maxMemory = ").append(Runtime.getRuntime().maxMemory())
                .append(System.lineSeparator());
        return sb.toString();
    }

}
