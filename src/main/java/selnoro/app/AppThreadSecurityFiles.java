/*
 * Wraps another SecurityFiles so that each file operation first asks AppThread whether the caller
 * is an application thread and throws AppThreadException if so. Otherwise it forwards the call and
 * its arguments unchanged to the wrapped instance. AppThread.init must have run before any method
 * here is called. Because the check comes before delegation, a rejected call does no file access
 * at all. Streams, readers, channels and directory streams are returned as the wrapped object
 * gives them, so later reads or writes on them do not pass through this class's check.
 */
package selnoro.app;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitOption;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Objects;
import java.util.stream.Stream;

import selnoro.common.SecurityFiles;

/*
本クラスは、SecurityFilesのメソッドが呼び出された時に、
アプリが使うスレッドが呼び出し元である場合に例外を送出します。
アプリで並行処理を使いたい場合、
本クラスのメソッドを呼び出すスレッドを別にします。
 */

public class AppThreadSecurityFiles implements SecurityFiles {

    /**
     * The wrapped instance that does the actual work; it is fixed at construction and never null.
     */
    private final SecurityFiles securityFiles;

    /**
     * Private, so instances come only from create, which returns the interface type.
     */
    private AppThreadSecurityFiles(SecurityFiles securityFiles) {
        this.securityFiles = Objects.requireNonNull(securityFiles);
    }

    /**
     * Throws NullPointerException for a null argument. Wrapping an AppThreadSecurityFiles again
     * just repeats the thread check.
     */
    public static SecurityFiles create(SecurityFiles securityFiles) {
        return new AppThreadSecurityFiles(securityFiles);
    }

    @Override
    public boolean exists(Path path, LinkOption... options) {
        // Even a query such as exists throws on an app thread instead of returning false, because
        // the check always runs first.
        AppThread.throwIfAppThread();

        return securityFiles.exists(path, options);
    }

    @Override
    public boolean isDirectoryEmpty(Path dir) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.isDirectoryEmpty(dir);
    }

    @Override
    public boolean isReadable(Path path) {
        AppThread.throwIfAppThread();

        return securityFiles.isReadable(path);
    }

    @Override
    public boolean isDirectory(Path path, LinkOption... options) {
        AppThread.throwIfAppThread();

        return securityFiles.isDirectory(path, options);
    }

    @Override
    public Path copy(Path source, Path target, CopyOption... options) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.copy(source, target, options);
    }

    @Override
    public long copy(InputStream in, Path target, CopyOption... options) throws IOException {
        // When the check throws, nothing has been read from in, and the caller still holds it
        // open.
        AppThread.throwIfAppThread();

        return securityFiles.copy(in, target, options);
    }

    @Override
    public Path move(Path source, Path target, CopyOption... options) throws IOException {
        // A rejected move leaves the source in place, because nothing was forwarded.
        AppThread.throwIfAppThread();

        return securityFiles.move(source, target, options);
    }

    @Override
    public void delete(Path path) throws IOException {
        AppThread.throwIfAppThread();

        securityFiles.delete(path);
    }

    @Override
    public boolean deleteIfExists(Path path) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.deleteIfExists(path);
    }

    @Override
    public void deleteDirectory(Path dir) throws IOException {
        // The thread is checked once at entry; whatever recursion the wrapped implementation does
        // runs without further checks here.
        AppThread.throwIfAppThread();

        securityFiles.deleteDirectory(dir);
    }

    @Override
    public void deleteDirectoryIfExists(Path dir) throws IOException {
        AppThread.throwIfAppThread();

        securityFiles.deleteDirectoryIfExists(dir);
    }

    @Override
    public Path createDirectories(Path dir, FileAttribute<?>... attrs) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.createDirectories(dir, attrs);
    }

    @Override
    public Path writeString(Path path, CharSequence csq, OpenOption... options) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.writeString(path, csq, options);
    }

    @Override
    public InputStream newInputStream(Path path, OpenOption... options) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.newInputStream(path, options);
    }

    @Override
    public OutputStream newOutputStream(Path path, OpenOption... options) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.newOutputStream(path, options);
    }

    @Override
    public BufferedReader newBufferedReader(Path path, Charset cs) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.newBufferedReader(path, cs);
    }

    @Override
    public BufferedWriter newBufferedWriter(Path path, Charset cs, OpenOption... options) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.newBufferedWriter(path, cs, options);
    }

    @Override
    public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter)
            throws IOException {
        // The check runs before the wrapped instance receives the filter, so a rejected call never
        // invokes it.
        AppThread.throwIfAppThread();

        return securityFiles.newDirectoryStream(dir, filter);
    }

    @Override
    public String readString(Path path) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.readString(path);
    }

    @Override
    public Stream<Path> walk(Path start, FileVisitOption... options) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.walk(start, options);
    }

    @Override
    public FileChannel openChannel(Path file, OpenOption... options) throws IOException {
        AppThread.throwIfAppThread();

        return securityFiles.openChannel(file, options);
    }

}
