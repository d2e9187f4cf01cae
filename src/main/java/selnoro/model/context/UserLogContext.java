/*
 * Bundles the paths, file access and cache for one user log directory. create derives all of them
 * from that directory, with SecurityFiles built from a list holding only it, and close shuts the
 * cache manager, which is why it may throw SQLException.
 */
package selnoro.model.context;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import selnoro.app.AppThreadSecurityFiles;
import selnoro.common.SecurityFiles;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.cache.CacheManager;

public interface UserLogContext extends AutoCloseable {
	public static UserLogContext create(Path dir) {
		Objects.requireNonNull(dir);

		UserLogPaths paths = UserLogPaths.create(dir);
		SecurityFiles files = AppThreadSecurityFiles.create(SecurityFiles.create(List.of(dir)));
		UserLogPathsFiles pathsFiles = new UserLogPathsFiles(paths, files);
		CacheManager cacheManager = CacheManager.create(pathsFiles);

		return new UserLogContextImpl(pathsFiles, cacheManager);
	}

	@Override
	void close() throws SQLException;

	UserLogPathsFiles getPathsFiles();

	CacheManager getCacheManager();
}
