/*
 * Holds the session that creates a new log item. Each attachment is copied into the draft's temp
 * attachment area as it is added, and removal deletes the files at once, so getAttachedFiles is
 * just the added list. commit first obtains a verified id from the draft's date time, then renames
 * attachments, writes the index file and moves the whole draft directory to the item's directory.
 * cancel deletes the draft directory.
 */
package selnoro.model.store;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import selnoro.common.FileName;
import selnoro.common.LoggerMixin;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.DelayedAttachedFile;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.DuplicateLogItemIdException;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.LogItemIdUtil;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.parser.LogItemParser;

import org.apache.commons.io.FilenameUtils;

class LogItemNewStore implements LogItemStore, LoggerMixin {
    private final LogItemFactory logItemFactory;
    private final UserLogPathsFiles userLogPathsFiles;
    private final LogItemParser parser;
    private final List<DelayedAttachedFile> delayedAttachedFiles = new ArrayList<>();
    private final AttachedFileUtil attachedFileUtil;
    /**
     * A timestamped, UUID-suffixed directory under the draft root's new folder, fixed for the
     * store's life.
     */
    private final UserLogPaths.LogItemPaths draftPaths;

    LogItemNewStore(LogItemFactory logItemFactory, UserLogPathsFiles userLogPathsFiles) {
        this.logItemFactory = Objects.requireNonNull(logItemFactory);
        this.userLogPathsFiles = Objects.requireNonNull(userLogPathsFiles);

        attachedFileUtil = new AttachedFileUtil(userLogPathsFiles);

        var paths = userLogPathsFiles.getPaths();
        parser = LogItemParser.create(paths);

        var draftDir = new DraftDirUtil().resolveForNew(paths.getDraftDir());
        draftPaths = paths.getLogItemPaths(draftDir);
    }

    @Override
    public Type getType() {
        return Type.NEW;
    }

    @Override
    public ReadOnlyLogItem getSourceLogItem() {
        // A new item has no source, so callers must check getType before asking.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPreviewHtml(DraftLogItem draftLogItem, int caretLine) {
        Objects.requireNonNull(draftLogItem);

        return parser.toPreviewHtml(draftLogItem, draftPaths.getBaseDir(), getAttachedFiles(), caretLine);
    }

    @Override
    public ReadOnlyDelayedAttachedFile addAttachedFile(URL url) throws IOException {
        Objects.requireNonNull(url);

        // For example, with 1.png and 2.jpg already added, a URL ending in .gif yields 3.gif; the
        // extension is taken from the URL text.
        var dstFileName = AttachedFileNameCreator.createFileName(
                getAttachedFiles(), FilenameUtils.getExtension(url.toString()));

        var attachedTempPaths = draftPaths.getAttachedTempPaths();
        var copiedFile = attachedFileUtil.copyFile(
                url, attachedTempPaths.getAttachedDir().resolve(dstFileName.getPath()));

        var thumbnailFile = attachedFileUtil
                .createThumbnailFileIfNeeded(copiedFile, attachedTempPaths.getThumbnailsDir().resolve(dstFileName.getPath()))
                .orElse(null);

        var attachedFile = AttachedFile.create(copiedFile, thumbnailFile);
        var delayedAttachedFile = DelayedAttachedFile.create(attachedFile);
        delayedAttachedFiles.add(delayedAttachedFile);

        return delayedAttachedFile;
    }

    @Override
    public void removeAttachedFile(ReadOnlyDelayedAttachedFile file) throws IOException {
        Objects.requireNonNull(file);

        var delayedAttachedFile = DelayedAttachedFileUtil.cast(file);
        // Files not added through this store are ignored rather than rejected.
        if (!delayedAttachedFiles.contains(delayedAttachedFile)) {
            return;
        }

        attachedFileUtil.deleteAttachedFile(delayedAttachedFile.getAttachedFile());
        delayedAttachedFiles.remove(delayedAttachedFile);
    }

    @Override
    public void renameAttachedFile(ReadOnlyDelayedAttachedFile file, FileName renamedFileName) {
        Objects.requireNonNull(file);
        Objects.requireNonNull(renamedFileName);

        // A clash with any added file's name throws before the membership check, so it throws even
        // for a file this store does not hold.
        if (LogItemStoreHelper.isFileNameDuplicated(getAttachedFiles(), renamedFileName)) {
            throw new IllegalArgumentException("file name duplicated : " + renamedFileName.getString());
        }

        var delayedAttachedFile = DelayedAttachedFileUtil.cast(file);
        if (!delayedAttachedFiles.contains(delayedAttachedFile)) {
            return;
        }

        delayedAttachedFile.rename(renamedFileName);
    }

    @Override
    public List<ReadOnlyDelayedAttachedFile> getAttachedFiles() {
        // The cast only widens each element to the read-only type, and toList returns an
        // unmodifiable list.
        return delayedAttachedFiles.stream().map(delayedAttachedFile -> ((ReadOnlyDelayedAttachedFile)delayedAttachedFile)).toList();
    }

    @Override
    public void cancel() throws IOException {
        var target = draftPaths.getBaseDir();
        userLogPathsFiles.getFiles().deleteDirectoryIfExists(target);
    }

    @Override
    public ReadOnlyLogItem commit(DraftLogItem draftLogItem) throws IOException, DuplicateLogItemIdException {
        Objects.requireNonNull(draftLogItem);

        // The id is computed before any file work, so a clash throws without touching the draft
        // directory.
        var item = toLogItem(draftLogItem).orElse(null);
        if (item == null) {
            throw new DuplicateLogItemIdException();
        }

        var files = userLogPathsFiles.getFiles();
        // The list returned by renameWithCommit, not one read back from disk, feeds the index
        // file.
        var renamedFiles = LogItemStoreHelper.renameWithCommit(delayedAttachedFiles, files, draftPaths);
        LogItemStoreHelper.storeIndexFile(draftLogItem, draftPaths, renamedFiles, parser, files);

        var commitDir = userLogPathsFiles.getPaths().getLogItemDir(item.getLogItemHeader().getId());
        // Only the parent is created, because the item directory itself comes into being through
        // the move.
        files.createDirectories(commitDir.getParent());
        files.move(draftPaths.getBaseDir(), commitDir);

        return item;
    }

    UserLogPaths.LogItemPaths getDraftPaths() {
        return draftPaths;
    }

    private Optional<ReadOnlyLogItem> toLogItem(DraftLogItem item) {

        var updateDateTime = item.getDateTime();
        // An empty result here is what commit turns into DuplicateLogItemIdException.
        var id = LogItemIdUtil.createVerifiedLogItemId(userLogPathsFiles, updateDateTime).orElse(null);
        if (id == null) {
            return  Optional.empty();
        }

        var header = logItemFactory.createLogItemHeader(id, updateDateTime, item.getTitle(), item.getCategory(), item.getTags());
        // Unlike the edit store, no trashed time is passed.
        return Optional.of(logItemFactory.createLogItem(header, item.getBody()));
    }
}
