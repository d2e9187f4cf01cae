/*
 * Holds static file steps shared by the log item stores. One step writes an item's HTML index file
 * and another reads one back. Another copies pending attachments into an item's attached directory
 * and returns the resulting AttachedFile list, and the last checks whether a computed attachment
 * name is already taken. Every disk write goes through the passed SecurityFiles or the files of
 * UserLogPathsFiles.
 */
package selnoro.model.store;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import selnoro.common.FileName;
import selnoro.common.SecurityFiles;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.DelayedAttachedFile;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.LogItemId;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.parser.LogItemParser;

import org.xml.sax.SAXException;

class LogItemStoreHelper {
    /**
     * Static methods only; instances are never created.
     */
    private LogItemStoreHelper() { }

    static Path storeIndexFile(
            DraftLogItem draftLogItem,
            UserLogPaths.LogItemPaths logItemPaths,
            List<AttachedFile> attachedFiles,
            LogItemParser parser,
            SecurityFiles securityFiles
    ) throws IOException {
        Objects.requireNonNull(draftLogItem);
        Objects.requireNonNull(logItemPaths);
        Objects.requireNonNull(attachedFiles);
        Objects.requireNonNull(parser);
        Objects.requireNonNull(securityFiles);

        Path indexFile = logItemPaths.getIndexFile();
        Path baseDir = indexFile.getParent();
        // The index file's parent directory must exist before writeString. It is also the base
        // directory handed to the parser when rendering the attachments into HTML.
        securityFiles.createDirectories(baseDir);
        String html = parser.toHtml(draftLogItem, baseDir, attachedFiles);
        // The returned path is whatever writeString returns for the index file.
        return securityFiles.writeString(indexFile, html);
    }

    static ReadOnlyLogItem loadIndexFile(
            LogItemId id, LogItemParser parser, UserLogPathsFiles pathsFiles
    ) throws SAXException, IOException {
        Objects.requireNonNull(id);
        Objects.requireNonNull(parser);
        Objects.requireNonNull(pathsFiles);

        UserLogPaths.LogItemPaths logItemPaths = pathsFiles.getPaths().getLogItemPaths(id);
        String html = pathsFiles.getFiles().readString(logItemPaths.getIndexFile());
        // The id comes from the caller, not from the HTML, so the parsed item carries the id it
        // was looked up by.
        return parser.toItem(id, html);
    }

    static List<AttachedFile> renameWithCommit(
            List<DelayedAttachedFile> delayedAttachedFiles,
            SecurityFiles files,
            UserLogPaths.LogItemPaths logItemPaths
    ) throws IOException {
        Objects.requireNonNull(delayedAttachedFiles);
        Objects.requireNonNull(files);
        Objects.requireNonNull(logItemPaths);

        // Entries are added in the same order as the input list, one per delayed file.
        ArrayList<AttachedFile> result = new ArrayList<>();
        UserLogPaths.AttachedPaths attachedPaths = logItemPaths.getAttachedPaths();
        for (DelayedAttachedFile delayedAttachedFile : delayedAttachedFiles) {
            // Called once per file; with an empty input list the attached directory is never
            // created, but the temporary directories are still deleted.
            files.createDirectories(attachedPaths.getAttachedDir());

            // Store attached file.
            FileName dstFileName = DelayedAttachedFileUtil.computeAttachedFileName(delayedAttachedFile);
            Path src = delayedAttachedFile.getAttachedFile().getFile();
            // The destination name is computed from the delayed file, not taken from the source
            // path. REPLACE_EXISTING below means an existing file with that name is overwritten.
            Path dst = attachedPaths.getAttachedDir().resolve(dstFileName.getPath());
            files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);

            // Store thumbnail file if exist.
            Path srcThumbnail = delayedAttachedFile.getAttachedFile().getThumbnailFile().orElse(null);
            if (srcThumbnail != null) {
                files.createDirectories(attachedPaths.getThumbnailsDir());
                // The thumbnail is stored under the same computed name as the attached file, in
                // the thumbnails directory.
                Path dstThumbnail = attachedPaths.getThumbnailsDir().resolve(dstFileName.getPath());
                files.copy(srcThumbnail, dstThumbnail, StandardCopyOption.REPLACE_EXISTING);

                // Create a new attached file.
                result.add(AttachedFile.create(dst, dstThumbnail));
            } else {
                // Create a new attached file.
                result.add(AttachedFile.create(dst));
            }
        }

        // Delete temporary directories.
        UserLogPaths.AttachedPaths attachedTempPaths = logItemPaths.getAttachedTempPaths();
        // This is reached only after every copy succeeds. If a copy throws, files already copied
        // stay in place and the temporary directories are kept.
        files.deleteDirectoryIfExists(attachedTempPaths.getThumbnailsDir());
        files.deleteDirectoryIfExists(attachedTempPaths.getAttachedDir());

        return result;
    }

    /**
     * Returns true when any delayed file's computed attachment name equals fileName, comparing
     * with FileName.equals. An empty list gives false.
     */
    static boolean isFileNameDuplicated(
            List<ReadOnlyDelayedAttachedFile> delayedAttachedFiles, FileName fileName
    ) {
        Objects.requireNonNull(delayedAttachedFiles);
        Objects.requireNonNull(fileName);

        for (ReadOnlyDelayedAttachedFile delayedAttachedFile : delayedAttachedFiles) {
            FileName computedFileName = DelayedAttachedFileUtil.computeAttachedFileName(delayedAttachedFile);
            if (computedFileName.equals(fileName)) {
                return true;
            }
        }
        return false;
    }
}
