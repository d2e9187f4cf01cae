package selnoro.common;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Objects;

class AutoFileLockImpl implements AutoFileLock {

	private final FileChannel fileChannel;
	private final FileLock fileLock;

	AutoFileLockImpl(Path file, SecurityFiles securityFiles) throws IOException {
		Objects.requireNonNull(file);
		Objects.requireNonNull(securityFiles);
		// Parent directories are created first so that opening with CREATE works for a new path.
		securityFiles.createDirectories(file.getParent());
		this.fileChannel = securityFiles.openChannel(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		// tryLock returns null instead of waiting when another process holds the lock. The channel
		// stays open, so close must still be called. If tryLock throws, the channel is closed here.
		try {
			this.fileLock = this.fileChannel.tryLock();
		} catch (IOException | RuntimeException e) {
			this.fileChannel.close();
			throw e;
		}
	}

	@Override
	public void close() throws IOException {
		// The lock is released before its channel is closed.
		if (this.fileLock != null) this.fileLock.close();
		this.fileChannel.close();
	}

	@Override
	public boolean isLockedByOther() {
		return this.fileLock == null;
	}

}
