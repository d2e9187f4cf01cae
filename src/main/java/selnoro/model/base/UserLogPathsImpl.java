/*
 * Builds every path of the user log layout from the base directory given to the constructor. The
 * fixed paths are computed once, and the per-entry paths are computed on each call. Entry
 * directories sit under html and cover thumbnails sit under cache/thumbnail; both are nested in a
 * year-month folder and then in a folder named from the entry's timestamp. Per-entry results are
 * LogItemPathsImpl objects, each holding two AttachedPathsImpl objects. Everything here is plain
 * Path arithmetic, and no file-system access happens.
 */
package selnoro.model.base;

import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import selnoro.common.DateTimeUtil;

class UserLogPathsImpl implements UserLogPaths {
    private static final Path HTML_DIR_NAME = Path.of("html");
    private final static Path ATTACHED_DIR_NAME = Path.of("attached");
    private final static Path ATTACHED_THUMBNAILS_DIR_NAME = Path.of("thumbnails");
    private final static Path ATTACHED_TEMP_DIR_NAME = Path.of("attached-temp");
    private final static Path ATTACHED_THUMBNAILS_TEMP_DIR_NAME = Path.of("thumbnails-temp");
    private static final Path CSS_DIR_NAME = Path.of("css");
    private static final Path TEMP_DIR_NAME = Path.of("temp");
    private static final Path DRAFT_DIR_NAME = Path.of("draft");
    private static final Path CACHE_DIR_NAME = Path.of("cache");
    private static final Path THUMBNAIL_DIR_NAME = Path.of("thumbnail");

    private static final Path INDEX_HTML_FILE_NAME = Path.of("index.html");
    private static final Path INDEX_CACHE_FILE_NAME = Path.of("index_cache.db");
    private static final Path PRIMARY_CSS_FILE_NAME = Path.of("primary.css");
    private static final Path USER_CSS_FILE_NAME = Path.of("user.css");
    private static final Path COVER_THUMBNAIL_FILE_NAME = Path.of("cover.tmb");
    /**
     * First nesting level of the entry and thumbnail folders: a four-digit year followed by a
     * two-digit month.
     */
    private static final DateTimeFormatter YEAR_MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyyMM");

    private final Path baseDir;
    private final Path cssDir;
    private final Path htmlDir;
    private final Path tempDir;
    private final Path draftDir;
    private final Path cacheDir;
    private final Path thumbnailDir;
    private final Path indexCacheFile;
    private final Path primaryCssFile;
    private final Path userCssFile;

    /**
     * Only baseDir is null-checked, because every other field is derived from it. This gives
     * base/css, base/html, base/temp, base/draft and base/cache, with the thumbnail folder, the
     * index cache file and both CSS files nested one level deeper.
     */
    UserLogPathsImpl(Path baseDir) {
        this.baseDir = Objects.requireNonNull(baseDir);
        cssDir = baseDir.resolve(CSS_DIR_NAME);
        htmlDir = baseDir.resolve(HTML_DIR_NAME);
        tempDir = baseDir.resolve(TEMP_DIR_NAME);
        draftDir = baseDir.resolve(DRAFT_DIR_NAME);
        cacheDir = baseDir.resolve(CACHE_DIR_NAME);
        thumbnailDir = cacheDir.resolve(THUMBNAIL_DIR_NAME);
        indexCacheFile = cacheDir.resolve(INDEX_CACHE_FILE_NAME);
        primaryCssFile = cssDir.resolve(PRIMARY_CSS_FILE_NAME);
        userCssFile = cssDir.resolve(USER_CSS_FILE_NAME);
    }

