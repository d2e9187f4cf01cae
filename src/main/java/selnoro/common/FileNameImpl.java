/*
 * Validates at construction that a path is a single name element, then compares and hashes by that
 * path.
 */
package selnoro.common;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Objects;

class FileNameImpl implements FileName {

	private final Path fileName;

	FileNameImpl(Path path) throws InvalidFileNameException {
		Objects.requireNonNull(path);
		this.fileName = check(path);
	}

	FileNameImpl(String fileName) throws InvalidFileNameException {
		Objects.requireNonNull(fileName);
		try {
			// InvalidPathException is wrapped so both constructors report bad input the same way.
			this.fileName = check(Path.of(fileName));
		} catch (InvalidPathException e) {
			throw new InvalidFileNameException(e);
		}
	}

	private Path check(Path path) throws InvalidFileNameException {
		// A path equals its own file name only when it has one element and no root: a.txt passes,
		// but dir/a.txt yields a.txt and a root yields null, so both throw.
		if (path.equals(path.getFileName())) {
			return path;
		}
		throw new InvalidFileNameException("invalid filename : " + path.toString());
	}

	@Override
	public String getString() {
		return fileName.toString();
	}

	@Override
	public Path getPath() {
		return fileName;
	}

	@Override
	public int hashCode() {
		return fileName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final FileNameImpl o = (FileNameImpl)obj;
		return Objects.equals(fileName, o.fileName);
	}

}
