/*
 * Describes where a user's log data lives on disk: fixed directories and files under one base
 * directory, plus per-entry paths derived from a LogItemId or from an entry directory. create is
 * the entry point and builds the implementation in this package. LogItemPaths and AttachedPaths
 * group the paths inside one entry's directory.
 */
package selnoro.model.base;

import java.nio.file.Path;

public interface UserLogPaths {
    static UserLogPaths create(Path baseDir) {
        return new UserLogPathsImpl(baseDir);
    }

    Path getIndexHtmlFileName();
    Path getAttachedDirName();

    Path getBaseDir();
    Path getTempDir();
    Path getDraftDir();
    Path getCssDir();
    Path getHtmlDir();
    Path getCacheDir();

    LogItemPaths getLogItemPaths(LogItemId id);
    LogItemPaths getLogItemPaths(Path logItemDir);
    Path getLogItemDir(LogItemId id);
    Path getThumbnailDir(LogItemId id);
    Path getCoverThumbnailImageFile(LogItemId id);
    Path getIndexCacheFile();
    Path getPrimaryCssFile();
    Path getUserCssFile();

    interface LogItemPaths {
        Path getBaseDir();
        AttachedPaths getAttachedPaths();
        AttachedPaths getAttachedTempPaths();
        Path getIndexFile();
    }
    interface AttachedPaths {
        Path getAttachedDir();
        Path getThumbnailsDir();
    }
}
