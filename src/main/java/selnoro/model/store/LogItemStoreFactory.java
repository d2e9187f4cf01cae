/*
 * Opens log item stores: an empty store for a new item, or an edit store seeded from an existing
 * item. Editing by id reads and parses the item's index file through LogItemStoreHelper, then
 * continues as editing by item. Editing an item first creates thumbnails for attached files that
 * lack one. It then lists the attached files again, so the store receives the thumbnail paths.
 */
package selnoro.model.store;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import selnoro.model.base.AttachedFile;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.base.UserLogPathsUtil;
import selnoro.model.parser.LogItemParser;

import org.xml.sax.SAXException;

public class LogItemStoreFactory {
    /**
     * A single factory instance is passed to every store this object creates.
     */
    private final LogItemFactory logItemFactory = LogItemFactory.create();
    private final UserLogPathsFiles userLogPathsFiles;
    private final AttachedFileUtil attachedFileUtil;

    public LogItemStoreFactory(UserLogPathsFiles userLogPathsFiles) {
        this.userLogPathsFiles = Objects.requireNonNull(userLogPathsFiles);
        // Built from the same paths and files object as the stores, so thumbnails are written
        // through the same file access.
        this.attachedFileUtil = new AttachedFileUtil(userLogPathsFiles);
    }

    public LogItemStore createLogItemStoreAsNew() {
        return new LogItemNewStore(logItemFactory, userLogPathsFiles);
    }

    /**
     * Throws IOException if the index file cannot be read and SAXException if its HTML cannot be
     * parsed.
     */
    public LogItemStore createLogItemStoreAsEdit(LogItemId id) throws IOException, SAXException {
        Objects.requireNonNull(id);
        UserLogPaths paths = userLogPathsFiles.getPaths();
        LogItemParser parser = LogItemParser.create(paths);
        ReadOnlyLogItem logItem = LogItemStoreHelper.loadIndexFile(id, parser, userLogPathsFiles);
        return createLogItemStoreAsEdit(logItem);
    }

    public LogItemStore createLogItemStoreAsEdit(ReadOnlyLogItem logItem) throws IOException {
        Objects.requireNonNull(logItem);

        UserLogPaths paths = userLogPathsFiles.getPaths();
        UserLogPaths.LogItemPaths logItemPaths = paths.getLogItemPaths(logItem.getLogItemHeader().getId());
        UserLogPaths.AttachedPaths attachedPaths = logItemPaths.getAttachedPaths();
        List<AttachedFile> attachedFiles = UserLogPathsUtil.getAttachedFiles(
                attachedPaths, userLogPathsFiles.getFiles()
        );

        // Create thumbnail file if not exist.
        for (AttachedFile attachedFile : attachedFiles) {
            Path thumbnail = attachedFile.getThumbnailFile().orElse(null);
            // Attached files that already have a thumbnail are left as they are.
            if (thumbnail != null) {
                continue;
            }

            Path src = attachedFile.getFile();
            // The thumbnail keeps the source's file name, e.g. attached photo.png maps to
            // thumbnailsDir/photo.png.
            Path dst = attachedPaths.getThumbnailsDir().resolve(src.getFileName());
            attachedFileUtil.createThumbnailFileIfNeeded(src, dst);
        }
        // The first list was taken before any thumbnails were created, so it must be rebuilt.
        // Otherwise the store would receive entries with no thumbnail path for the files handled
        // above.
        List<AttachedFile> updatedAttachedFiles = UserLogPathsUtil.getAttachedFiles(
                attachedPaths, userLogPathsFiles.getFiles()
        );

        return new LogItemEditStore(logItemFactory, logItem, updatedAttachedFiles, userLogPathsFiles);
    }
}
