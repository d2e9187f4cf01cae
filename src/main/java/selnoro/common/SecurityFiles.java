/*
 * Offers operations in the style of java.nio.file.Files, each documented to throw
 * InvalidPathException when a path lies outside the directories the instance was created with.
 * Code in this package does its file access through an instance: AutoFileLockImpl opens its lock
 * channel through one, and ImageIOUtil reads and writes images through one. Signatures follow
 * their Files counterparts, plus directory helpers for checking emptiness and deleting
 * directories. Callers that need a parent directory, such as the lock and writeFitImage, call
 * createDirectories first, and that call falls under the same range check.
 */
package selnoro.common;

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
import java.util.List;
import java.util.stream.Stream;

/**
 * FilesやPathの操作がAllowedPathsで許可された範囲にあるかをチェックするクラス.
 */
public interface SecurityFiles {

	/**
	 * @param dirs パスがこのリストの配下ではない場合は例外がスローされる
	 */
	public static SecurityFiles create(List<Path> dirs) {
		// The given directories define the allowed range; per the method docs, a path outside
		// every one of them makes the call throw InvalidPathException.
		return new SecurityFilesImpl(dirs);
	}

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract boolean exists(Path path, LinkOption... options);

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract boolean isDirectoryEmpty(Path dir) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract boolean isReadable(Path path);

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract boolean isDirectory(Path path, LinkOption... options);

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract Path copy(Path source, Path target, CopyOption... options) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract long copy(InputStream in, Path target, CopyOption... options) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract Path move(Path source, Path target, CopyOption... options) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract void delete(Path path) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract boolean deleteIfExists(Path path) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract void deleteDirectory(Path dir) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract void deleteDirectoryIfExists(Path dir) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract Path createDirectories(Path dir, FileAttribute<?>... attrs) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract Path writeString(Path path, CharSequence csq, OpenOption... options) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract InputStream newInputStream(Path path, OpenOption... options) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract OutputStream newOutputStream(Path path, OpenOption... options) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract BufferedReader newBufferedReader(Path path, Charset cs) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract BufferedWriter newBufferedWriter(Path path, Charset cs, OpenOption... options) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract String readString(Path path) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract Stream<Path> walk(Path start, FileVisitOption... options) throws IOException;

	/**
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public abstract FileChannel openChannel(Path file, OpenOption... options) throws IOException;

}
