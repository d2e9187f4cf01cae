/*
 * Keeps the index cache and the per-entry cover thumbnails in step with the log entries.
 * initialize opens the index cache file and stores it in a field that updateLogItem, deleteLogItem
 * and the rebuild task all use, so initialize must come first, and close releases the field. Each
 * update writes the index entry and regenerates the cover thumbnail from the entry's attached
 * image, and each delete removes both. The rebuild task from createCreateAllCacheTask reuses these
 * same methods.
 */
package selnoro.model.cache;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import selnoro.common.ImageIOUtil;
import selnoro.common.LoggerMixin;
import selnoro.common.SecurityFiles;
import selnoro.common.SizeInt;
import selnoro.common.StreamUtil;
import selnoro.model.base.LogItemId;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.cache.index.LogItemIndexCache;
import selnoro.model.cache.index.LogItemIndexCacheFactory;
import selnoro.model.parser.LogItemParser;

import org.apache.commons.io.FilenameUtils;

class CacheManagerImpl implements CacheManager, LoggerMixin {
    /**
     * Bounding box passed to ImageIOUtil.writeFitImage for cover thumbnails.
     */
    private static final int THUMBNAIL_WIDTH_MAX = 200;
    private static final int THUMBNAIL_HEIGHT_MAX = 200;
    private final UserLogPathsFiles userLogPathsFiles;
    private final LogItemIndexCacheFactory logItemIndexCacheFactory;
    private final LogItemParser logItemParser;

    /**
     * Null until initialize and again after close; the methods that use it assume it is open.
     */
    private LogItemIndexCache logItemIndexCache;

    CacheManagerImpl(UserLogPathsFiles userLogPathsFiles, LogItemIndexCacheFactory logItemIndexCacheFactory) {
        this.userLogPathsFiles = Objects.requireNonNull(userLogPathsFiles);
        this.logItemIndexCacheFactory = Objects.requireNonNull(logItemIndexCacheFactory);
        logItemParser = LogItemParser.create(userLogPathsFiles.getPaths());
    }
    @Override
    public void close() throws SQLException {
        if (logItemIndexCache != null) {
            logItemIndexCache.close();
            logItemIndexCache = null;
        }
    }
    @Override
    public InitializeResult initialize() throws SQLException, IOException {
        return resetLogItemIndexCache();
    }
    @Override
    public CreateAllCacheTask createCreateAllCacheTask(CreateAllCacheTask.Callback callback) {
        return new AbstractCreateAllCacheTask(userLogPathsFiles, logItemParser, callback) {
            @Override
            void deleteLogItemIndexCache() throws IOException, SQLException {
                SecurityFiles files = CacheManagerImpl.this.userLogPathsFiles.getFiles();
                UserLogPaths paths = CacheManagerImpl.this.userLogPathsFiles.getPaths();
                // Closes the open cache before deleting the whole cache directory, which with the
                // layout from UserLogPaths.create also holds the cover thumbnails. It then opens a
                // fresh, empty cache so that later updateLogItem calls have somewhere to write.
                CacheManagerImpl.this.logItemIndexCache.close();
                files.deleteDirectoryIfExists(paths.getCacheDir());
                CacheManagerImpl.this.resetLogItemIndexCache();
            }
            @Override
            void updateLogItem(ReadOnlyLogItem item) throws SQLException, IOException {
                CacheManagerImpl.this.updateLogItem(item);
            }
        };
    }
    @Override
    public LogItemIndexCache getLogItemIndexCache() {
        return logItemIndexCache;
    }
    @Override
    public void updateLogItem(ReadOnlyLogItem logItem) throws SQLException, IOException {
        Objects.requireNonNull(logItem);
        // The index entry is written first; if that throws, the thumbnail is left unchanged.
        logItemIndexCache.updateLogItem(logItem);
        storeThumbnail(logItem);
    }
    @Override
    public void deleteLogItem(LogItemId id) throws SQLException, IOException {
        Objects.requireNonNull(id);
        logItemIndexCache.deleteLogItem(id);
        deleteThumbnail(id);
    }
    private void storeThumbnail(ReadOnlyLogItem logItem) throws IOException {
        LogItemId id = logItem.getLogItemHeader().getId();
        // If the body has no cover reference, or no attached file matches it below, any existing
        // thumbnail is removed so that a stale cover is not kept.
        String baseName = logItemParser.getCoverThumbnailBaseName(logItem.getBody()).orElse(null);
        if (baseName == null) {
            deleteThumbnail(id);
            return;
        }
        UserLogPaths paths = userLogPathsFiles.getPaths();
        SecurityFiles files = userLogPathsFiles.getFiles();
        UserLogPaths.AttachedPaths attachedPaths = paths.getLogItemPaths(id).getAttachedPaths();
        // Matches by base name without extension, among the files directly in the attached
        // directory, not those in subdirectories such as thumbnails.
        Path src = findOriginalFile(files, attachedPaths.getAttachedDir(), baseName).orElse(null);
        if (src == null) {
            deleteThumbnail(id);
            return;
        }
        // The thumbnail is regenerated on every update, whether or not the source image changed.
        Path dst = paths.getCoverThumbnailImageFile(id);
        ImageIOUtil.writeFitImage(
                src,
                dst,
                new SizeInt(THUMBNAIL_WIDTH_MAX, THUMBNAIL_HEIGHT_MAX),
                files
        );
    }
    private void deleteThumbnail(LogItemId id) throws IOException {
        UserLogPaths paths = userLogPathsFiles.getPaths();
        SecurityFiles files = userLogPathsFiles.getFiles();
        Path thumbnailFile = paths.getCoverThumbnailImageFile(id);
        files.deleteIfExists(thumbnailFile);
    }
    /**
     * Creates the cache directory first so the factory can open or create the file there. The
     * factory's result decides between CREATED and OPENED.
     */
    private InitializeResult resetLogItemIndexCache() throws SQLException, IOException {
        Path file = userLogPathsFiles.getPaths().getIndexCacheFile();
        userLogPathsFiles.getFiles().createDirectories(file.getParent());
        LogItemIndexCacheFactory.Result result = logItemIndexCacheFactory.open(
                file,
                userLogPathsFiles.getFiles(),
                1
        );
        logItemIndexCache = result.get();
        return result.isCreated() ? InitializeResult.CREATED : InitializeResult.OPENED;
    }
    private Optional<Path> findOriginalFile(SecurityFiles files, Path dir, String baseName) throws IOException {
        // A missing attached directory means there is no cover. When several files share a base
        // name, such as photo.png and photo.jpg, the first one the walk yields is used.
        if (!files.isDirectory(dir)) return Optional.empty();

        try (Stream<Path> walk = files.walk(dir)) {
            return StreamUtil.findFirst(walk, path -> dir.equals(path.getParent())
                    && baseName.equals(FilenameUtils.getBaseName(path.toString())));
        }
    }
}
