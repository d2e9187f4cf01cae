/*
 * Checked exception for rejected file names, optionally carrying the InvalidPathException that
 * caused it.
 */
package selnoro.common;

import java.nio.file.InvalidPathException;
import java.util.Objects;
import java.util.Optional;

public class InvalidFileNameException extends Exception {

	private final InvalidPathException invalidPathException;

	public InvalidFileNameException(String message) {
		super(message);
		this.invalidPathException = null;
	}

	public InvalidFileNameException(InvalidPathException e) {
		// The message is copied from the cause, so a null cause fails at getMessage before the
		// null check is reached.
		super(e.getMessage());
		this.invalidPathException = Objects.requireNonNull(e);
	}

	public Optional<InvalidPathException> getInvalidPathException() {
		return Optional.ofNullable(this.invalidPathException);
	}

}
