/*
 * Tests several common helpers, each in its own section: the XML setting store, the path check of
 * SecurityFiles, the executor that keeps only the newest task, the file lock shared between
 * processes, fitting a palette image, and the check that a URI list holds only file URIs. Most
 * tests work in a JUnit temporary directory, and SecurityFiles is given that directory or a subdir
 * as its allowed root. The lock test starts a second JVM that runs LockHolder and talks to it only
 * through that process's stdin and stdout.
 */
package selnoro.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonTest {

	@TempDir
	Path base;

	// ------------------------
	// SimpleSettingStore
	// ------------------------

	@Test
	void settingRoundTripsStringAndListKeys() throws IOException {
		SecurityFiles files = SecurityFiles.create(List.of(base));
		SimpleSetting setting = SimpleSetting.create();
		// Leading and trailing spaces and XML special characters must survive the round trip. An
		// empty string and an empty list must also load back as present values, not as missing
		// keys.
		setting.putString("text", " <a & b> ");
		setting.putString("empty", "");
		setting.putStringList("list", List.of("1", "", "x y"));
		setting.putStringList("none", List.of());
		// The parent directory does not exist yet.
		Path file = base.resolve("sub").resolve("setting.xml");

		SimpleSettingStore.store(file, setting, files);
		SimpleSetting loaded = SimpleSettingStore.load(file, files);

		assertEquals(Set.of("text", "empty"), loaded.getStringKeys());
		assertEquals(Set.of("list", "none"), loaded.getStringListKeys());
		assertEquals(Optional.of(" <a & b> "), loaded.getString("text"));
		assertEquals(Optional.of(""), loaded.getString("empty"));
		assertEquals(Optional.of(List.of("1", "", "x y")), loaded.getStringList("list"));
		assertEquals(Optional.of(List.of()), loaded.getStringList("none"));
	}

	@Test
	void missingSettingFileLoadsEmpty() throws IOException {
		// A file that does not exist is not an error: the loaded setting has no keys of either
		// kind.
		SimpleSetting loaded = SimpleSettingStore.load(base.resolve("absent.xml"), SecurityFiles.create(List.of(base)));

		assertTrue(loaded.getStringKeys().isEmpty());
		assertTrue(loaded.getStringListKeys().isEmpty());
	}

	@Test
	void malformedSettingXmlIsIOException() {
		// The unclosed root element has to surface as an IOException, so callers need only one
		// kind of failure.
		assertThrows(IOException.class, () -> SimpleSettingStore.load(new StringReader("<setting>")));
	}

	// ------------------------
	// SecurityFilesImpl
	// ------------------------

	@Test
	void pathOutsideAllowedDirIsRefused() {
		Path dir = base.resolve("allowed");
		SecurityFiles files = SecurityFiles.create(List.of(dir));

		// Each call checks its path before touching the disk. A sibling of the allowed dir, a path
		// that leaves it through "..", and a copy whose target lies outside all throw
		// InvalidPathException. The last assert shows that no "x" dir was created.
		assertThrows(InvalidPathException.class, () -> files.exists(base.resolve("other")));
		assertThrows(InvalidPathException.class, () -> files.createDirectories(dir.resolve("..").resolve("x")));
		assertThrows(InvalidPathException.class, () -> files.copy(dir.resolve("a"), base.resolve("b")));
		assertFalse(base.resolve("x").toFile().exists());
	}

	@Test
	void pathInsideAllowedDirIsUsable() throws IOException {
		Path dir = base.resolve("allowed");
		SecurityFiles files = SecurityFiles.create(List.of(dir));
		Path file = dir.resolve("b.txt");

		files.createDirectories(dir.resolve("a"));
		files.writeString(file, "text");

		// A path that normalizes to a place inside the dir passes the check.
		assertTrue(files.exists(dir.resolve("a").resolve("..").resolve("b.txt")));
		assertEquals("text", files.readString(file));
		// Deleting the allowed dir itself is permitted, and it removes the dir together with its
		// contents.
		files.deleteDirectoryIfExists(dir);
		assertFalse(dir.toFile().exists());
	}

	// ------------------------
	// SingleTaskExecutor
	// ------------------------

	@Test
	void newSubmitCancelsRunningTask() throws Exception {
		SingleTaskExecutor executor = new SingleTaskExecutor();
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		FutureTask<String> first = new FutureTask<>(() -> {
			started.countDown();
			// The wait is capped at five seconds, so the task still ends if release is never
			// counted down.
			release.await(5, TimeUnit.SECONDS);
			return "first";
		});
		FutureTask<String> pending = new FutureTask<>(() -> "pending");
		FutureTask<String> last = new FutureTask<>(() -> "last");
		try {
			executor.submit(first);
			// The executor must already be running first before the next submits; otherwise
			// nothing would be running for them to cancel.
			assertTrue(started.await(5, TimeUnit.SECONDS));
			executor.submit(pending);
			// Submitting pending and then last must cancel every earlier task, whether it is
			// running or only queued.
			executor.submit(last);
			// The release comes only after both submits, so first is still blocked while it is
			// cancelled.
			release.countDown();

			assertTrue(first.isCancelled());
			assertTrue(pending.isCancelled());
			// Only last runs to completion; get allows five seconds for it to run on the
			// executor's thread.
			assertEquals("last", last.get(5, TimeUnit.SECONDS));
		} finally {
			// Shut down in finally, so a failed assert does not leave the executor's thread alive.
			executor.shutdown();
		}
	}

	// ------------------------
	// AutoFileLock
	// ------------------------

	@Test
	void lockHeldByAnotherProcessIsReportedAsLockedByOther() throws Exception {
		Path file = base.resolve("app").resolve("lock");
		// The code-source locations of the three classes are joined with the platform path
		// separator to give the child JVM its class path.
		String classPath = Stream.of(LockHolder.class, AutoFileLock.class, FileUtils.class)
				.map(c -> c.getProtectionDomain().getCodeSource().getLocation().getPath())
				.collect(Collectors.joining(File.pathSeparator));
		// Uses the java binary under java.home, so the child runs on the same runtime. Its stderr
		// is merged into the stream read below.
		Process other = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				classPath, LockHolder.class.getName(), file.toString()).redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(other.getInputStream()));
			// The child prints "false" only once it holds the lock. Reading that line ensures the
			// lock is taken before this process tries.
			assertEquals("false", out.readLine());

			try (AutoFileLock second = AutoFileLock.lock(file, SecurityFiles.create(List.of(base)))) {
				// While the child holds the lock, a lock on the same file here still returns, and
				// it reports the lock as held by another process.
				assertTrue(second.isLockedByOther());
			}
		} finally {
			// Closing the child's stdin ends its System.in.read. The child then releases the lock
			// and exits, and waitFor allows thirty seconds for that.
			other.getOutputStream().close();
			assertTrue(other.waitFor(30, TimeUnit.SECONDS));
		}
		// Once the child has exited, the same file locks as free again.
		try (AutoFileLock next = AutoFileLock.lock(file, SecurityFiles.create(List.of(base)))) {
			assertFalse(next.isLockedByOther());
		}
	}

	/**
	 * The first instance: holds the lock until its stdin closes.
	 */
	public static class LockHolder {
		public static void main(String[] args) throws IOException {
			// args[0] is the lock file, and its parent dir is the only allowed root.
			Path file = Path.of(args[0]);
			try (AutoFileLock lock = AutoFileLock.lock(file, SecurityFiles.create(List.of(file.getParent())))) {
				System.out.println(lock.isLockedByOther());
				System.out.flush();
				// Blocks until stdin gives a byte or is closed, and holds the lock until then.
				System.in.read();
			}
		}
	}

	// ------------------------
	// ImageIOUtil
	// ------------------------

	@Test
	void fitImageOfPaletteImageKeepsItsColours() throws IOException {
		// A two-colour palette, as small PNGs are often saved: red and blue.
		IndexColorModel palette = new IndexColorModel(1, 2, new byte[] { (byte) 255, 0 }, new byte[] { 0, 0 },
				new byte[] { 0, (byte) 255 });
		// A new image's raster is zero-filled, so every pixel is palette index 0, which is red.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_BINARY, palette);
		Path src = base.resolve("src.png");
		Path dst = base.resolve("dst.png");
		ImageIO.write(image, "png", src.toFile());

		// The fitted copy must be 200 pixels wide. Its pixel at (100, 75) must be the palette's
		// red as opaque ARGB.
		assertTrue(ImageIOUtil.writeFitImage(src, dst, new SizeInt(200, 200), SecurityFiles.create(List.of(base))));

		BufferedImage fit = ImageIO.read(dst.toFile());
		assertEquals(200, fit.getWidth());
		assertEquals(0xffff0000, fit.getRGB(100, 75));
	}

	// ------------------------
	// UriUtil
	// ------------------------

	@Test
	void allFileSchemeUriChecksEveryNonCommentLine() {
		// A line starting with "#" is skipped, CRLF line ends are accepted, and percent-encoded
		// characters are valid.
		assertTrue(UriUtil.isAllFileSchemeUri("# comment\r\nfile:///a.png\r\nfile:///b%20c.png\r\n"));
		// A single URI with another scheme makes the whole text fail.
		assertFalse(UriUtil.isAllFileSchemeUri("file:///a.png\r\nhttps://example.com/b.png"));
		// An unencoded space makes the line an invalid URI, so the text fails.
		assertFalse(UriUtil.isAllFileSchemeUri("file:///a b.png"));
	}

}
