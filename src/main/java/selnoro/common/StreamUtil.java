package selnoro.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class StreamUtil {

	private StreamUtil() {}

	/**
	 * Returns the first element in stream order that matches. The stream is not closed here. An
	 * UncheckedIOException from the stream, as Files.walk throws it, is unwrapped to IOException.
	 */
	public static <T> Optional<T> findFirst(Stream<T> stream, Predicate<? super T> predicate) throws IOException {
		Objects.requireNonNull(stream);
		Objects.requireNonNull(predicate);
		try {
			return stream.filter(predicate).findFirst();
		} catch (UncheckedIOException e) {
			throw e.getCause();
		}
	}

}