    /**
     * Returns the bare file name, not a full path, so callers can compare it against
     * path.getFileName() when scanning for entries.
     */
    @Override
    public Path getIndexHtmlFileName() {
        return INDEX_HTML_FILE_NAME;
    }
    @Override
    public Path getAttachedDirName() { return ATTACHED_DIR_NAME; }
    @Override
    public Path getBaseDir() {
        return baseDir;
    }
    @Override
    public Path getTempDir() {
        return tempDir;
    }
    @Override
    public Path getDraftDir() {
        return draftDir;
    }
    @Override
    public Path getCssDir() {
        return cssDir;
    }
    @Override
    public Path getHtmlDir() {
        return htmlDir;
    }
    @Override
    public Path getCacheDir() {
        return cacheDir;
    }
    @Override
    public LogItemPaths getLogItemPaths(LogItemId id) {
        return createLogItemPaths(getLogItemDir(id));
    }
    @Override
    public LogItemPaths getLogItemPaths(Path logItemDir) {
        Objects.requireNonNull(logItemDir);
        return createLogItemPaths(logItemDir);
    }
    @Override
    public Path getLogItemDir(LogItemId id) {
        // Resolves to html/<year-month>/<timestamp>, so entries from the same month share one
        // parent folder.
        return resolveLogItemDateTime(htmlDir, id);
    }
    @Override
    public Path getThumbnailDir(LogItemId id) {
        // Uses the same two-level nesting as getLogItemDir but under cache/thumbnail, so an
        // entry's thumbnail folder mirrors its html folder.
        return resolveLogItemDateTime(thumbnailDir, id);
    }
    @Override
    public Path getCoverThumbnailImageFile(LogItemId id) {
        Objects.requireNonNull(id);
        return getThumbnailDir(id).resolve(COVER_THUMBNAIL_FILE_NAME);
    }
    @Override
    public Path getIndexCacheFile() {
        return indexCacheFile;
    }
    @Override
    public Path getPrimaryCssFile() {
        return primaryCssFile;
    }
    @Override
    public Path getUserCssFile() {
        return userCssFile;
    }

    private LogItemPaths createLogItemPaths(Path logItemBaseDir) {
        return new LogItemPathsImpl(logItemBaseDir);
    }
    /**
     * Converts the id to a date-time. The first folder is formatted with yyyyMM in that
     * date-time's own zone, and the second folder uses DateTimeUtil's basic UTC format, giving
     * <path>/<yyyyMM>/<timestamp>.
     */
    private Path resolveLogItemDateTime(Path path, LogItemId id) {
        ZonedDateTime zonedDateTime = LogItemIdUtil.toZonedDateTime(id);
        Path yearMonthPath = path.resolve(zonedDateTime.format(YEAR_MONTH_FORMATTER));
        return yearMonthPath.resolve(DateTimeUtil.formatIsoBasicUtc(zonedDateTime));
    }

    /**
     * Holds the index file and the two attachment path sets for one entry directory, all computed
     * once in the constructor.
     */
    private static class LogItemPathsImpl implements LogItemPaths {
        private final Path logItemBaseDir;
        private final AttachedPaths attachedPaths;
        private final AttachedPaths attachedTempPaths;
        private final Path indexFile;
        private LogItemPathsImpl(Path logItemBaseDir) {
            this.logItemBaseDir = Objects.requireNonNull(logItemBaseDir);
            this.indexFile = logItemBaseDir.resolve(INDEX_HTML_FILE_NAME);
            Path attachedDir = logItemBaseDir.resolve(ATTACHED_DIR_NAME);
            this.attachedPaths = new AttachedPathsImpl(
                    attachedDir,
                    attachedDir.resolve(ATTACHED_THUMBNAILS_DIR_NAME)
            );
            // The temp set uses different names (attached-temp and thumbnails-temp), so it sits
            // beside the committed attached/thumbnails pair in the same entry directory without
            // sharing folders.
            Path attachedTempDir = logItemBaseDir.resolve(ATTACHED_TEMP_DIR_NAME);
            this.attachedTempPaths = new AttachedPathsImpl(
                    attachedTempDir,
                    attachedTempDir.resolve(ATTACHED_THUMBNAILS_TEMP_DIR_NAME)
            );
        }
        @Override
        public Path getBaseDir() {
            return logItemBaseDir;
        }
        @Override
        public Path getIndexFile() {
            return indexFile;
        }
        @Override
        public AttachedPaths getAttachedPaths() {
            return attachedPaths;
        }
        @Override
        public AttachedPaths getAttachedTempPaths() {
            return attachedTempPaths;
        }
    }

    /**
     * An attachment directory paired with its thumbnails directory; neither may be null.
     */
    private static class AttachedPathsImpl implements AttachedPaths {
        private final Path attachedDir;
        private final Path thumbnailsDir;
        AttachedPathsImpl(Path attachedDir, Path thumbnailsDir) {
            this.attachedDir = Objects.requireNonNull(attachedDir);
            this.thumbnailsDir = Objects.requireNonNull(thumbnailsDir);
        }
        @Override
        public Path getAttachedDir() {
            return attachedDir;
        }
        @Override
        public Path getThumbnailsDir() {
            return thumbnailsDir;
        }
    }
}
