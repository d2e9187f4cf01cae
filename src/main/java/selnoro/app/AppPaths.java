/*
 * Describes where the application keeps its files under one base directory. create returns an
 * AppPathsImpl that works out every path once from the base directory, and nothing here reads or
 * writes the disk.
 */
package selnoro.app;

import java.nio.file.Path;

/**
 * アプリのパスをもつクラスです。
 * このクラスは、ファイル、ディレクトリを作成もしくは削除しません。
 */
public interface AppPaths {

    /**
     * A null base directory fails in the AppPathsImpl constructor with a NullPointerException.
     */
    public static AppPaths create(Path baseDir) {
        return new AppPathsImpl(baseDir);
    }

    /**
     * アプリのベース・ディレクトリを返します。
     */
    public Path getBaseDir();

    /**
     * ロック・ファイルを返します。
     * このファイルを使って多重起動を防ぎます。
     */
    public Path getLockFile();

    /**
     * ユーザが編集するログが保存されているディレクトリを返します。
     */
    public Path getUserLogDir();

    /**
     * ライセンス・ファイルのパスを返します。
     */
    public Path getLicenseFile();

    /**
     * ログ・ファイルのパスを返します。
     * ロギング・ライブラリにセットするために、ファイル名にパターンが含まれます。
     */
    public Path getLogFile();

    /**
     * アプリの設定ファイルを返します。
     */
    public Path getAppSettingFile();

    /**
     * UIの設定ファイルを返します。
     */
    public Path getUiSettingFile();
}
