/*
 * Holds the two non-null parts built by UserLogContext.create and returns them as they are; close
 * closes only the cache manager and leaves the paths-and-files object untouched.
 */
package selnoro.model.context;

import java.sql.SQLException;
import java.util.Objects;

import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.cache.CacheManager;

class UserLogContextImpl implements UserLogContext {
	private final UserLogPathsFiles pathsFiles;
	private final CacheManager cacheManager;

	UserLogContextImpl(UserLogPathsFiles pathsFiles, CacheManager cacheManager) {
		this.pathsFiles = Objects.requireNonNull(pathsFiles);
		this.cacheManager = Objects.requireNonNull(cacheManager);
	}

	@Override
	public void close() throws SQLException {
		this.cacheManager.close();
	}

	@Override
	public UserLogPathsFiles getPathsFiles() {
		return pathsFiles;
	}

	@Override
	public CacheManager getCacheManager() {
		return cacheManager;
	}
}
