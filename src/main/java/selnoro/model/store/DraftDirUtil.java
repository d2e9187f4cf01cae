/*
 * Builds draft directory paths under a given root: a 'new' or 'edit' subfolder, then a name made
 * of the current UTC time in ISO basic format joined by a hyphen to a random UUID, so repeated
 * calls yield different directories.
 */
package selnoro.model.store;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import selnoro.common.DateTimeUtil;

public class DraftDirUtil {
    static final Path NEW_DIR_NAME = Path.of("new");
    static final Path EDIT_DIR_NAME = Path.of("edit");

    public Path resolveForNew(Path path) {
        Objects.requireNonNull(path);

        return path.resolve(NEW_DIR_NAME).resolve(buildUuid());
    }

    public Path resolveForEdit(Path path) {
        Objects.requireNonNull(path);

        return path.resolve(EDIT_DIR_NAME).resolve(buildUuid());
    }

    private String buildUuid() {
        var iso = DateTimeUtil.formatIsoBasicUtcFormat(Instant.now());
        return iso + "-" + UUID.randomUUID().toString();
    }
}
