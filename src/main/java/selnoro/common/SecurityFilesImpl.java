/*
 * Checks every path argument against a fixed list of allowed root directories, then hands the call
 * unchanged to java.nio.file.Files, FileChannel or Commons IO FileUtils. The constructor makes the
 * roots absolute and normalized once. check() converts each argument the same way and throws
 * InvalidPathException when no root is a prefix, so a refused path never reaches the file system.
 * Operations with two paths check both. Copying from a stream checks only the target, because the
 * source has no path.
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
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

/**
 * パスを許可されたディレクトリの配下かチェックしてから、Filesに処理を委譲する.
 * Threads are not checked here; that is AppThreadSecurityFiles's job.
 */
class SecurityFilesImpl implements SecurityFiles {

	/**
	 * Absolute and normalized, so a path is compared after the same conversion.
	 */
	private final List<Path> dirs;

	/**
	 * The roots are collected into a new unmodifiable list, so later changes to the caller's list
	 * do not change what is allowed.
	 */
	SecurityFilesImpl(List<Path> dirs) {
		Objects.requireNonNull(dirs);
		this.dirs = dirs.stream()
				.map(dir -> dir.toAbsolutePath().normalize())
				.collect(Collectors.toUnmodifiableList());
	}

	/**
	 * The directory itself counts as inside. Symbolic links are not resolved, so dir/../x is
	 * refused while a link under dir pointing elsewhere is not.
	 */
	private void check(Path path) {
		Objects.requireNonNull(path);
		// toAbsolutePath resolves a relative path against the working directory, and normalize
		// removes "." and ".." by name only. With root /data, /data/logs/../x becomes /data/x and
		// passes, while /data/../etc becomes /etc and is refused.
		final Path target = path.toAbsolutePath().normalize();
		for (Path dir : this.dirs) {
			// Path.startsWith compares whole name elements, so /data2/x is not under root /data.
			if (target.startsWith(dir)) return;
		}
		// InvalidPathException is unchecked, so it passes through methods that declare only
		// IOException.
		throw new InvalidPathException(path.toString(), "not under an allowed directory");
	}

	@Override
	public boolean exists(Path path, LinkOption... options) {
		check(path);
		// The delegate gets the caller's path as given, not the normalized one used for the check.
		return Files.exists(path, options);
	}

	@Override
	public boolean isDirectoryEmpty(Path dir) throws IOException {
		check(dir);
		// The stream is closed by try-with-resources after looking at one entry. A path that is
		// not a directory makes Files.newDirectoryStream throw.
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
			return !stream.iterator().hasNext();
		}
	}

	@Override
	public boolean isReadable(Path path) {
		check(path);
		return Files.isReadable(path);
	}

	@Override
	public boolean isDirectory(Path path, LinkOption... options) {
		check(path);
		return Files.isDirectory(path, options);
	}

	@Override
	public Path copy(Path source, Path target, CopyOption... options) throws IOException {
		check(source);
		// Both ends are checked before anything is copied, so a copy cannot read from or write to
		// a place outside the roots.
		check(target);
		return Files.copy(source, target, options);
	}

	@Override
	public long copy(InputStream in, Path target, CopyOption... options) throws IOException {
		// Only the target can be checked, because the stream source has no path.
		check(target);
		return Files.copy(in, target, options);
	}

	@Override
	public Path move(Path source, Path target, CopyOption... options) throws IOException {
		check(source);
		check(target);
		return Files.move(source, target, options);
	}

	@Override
	public void delete(Path path) throws IOException {
		check(path);
		Files.delete(path);
	}

	@Override
	public boolean deleteIfExists(Path path) throws IOException {
		check(path);
		return Files.deleteIfExists(path);
	}

	@Override
	public void deleteDirectory(Path dir) throws IOException {
		check(dir);
		// FileUtils.deleteDirectory returns quietly for a missing directory, so absence is
		// reported here like Files.delete does.
		if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) {
			throw new NoSuchFileException(dir.toString());
		}
		FileUtils.deleteDirectory(dir.toFile());
	}

	@Override
	public void deleteDirectoryIfExists(Path dir) throws IOException {
		check(dir);
		// Unlike deleteDirectory, no existence test is made, so a missing directory returns
		// quietly.
		FileUtils.deleteDirectory(dir.toFile());
	}

	@Override
	public Path createDirectories(Path dir, FileAttribute<?>... attrs) throws IOException {
		check(dir);
		return Files.createDirectories(dir, attrs);
	}

	@Override
	public Path writeString(Path path, CharSequence csq, OpenOption... options) throws IOException {
		check(path);
		return Files.writeString(path, csq, options);
	}

	@Override
	public InputStream newInputStream(Path path, OpenOption... options) throws IOException {
		check(path);
		return Files.newInputStream(path, options);
	}

	@Override
	public OutputStream newOutputStream(Path path, OpenOption... options) throws IOException {
		check(path);
		return Files.newOutputStream(path, options);
	}

	@Override
	public BufferedReader newBufferedReader(Path path, Charset cs) throws IOException {
		check(path);
		return Files.newBufferedReader(path, cs);
	}

	@Override
	public BufferedWriter newBufferedWriter(Path path, Charset cs, OpenOption... options) throws IOException {
		check(path);
		return Files.newBufferedWriter(path, cs, options);
	}

	@Override
	public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException {
		check(dir);
		return Files.newDirectoryStream(dir, filter);
	}

	@Override
	public String readString(Path path) throws IOException {
		check(path);
		return Files.readString(path);
	}

	@Override
	public Stream<Path> walk(Path start, FileVisitOption... options) throws IOException {
		// Only the start is checked. The walk does not follow links unless FOLLOW_LINKS is given.
		check(start);
		return Files.walk(start, options);
	}

	@Override
	public FileChannel openChannel(Path file, OpenOption... options) throws IOException {
		check(file);
		// The caller owns the returned channel and must close it.
		return FileChannel.open(file, options);
	}

}
