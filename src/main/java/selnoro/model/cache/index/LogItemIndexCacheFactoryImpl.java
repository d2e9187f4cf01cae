/*
 * Opens a cache and compares the version stored in it with newVersion. If no version can be read,
 * the tables are created; if the versions differ, the file is deleted and reopened, and the tables
 * are then created. AutoCloseHolder owns whichever cache is open, so an exception before release
 * closes it. release passes the cache to ResultImpl, so the cache that is returned stays open.
 */
package selnoro.model.cache.index;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import selnoro.common.LoggerMixin;
import selnoro.common.SecurityFiles;
import selnoro.model.base.LogItemFactory;

class LogItemIndexCacheFactoryImpl implements LogItemIndexCacheFactory, LoggerMixin {
	@Override
	public Result open(Path databaseFile, SecurityFiles securityFiles, int newVersion)
			throws SQLException, IOException {
		
		Objects.requireNonNull(databaseFile);
		Objects.requireNonNull(securityFiles);
		
		logFine("open : start : " + databaseFile.toString() + " : version = " + newVersion);
		
		boolean isCreated = false;
		
		// On success, release sets the holder's value to null, so the holder's close at the end of
		// the block does nothing.
		try (AutoCloseHolder holder = new AutoCloseHolder(open(databaseFile))) {
			// Any SQLException from reading the version counts as a new database, for example when
			// a new file has no meta table yet.
			Optional<Integer> oldVersion = getVersion(holder.get());
			if (oldVersion.isEmpty()) {
				isCreated = true;
			} else {
				if (newVersion != oldVersion.get()) {
					logFine(String.format("newVersion ( %d ) : oldVersion (%d)", newVersion, oldVersion.get()));
					isCreated = true;
					logFine("recreate database file");

					// The connection is closed before the file is deleted, and reset then installs
					// the connection to the newly created file.
					holder.get().close();
					securityFiles.deleteIfExists(databaseFile);
					holder.reset(open(databaseFile));
				}
			}
			
			// A matching version leaves the existing tables and data as they are.
			if (isCreated) {
				holder.get().createTableIfNotExists(newVersion);
			}
			
			return new ResultImpl(holder.release(), isCreated);
		} finally {
			logFine("open : end");
		}
	}
	
	@Override
	public Result openInMemory(int newVersion) throws SQLException {
		logFine("openInMemory : start : version = " + newVersion);

		try (AutoCloseHolder holder = new AutoCloseHolder(openInMemory())) {
			holder.get().createTableIfNotExists(newVersion);
			return new ResultImpl(holder.release(), true);
		} finally {
			logFine("openInMemory : end");
		}
	}
	
	private LogItemIndexCacheImpl open(Path databaseFile) throws SQLException {
		return openUrl("jdbc:sqlite:" + databaseFile.toString());
	}
	
	private LogItemIndexCacheImpl openInMemory() throws SQLException {
		return openUrl("jdbc:sqlite::memory:");
	}
	
	private LogItemIndexCacheImpl openUrl(String url) throws SQLException {
		return new LogItemIndexCacheImpl(DatabaseCore.getConnection(url), LogItemFactory.create());
	}
	
	/**
	 * Only SQLException is turned into empty; any other exception propagates to open.
	 */
	private Optional<Integer> getVersion(LogItemIndexCache cache) {
		try {
			return Optional.of(cache.getVersion());
		} catch (SQLException e) {
			return Optional.empty();
		}
	}
	
	private static class ResultImpl implements Result {
		private final LogItemIndexCache indexCache;
		private final boolean isCreated;
		
		ResultImpl(LogItemIndexCache indexCache, boolean isCreated) {
			this.indexCache = Objects.requireNonNull(indexCache);
			this.isCreated = isCreated;
		}
		
		@Override
		public LogItemIndexCache get() {
			return indexCache;
		}
		
		@Override
		public boolean isCreated() {
			return isCreated;
		}
	}
	
	private static class AutoCloseHolder implements AutoCloseable {
		private LogItemIndexCacheImpl value;
		
		AutoCloseHolder(LogItemIndexCacheImpl value) {
			this.value = Objects.requireNonNull(value);
		}
		
		LogItemIndexCacheImpl get() {
			return value;
		}
		
		/**
		 * Closes the current cache before replacing it. If that close throws, the old value stays
		 * in place.
		 */
		void reset(LogItemIndexCacheImpl value) throws SQLException {
			this.value.close();
			this.value = value;
		}
		
		LogItemIndexCacheImpl release() {
			var temp = this.value;
			this.value = null;
			
			return temp;
		}
		
		@Override
		public void close() throws SQLException {
			if (value != null) {
				value.close();
			}
		}
	}
}
