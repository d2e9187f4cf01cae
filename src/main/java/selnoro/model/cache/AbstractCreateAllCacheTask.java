/*
 * Rebuilds the index cache from scratch: it clears the cache, finds every index.html under the
 * html directory, parses each one and passes the result to updateLogItem. Subclasses supply the
 * two storage steps, while this class drives the loop, reports progress through the Callback and
 * asks the Callback what to do when a file fails to parse. cancel may be called from another
 * thread and is checked before each file.
 */
package selnoro.model.cache;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import selnoro.common.Cancelable;
import selnoro.common.FileName;
import selnoro.common.InvalidFileNameException;
import selnoro.common.ListUtil;
import selnoro.common.LoggerMixin;
import selnoro.common.PathUtil;
import selnoro.common.SecurityFiles;
import selnoro.model.base.DraftLogItemUtil;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemIdUtil;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.base.UserLogPathsUtil;
import selnoro.model.parser.LogItemParser;
import selnoro.model.parser.LogItemRecovery;

import org.xml.sax.SAXException;

abstract class AbstractCreateAllCacheTask implements CreateAllCacheTask, LoggerMixin {
    /**
     * Volatile, so that a cancel from another thread is seen by the loop in run.
     */
    private final Cancel cancel = new Cancel();
    private final UserLogPathsFiles userLogPathsFiles;
    private final LogItemParser logItemParser;
    private final Callback callback;

    AbstractCreateAllCacheTask(UserLogPathsFiles userLogPathsFiles, LogItemParser logItemParser, Callback callback) {
        this.userLogPathsFiles = Objects.requireNonNull(userLogPathsFiles);
        this.logItemParser = Objects.requireNonNull(logItemParser);
        this.callback = Objects.requireNonNull(callback);
    }

    abstract void deleteLogItemIndexCache() throws IOException, SQLException;
    abstract void updateLogItem(ReadOnlyLogItem item) throws SQLException, IOException;

    @Override
    public void run() throws IOException, SQLException {
        logFine("createAllCache : start");
        callback.onStarted();
        // The cache is cleared before the html directory is checked, so a missing html directory
        // still leaves an empty cache.
        deleteLogItemIndexCache();

        UserLogPaths paths = userLogPathsFiles.getPaths();
        SecurityFiles files = userLogPathsFiles.getFiles();

        Path htmlDir = paths.getHtmlDir();
        if (!files.isDirectory(htmlDir)) {
            return;
        }
        try {
            try (Stream<Path> walk = files.walk(paths.getHtmlDir())) {
                // All index files are collected before processing, so the total for progress
                // reports is known from the start.
                List<Path> indexHtmlFiles = walk.filter(path -> path.getFileName().equals(paths.getIndexHtmlFileName()))
                        .collect(Collectors.toList());
                int size = indexHtmlFiles.size();
                logFine("create target size ：" + size);

                for (ListUtil.IndexValue<Path> indexedValue : ListUtil.indexed(indexHtmlFiles)) {
                    Path file = indexedValue.value;

                    logFine("create cache ：" + file.toString());

                    // Cancellation takes effect only between files; a file already being processed
                    // completes first.
                    if (cancel.isCancelled()) {
                        return;
                    }
                    // Progress is 1-based and reported before parsing; for example, the first of 5
                    // files reports (1, 5).
                    callback.onProgressed(indexedValue.index + 1, size);

                    // The id comes from the entry's directory. A file whose directory maps to no
                    // id is logged and skipped without calling onFailed.
                    LogItemId id = LogItemIdUtil.toLogItemId(file.getParent()).orElse(null);
                    if (id == null) {
                        logWarning("could not create id : " + file.toString());
                        continue;
                    }
                    try {
                        String html = files.readString(file);
                        ReadOnlyLogItem item = logItemParser.toItem(id, html);
                        updateLogItem(item);
                    } catch (SAXException e) {
                        logWarning(e);
                        // Only parse errors reach the callback; I/O and SQL errors leave run
                        // through its throws clause. Any result other than ABORT or RECOVERY, such
                        // as SKIP, moves on to the next file.
                        FailedResult result = callback.onFailed(file, e.getMessage());
                        if (result == FailedResult.ABORT) {
                            break;
                        }
                        if (result == FailedResult.RECOVERY) {
                            // ログエントリの復旧
                            UserLogPaths.LogItemPaths logItemPaths = paths.getLogItemPaths(id);
                            // Recovery rebuilds the entry with LogItemRecovery and renders it back
                            // to HTML together with the attached files currently on disk.
                            ReadOnlyLogItem item = LogItemRecovery.recover(id, userLogPathsFiles);
                            // ログエントリの復旧結果を出力
                            String html = logItemParser.toHtml(
                                    DraftLogItemUtil.create(item),
                                    logItemPaths.getBaseDir(),
                                    UserLogPathsUtil.getAttachedFiles(logItemPaths.getAttachedPaths(), files)
                            );
                            // ログエントリの置換とキャッシュの更新
                            Path old = getOldPath(file);
                            // The unparsable file is kept as index.html.old, replacing any earlier
                            // backup, and then the recovered HTML takes its place and is cached.
                            files.move(file, old, StandardCopyOption.REPLACE_EXISTING);
                            files.writeString(file, html);
                            updateLogItem(item);
                        }
                    }
                }
            }
        } finally {
            logFine("createAllCache : end");
        }
    }
    @Override
    public void cancel() {
        cancel.cancel();
    }

    /**
     * Appends .old to the file name, so index.html becomes index.html.old. An invalid-name error
     * is rethrown unchecked.
     */
    private Path getOldPath(Path org) {
        try {
            return PathUtil.replaceFileName(
                    org,
                    FileName.create(org.getFileName().toString() + ".old")
            );
        } catch (InvalidFileNameException e) {
            throw new RuntimeException(e);
        }
    }

    private static class Cancel implements Cancelable {
        private volatile boolean isCancelled = false;
        @Override
        public void cancel() {
            isCancelled = true;
        }
        boolean isCancelled() {
            return isCancelled;
        }
    }
}
