/*
 * Pairs a UserLogPaths with the SecurityFiles used to access those paths, so that callers pass
 * both through one holder whose parts are never null.
 */
package selnoro.model.base;

import java.util.Objects;

import selnoro.common.SecurityFiles;

public class UserLogPathsFiles {
    private final UserLogPaths paths;
    private final SecurityFiles files;
    public UserLogPathsFiles(UserLogPaths paths, SecurityFiles files) {
        this.paths = Objects.requireNonNull(paths);
        this.files = Objects.requireNonNull(files);
    }
    public UserLogPaths getPaths() {
        return paths;
    }
    public SecurityFiles getFiles() {
        return files;
    }
}
