/*
 * Path helpers that turn parse and conversion failures into empty results logged at fine level,
 * build slash-joined URIs and swap a path's last element.
 */
package selnoro.common;

import java.net.URI;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

public class PathUtil {

	/**
	 * InvalidPathException を変換するメソッド.
	 */
	public static Optional<Path> of(String first, String... more) {
		try {
			return Optional.of(Path.of(first, more));
		} catch (InvalidPathException e) {
			Logger.fine(e);
			return Optional.empty();
		}
	}

	public static Optional<Path> of(URI uri) {
		try {
			// Path.of throws IllegalArgumentException for URIs it can't map, and
			// FileSystemNotFoundException when the provider's file system isn't open.
			return Optional.of(Path.of(uri));
		} catch (IllegalArgumentException | FileSystemNotFoundException e) {
			Logger.fine(e);
			return Optional.empty();
		}
	}

	/**
	 * Pathの各要素を"/"で連結した相対URIを生成する. 絶対パスの場合はそのままURIに変換する.
	 */
	public static URI toRelativeUri(Path path) {
		Objects.requireNonNull(path);
		if (path.isAbsolute()) {
			return path.toUri();
		}
		final ArrayList<String> names = new ArrayList<>();
		path.iterator().forEachRemaining(p -> names.add(p.getFileName().toString()));
		// Names are joined without percent-encoding, so a space makes URI.create throw.
		return URI.create(String.join("/", names));
	}

	public static Path replaceFileName(Path path, FileName name) {
		Objects.requireNonNull(path);
		Objects.requireNonNull(name);
		// dir/a.txt with b.txt gives dir/b.txt, while a single-name path has no parent and throws.
		Path parent = path.getParent();
		if (parent == null) {
			throw new IllegalArgumentException(path.toString());
		}
		return parent.resolve(name.getPath());
	}

}
