package selnoro.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * java.util.loggingのロガーを静的メソッドで使うためのクラス.
 */
public final class Logger {

	private Logger() {}

	/**
	 * Until init is called, records go to the global JUL logger.
	 */
	private static volatile java.util.logging.Logger logger = java.util.logging.Logger.getGlobal();

	public static void init(String name, Level level, String version) {
		Objects.requireNonNull(name);
		Objects.requireNonNull(level);
		final java.util.logging.Logger work = java.util.logging.Logger.getLogger(name);
		work.setLevel(level);
		logger = work;
		fine("version = " + version);
	}

	/**
	 * @param logFilePattern FileHandlerのパターン (%u, %g を含む)
	 * @exception InvalidPathException パスが許可された範囲外のときスローされる
	 */
	public static void addFileHandler(Path logFilePattern, SecurityFiles files) throws IOException {
		Objects.requireNonNull(logFilePattern);
		Objects.requireNonNull(files);
		// Creating the parent through SecurityFiles also checks that the log path is allowed.
		files.createDirectories(logFilePattern.getParent());
		// Up to three files of 1 MB each. Without append, the files rotate on every start, so the
		// last runs are kept.
		final FileHandler handler = new FileHandler(logFilePattern.toString(), 1024 * 1024, 3);
		handler.setEncoding(StandardCharsets.UTF_8.name());
		handler.setFormatter(new SimpleFormatter());
		logger.addHandler(handler);
	}

	public static void finer(String msg) {
		logger.finer(msg);
	}

	public static void fine(String msg) {
		logger.fine(msg);
	}

	public static void fine(Throwable thrown) {
		logger.log(Level.FINE, "", thrown);
	}

	public static void fine(String msg, Throwable thrown) {
		logger.log(Level.FINE, msg, thrown);
	}

	public static void warning(String msg) {
		logger.warning(msg);
	}

	public static void warning(Throwable thrown) {
		logger.log(Level.WARNING, "", thrown);
	}

	public static void warning(String msg, Throwable thrown) {
		logger.log(Level.WARNING, msg, thrown);
	}

	public static void severe(String msg) {
		logger.severe(msg);
	}

	public static void severe(Throwable thrown) {
		logger.log(Level.SEVERE, "", thrown);
	}

	public static void severe(String msg, Throwable thrown) {
		logger.log(Level.SEVERE, msg, thrown);
	}

}
