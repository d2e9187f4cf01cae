/*
 * Builds every application path from one base directory at construction and keeps them in final
 * fields, so the getters only return stored values. The user log directory and the license file
 * sit directly under the base directory. The lock, log and two setting files sit under app/files.
 * Nothing is created or checked on disk.
 */
package selnoro.app;

import java.nio.file.Path;
import java.util.Objects;

class AppPathsImpl implements AppPaths {

    /* アプリのベース・ディレクトリ開始 */

    /**
     * このディレクトリは、ベース・ディレクトリの直下に作ります。
     */
    private static final Path USER_LOG_DIR_NAME = Path.of("my-logs");

    /**
     * このディレクトリは、ベース・ディレクトリの直下に作ります。
     */
    private static final Path APP_DIR_NAME = Path.of("app");

    /**
     * このディレクトリは、アプリ・ディレクトリの直下に作ります。
     */
    private static final Path FILES_DIR_NAME = Path.of("files");

    /**
     * ロック・ファイルです。
     * このファイルを使って多重起動を防ぎます。
     *
     * このファイルは、アプリ用のファイル・ディレクトリに作ります。
     */
    private static final Path LOCK_FILE_NAME = Path.of("lock");

    /**
     * このファイルは、ベース・ディレクトリの直下に作ります。
     */
    private static final Path LICENSE_FILE_NAME = Path.of("LICENSE.txt");

    /* このファイルは、アプリ用のファイル・ディレクトリに作ります。 */
    private static final Path LOG_FILE_NAME = Path.of("app-log.%u.%g.txt");

    /* このファイルは、アプリ用のファイル・ディレクトリに作ります。 */
    private static final Path APP_SETTING_FILE_NAME = Path.of("app-setting.xml");

    /**
     * このファイルは、アプリ用のファイル・ディレクトリに作ります。
     */
    private static final Path UI_SETTING_FILE_NAME = Path.of("ui-setting.xml");
    /* アプリのベース・ディレクトリ終了 */

    private final Path baseDir;
    private final Path lockFile;
    private final Path userLogDir;
    private final Path licenseFile;
    private final Path logFile;
    private final Path appSettingFile;
    private final Path uiSettingFile;

    /**
     * resolve does not check existence, so a relative base gives relative paths. Example: base
     * /home/u/selnoro gives the lock file /home/u/selnoro/app/files/lock.
     */
    AppPathsImpl(Path baseDir) {
        this.baseDir = Objects.requireNonNull(baseDir);

        // Shared parent for the files under the app directory, computed once so the four file
        // paths below agree.
        var filesDir = baseDir.resolve(APP_DIR_NAME).resolve(FILES_DIR_NAME);

        this.userLogDir = baseDir.resolve(USER_LOG_DIR_NAME);
        this.licenseFile = baseDir.resolve(LICENSE_FILE_NAME);

        this.lockFile = filesDir.resolve(LOCK_FILE_NAME);
        // The log file name keeps its %u and %g placeholders unresolved so the logging library can
        // fill them in.
        this.logFile = filesDir.resolve(LOG_FILE_NAME);
        this.appSettingFile = filesDir.resolve(APP_SETTING_FILE_NAME);
        this.uiSettingFile = filesDir.resolve(UI_SETTING_FILE_NAME);
    }

    @Override
    public Path getBaseDir() {
        return baseDir;
    }

    @Override
    public Path getLockFile() {
        return lockFile;
    }

    @Override
    public Path getUserLogDir() {
        return userLogDir;
    }

    @Override
    public Path getLicenseFile() {
        return licenseFile;
    }

    @Override
    public Path getLogFile() {
        return logFile;
    }

    @Override
    public Path getAppSettingFile() {
        return appSettingFile;
    }

    @Override
    public Path getUiSettingFile() {
        return uiSettingFile;
    }
}
