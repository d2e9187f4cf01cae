/*
 * Close helper for cleanup paths where a failed close should be logged, not propagated.
 */
package selnoro.common;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

public class CloseableUtil {

	private CloseableUtil() {}

	/**
	 * Closeableをエラーが発生してもクローズし、エラー発生した場合はエラーなく処理を進められるようにするためのメソッド.
	 */
	public static void closeQuietly(Closeable closeable) {
		// Null still throws, so callers must skip absent resources themselves.
		Objects.requireNonNull(closeable);
		try {
			closeable.close();
		} catch (IOException e) {
			Logger.warning(e);
		}
	}

}
