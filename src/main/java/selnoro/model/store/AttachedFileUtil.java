/*
 * Does the disk work for attachments. copyFile pulls a URL into a per-instance temp directory and
 * then moves it to its destination. createThumbnailFileIfNeeded writes a scaled copy only for
 * large images, and deleteAttachedFile removes a file together with its thumbnail. The temp
 * directory is a random subfolder of the user's temp dir, chosen once per instance, so different
 * instances do not copy through the same folder.
 */
package selnoro.model.store;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import selnoro.common.ImageIOUtil;
import selnoro.common.SizeInt;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.UserLogPathsFiles;

class AttachedFileUtil {
    private static final int THUMBNAIL_SIZE_MAX = 1280;

    private final UserLogPathsFiles pathsFiles;
    private final Path tempDir;

    AttachedFileUtil(UserLogPathsFiles pathsFiles) {
        this.pathsFiles = Objects.requireNonNull(pathsFiles);
        // The directory is only named here; copyFile creates it the first time it finds it
        // missing.
        this.tempDir = pathsFiles.getPaths().getTempDir().resolve(UUID.randomUUID().toString());
    }

    Path copyFile(URL src, Path dst) throws IOException {
        Objects.requireNonNull(src);
        Objects.requireNonNull(dst);

        var outputDir = dst.getParent();
        if (!pathsFiles.getFiles().exists(outputDir)) {
            pathsFiles.getFiles().createDirectories(outputDir);
        }
        if (!pathsFiles.getFiles().exists(tempDir)) {
            pathsFiles.getFiles().createDirectories(tempDir);
        }

        // Streaming into a temp name first means dst is produced only by the final move, not while
        // the URL stream is still being read.
        var tempFile = tempDir.resolve(UUID.randomUUID().toString());
        try (var is = new BufferedInputStream(src.openStream())) {
            pathsFiles.getFiles().copy(is, tempFile);
        }
        pathsFiles.getFiles().move(tempFile, dst);

        return dst;
    }

    /**
     * Returns empty when src can't be read or written as an image or when neither side exceeds
     * 1280. For example, 1280x720 gets no thumbnail, while 1920x1080 gets a copy fitted into
     * 1280x1280 at dst.
     */
    Optional<Path> createThumbnailFileIfNeeded(Path src, Path dst) throws IOException {
        Objects.requireNonNull(src);
        Objects.requireNonNull(dst);

        var files = pathsFiles.getFiles();
        var size = ImageIOUtil.getImageSize(src, files).orElse(null);
        if (size == null) {
            return Optional.empty();
        }

        if (size.width <= THUMBNAIL_SIZE_MAX && size.height <= THUMBNAIL_SIZE_MAX) {
            return Optional.empty();
        }

        // The thumbnails directory is made before writing, and a false result from writeFitImage
        // is reported as empty rather than as an error.
        files.createDirectories(dst.getParent());
        if (!ImageIOUtil.writeFitImage(src, dst, new SizeInt(THUMBNAIL_SIZE_MAX, THUMBNAIL_SIZE_MAX), files)) {
            return Optional.empty();
        }

        return Optional.of(dst);
    }

    void deleteAttachedFile(AttachedFile attachedFile) throws IOException {
        Objects.requireNonNull(attachedFile);

        var files = pathsFiles.getFiles();
        files.deleteIfExists(attachedFile.getFile());
        // Only images larger than 1280 on a side get a thumbnail, so it may be absent.
        var thumbnailFile = attachedFile.getThumbnailFile().orElse(null);
        if (thumbnailFile != null) {
            files.deleteIfExists(thumbnailFile);
        }
    }
}
