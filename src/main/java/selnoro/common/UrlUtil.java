/*
 * Converts a file path to a URL, and reads the whole content of a URL as UTF-8 text.
 */
package selnoro.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;

public class UrlUtil {

	private UrlUtil() {}

	/**
	 * MalformedURLException is rethrown as UncheckedIOException, so callers need no try block.
	 */
	public static URL toUrl(Path path) {
		Objects.requireNonNull(path);
		try {
			// toUri always gives an absolute URI, so a relative path becomes a file URL resolved
			// against the working directory.
			return path.toUri().toURL();
		} catch (MalformedURLException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * URLの内容をUTF-8の文字列として全て読み込む.
	 */
	public static String readString(URL url) throws IOException {
		Objects.requireNonNull(url);
		try (InputStream in = url.openStream()) {
			// The whole content is held in memory. Bytes that are not valid UTF-8 become
			// replacement characters instead of causing an error.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
