/*
 * Holds the session that edits an existing log item. Source attachments are wrapped as delayed
 * files whose deletes and renames are only flagged until commit, while files added in the session
 * are copied straight into the draft's temp attachment area. getAttachedFiles merges the undeleted
 * source files with the added ones, and that merged list drives naming, duplicate checks and
 * previews. commit builds a complete draft directory and swaps it with the committed item
 * directory through a temp backup, while cancel throws the draft away.
 */
package selnoro.model.store;

import java.io.IOException;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import selnoro.common.FileName;
import selnoro.common.LoggerMixin;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.DelayedAttachedFile;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.base.UserLogPathsUtil;
import selnoro.model.parser.LogItemParser;

import org.apache.commons.io.FilenameUtils;

class LogItemEditStore implements LogItemStore, LoggerMixin {
    private final LogItemFactory logItemFactory;
    private final ReadOnlyLogItem sourceLogItem;
    private final UserLogPathsFiles userLogPathsFiles;
    private final UserLogPaths.LogItemPaths draftPaths;
    private final UserLogPaths.LogItemPaths commitPaths;
    private final LogItemParser parser;

    /**
     * Wrappers of the item's existing attachments; their files stay in the committed directory
     * until commit copies the ones not flagged as deleted.
     */
    private final List<DelayedAttachedFile> sourceAttachedFiles;
    /**
     * Files added in this session, whose files live under the draft's temp attachment dirs.
     */
    private final List<DelayedAttachedFile> draftAttachedFiles = new ArrayList<>();

    private final AttachedFileUtil attachedFileUtil;

    LogItemEditStore(LogItemFactory logItemFactory,
            ReadOnlyLogItem sourceLogItem,
            List<AttachedFile> sourceAttachedFiles,
            UserLogPathsFiles userLogPathsFiles)
    {
        this.logItemFactory = Objects.requireNonNull(logItemFactory);
        this.sourceLogItem = Objects.requireNonNull(sourceLogItem);
        this.sourceAttachedFiles = Objects.requireNonNull(sourceAttachedFiles).stream()
                .map(DelayedAttachedFile::create)
                .collect(Collectors.toList());
        this.userLogPathsFiles = Objects.requireNonNull(userLogPathsFiles);

        attachedFileUtil = new AttachedFileUtil(userLogPathsFiles);

        var paths = userLogPathsFiles.getPaths();
        // Each store gets its own timestamped, UUID-suffixed draft directory under the edit
        // folder.
        var draftDir = new DraftDirUtil().resolveForEdit(paths.getDraftDir());
        draftPaths = paths.getLogItemPaths(draftDir);
        // The commit target is the directory of the source item's id, so commit replaces that item
        // in place.
        commitPaths = paths.getLogItemPaths(sourceLogItem.getLogItemHeader().getId());
        parser = LogItemParser.create(paths);
    }

    @Override
    public Type getType() {
        return Type.EDIT;
    }

    @Override
    public ReadOnlyLogItem getSourceLogItem() {
        return sourceLogItem;
    }

    @Override
    public String getPreviewHtml(DraftLogItem draftLogItem, int caretLine) {
        Objects.requireNonNull(draftLogItem);

        return parser.toPreviewHtml(draftLogItem, draftPaths.getBaseDir(), getAttachedFiles(), caretLine);
    }

    @Override
    public ReadOnlyDelayedAttachedFile addAttachedFile(URL url) throws IOException {
        Objects.requireNonNull(url);

        // Numbering looks at source and added names together; for example, source files 1.png and
        // 2.png make the new file 3 with the URL's extension.
        var dstFileName = AttachedFileNameCreator.createFileName(
                getAttachedFiles(), FilenameUtils.getExtension(url.toString()));

        var attachedTempPaths = draftPaths.getAttachedTempPaths();
        var copiedFile = attachedFileUtil.copyFile(
                url, attachedTempPaths.getAttachedDir().resolve(dstFileName.getPath()));

        var thumbnailFile = attachedFileUtil
                .createThumbnailFileIfNeeded(
                        copiedFile,
                        attachedTempPaths.getThumbnailsDir().resolve(dstFileName.getPath()))
                .orElse(null);

        var attachedFile = AttachedFile.create(copiedFile, thumbnailFile);
        var delayedAttachedFile = DelayedAttachedFile.create(attachedFile);
        draftAttachedFiles.add(delayedAttachedFile);

        return delayedAttachedFile;
    }

    @Override
    public void removeAttachedFile(ReadOnlyDelayedAttachedFile file) throws IOException {
        Objects.requireNonNull(file);

        var delayAttachedFile = DelayedAttachedFileUtil.cast(file);

        // Files added in this session are deleted from disk at once, while source files are only
        // flagged, so a later cancel leaves the committed item as it was.
        if (draftAttachedFiles.contains(delayAttachedFile)) {
            attachedFileUtil.deleteAttachedFile(delayAttachedFile.getAttachedFile());
            draftAttachedFiles.remove(delayAttachedFile);
            return;
        }

        if (sourceAttachedFiles.contains(delayAttachedFile)) {
            delayAttachedFile.delete();
        }
    }

