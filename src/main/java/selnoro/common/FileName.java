/*
 * Value type for a bare file name with no directory or root. The create variants throw the checked
 * InvalidFileNameException, while createWithoutCheck rethrows it unchecked for callers that
 * already know the name is valid.
 */
package selnoro.common;

import java.nio.file.Path;

/**
 * ファイル名をあらわす.
 */
public interface FileName {

	public static FileName create(Path path) throws InvalidFileNameException {
		return new FileNameImpl(path);
	}

	/**
	 * Text that Path.of rejects also fails here.
	 */
	public static FileName create(String fileName) throws InvalidFileNameException {
		return new FileNameImpl(fileName);
	}

	/**
	 * ファイル名でない場合は例外をスローする.
	 */
	public static FileName createWithoutCheck(Path path) {
		try {
			return new FileNameImpl(path);
		} catch (InvalidFileNameException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * ファイル名でない場合は例外をスローする.
	 */
	public static FileName createWithoutCheck(String fileName) {
		try {
			return new FileNameImpl(fileName);
		} catch (InvalidFileNameException e) {
			throw new RuntimeException(e);
		}
	}

	public abstract String getString();

	public abstract Path getPath();

}
