/*
 * Pairs an AppPaths with the SecurityFiles used to reach those paths so callers can pass both as
 * one value, and rejects null for either at construction.
 */
package selnoro.app;

import java.util.Objects;

import selnoro.common.SecurityFiles;

/**
 * アプリのパスをもつクラスです。
 * このクラスは、ファイル、ディレクトリを作成もしくは削除しません。
 */
public class AppPathsFiles {

    private final AppPaths paths;

    private final SecurityFiles files;

    public AppPathsFiles(AppPaths paths, SecurityFiles files) {
        this.paths = Objects.requireNonNull(paths);
        this.files = Objects.requireNonNull(files);
    }

    public AppPaths getPaths() {
        return paths;
    }

    public SecurityFiles getFiles() {
        return files;
    }
}