    @Override
    public void renameAttachedFile(ReadOnlyDelayedAttachedFile file, FileName renamedFileName) {
        Objects.requireNonNull(file);
        Objects.requireNonNull(renamedFileName);

        // The duplicate check runs against the merged list before the membership test, so a name
        // clash throws even for a file this store does not hold.
        if (LogItemStoreHelper.isFileNameDuplicated(getAttachedFiles(), renamedFileName)) {
            throw new IllegalArgumentException("file name duplicated : " + renamedFileName.getString());
        }

        var delayAttachedFile = DelayedAttachedFileUtil.cast(file);

        if (draftAttachedFiles.contains(delayAttachedFile) || sourceAttachedFiles.contains(delayAttachedFile)) {
            delayAttachedFile.rename(renamedFileName);
        }
    }

    @Override
    public List<ReadOnlyDelayedAttachedFile> getAttachedFiles() {
        var result = new ArrayList<ReadOnlyDelayedAttachedFile>();
        // Source files come first in their original order, followed by added files in the order
        // they were added.
        result.addAll(sourceAttachedFiles.stream().filter(delayedFile -> !delayedFile.isDeleted()).toList());
        result.addAll(draftAttachedFiles);
        return result;
    }

    @Override
    public void cancel() throws IOException {
        // Only the draft directory is removed; the committed item directory and its source
        // attachments are left as they were.
        userLogPathsFiles.getFiles().deleteDirectoryIfExists(draftPaths.getBaseDir());
    }

    @Override
    public ReadOnlyLogItem commit(DraftLogItem draftLogItem) throws IOException {
        var files = userLogPathsFiles.getFiles();
        var paths = userLogPathsFiles.getPaths();
        var draftAttachedPaths = draftPaths.getAttachedPaths();

        // rename
        LogItemStoreHelper.renameWithCommit(draftAttachedFiles, files, draftPaths);

        // Each source attachment not flagged as deleted is copied into the draft's attached dir
        // under the name DelayedAttachedFileUtil computes for it, replacing any existing file, and
        // its thumbnail goes to the matching name in the thumbnails dir; missing source files are
        // skipped.
        for (var sourceAttachedFile : sourceAttachedFiles) {
            if (sourceAttachedFile.isDeleted()) {
                continue;
            }

            var attachedFile = sourceAttachedFile.getAttachedFile();
            var dstFileName = DelayedAttachedFileUtil.computeAttachedFileName(sourceAttachedFile);
            var src = attachedFile.getFile();
            if (files.exists(src)) {
                var dst = draftAttachedPaths.getAttachedDir().resolve(dstFileName.getPath());
                files.createDirectories(dst.getParent());
                files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
            }

            var thumbnail = attachedFile.getThumbnailFile().orElse(null);
            if (thumbnail != null && files.exists(thumbnail)) {
                var dst = draftAttachedPaths.getThumbnailsDir().resolve(dstFileName.getPath());
                files.createDirectories(dst.getParent());
                files.copy(thumbnail, dst, StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // The attachment list written to the index is read from the draft directory after the
        // renames and copies above.
        var newAttachedFiles = UserLogPathsUtil.getAttachedFiles(draftAttachedPaths, files);

        // store index file
        LogItemStoreHelper.storeIndexFile(draftLogItem, draftPaths, newAttachedFiles, parser, files);

        // backup source
        var tempDir = UserLogPathsUtil.createNewTempDir(paths);
        // The committed directory is first moved aside into a fresh temp dir so the draft can take
        // its path. The backup is deleted only after the draft move returns, so a failed move
        // leaves the old item in the temp dir.
        var src = commitPaths.getBaseDir();
        var dst = tempDir.resolve(src.getFileName());
        files.createDirectories(dst.getParent());
        files.move(src, dst);

        // move draft
        files.move(draftPaths.getBaseDir(), commitPaths.getBaseDir());

        // delete source
        files.deleteDirectoryIfExists(tempDir);

        return toLogItem(draftLogItem);
    }

    UserLogPaths.LogItemPaths getDraftPaths() {
        return draftPaths;
    }

    /**
     * Keeps the source item's id and takes everything else, including the trashed time, from the
     * draft.
     */
    private ReadOnlyLogItem toLogItem(DraftLogItem item) {
        var header = logItemFactory.createLogItemHeader(
                sourceLogItem.getLogItemHeader().getId(),
                item.getDateTime(),
                item.getTitle(),
                item.getCategory(),
                item.getTags());
        return logItemFactory.createLogItem(header, item.getBody(), item.getTrashedAt().orElse(null));
    }
}
