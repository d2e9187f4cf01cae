/*
 * Finds where a class was loaded from, as a Path, and returns empty with a fine-level log when
 * there is no code source, no location or no convertible URI.
 */
package selnoro.common;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.Objects;
import java.util.Optional;

public class ClassUtil {

	public static Optional<Path> getClassPath(Class<?> cls) {
		Objects.requireNonNull(cls);
		final CodeSource cs = cls.getProtectionDomain().getCodeSource();
		if (cs == null) {
			Logger.fine("class code source is null");
			return Optional.empty();
		}
		final URL location = cs.getLocation();
		if (location == null) {
			Logger.fine("class location is null");
			return Optional.empty();
		}
		try {
			// PathUtil.of also yields empty for URIs with no usable file-system provider.
			return PathUtil.of(location.toURI());
		} catch (URISyntaxException e) {
			Logger.fine(e);
			return Optional.empty();
		}
	}

}
