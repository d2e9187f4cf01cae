/*
 * Non-blocking lock on a file, opened through SecurityFiles; isLockedByOther reports another
 * holder, and close releases the lock.
 */
package selnoro.common;

import java.io.IOException;
import java.nio.file.Path;

public interface AutoFileLock extends AutoCloseable {

	public static AutoFileLock lock(Path file, SecurityFiles securityFiles) throws IOException {
		return new AutoFileLockImpl(file, securityFiles);
	}

	public abstract void close() throws IOException;

	public abstract boolean isLockedByOther();

}
