/*
 * Helpers built on UserLogPaths: one names a fresh folder under the temp directory, and the other
 * lists attached files, pairing each one with its thumbnail when that thumbnail exists.
 */
package selnoro.model.base;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import selnoro.common.SecurityFiles;

public class UserLogPathsUtil {
    public static Path createNewTempDir(UserLogPaths paths) {
        Objects.requireNonNull(paths);
        // Only builds a path named by a random UUID; nothing is created on disk.
        return paths.getTempDir().resolve(UUID.randomUUID().toString());
    }
    public static List<AttachedFile> getAttachedFiles(UserLogPaths.AttachedPaths paths, SecurityFiles files) throws IOException {
        Objects.requireNonNull(paths);
        Objects.requireNonNull(files);
        List<AttachedFile> result = new ArrayList<>();
        Path dir = paths.getAttachedDir();
        // A missing attached directory yields an empty list rather than an error.
        if (!files.isDirectory(dir)) return result;

        try (DirectoryStream<Path> stream = files.newDirectoryStream(
                dir,
                path -> files.isReadable(path)
                        && !files.isDirectory(path)
        )) {
            for (Path file : stream) {
                // Thumbnails are matched by identical file name, so photo.png pairs with
                // thumbnails/photo.png. If no such file exists, the entry gets a null thumbnail.
                Path thumbnailFile = paths.getThumbnailsDir().resolve(file.getFileName());
                if (files.exists(thumbnailFile)) {
                    result.add(AttachedFile.create(file, thumbnailFile));
                } else {
                    result.add(AttachedFile.create(file, null));
                }
            }
        }
        return result;
    }
}
