/*
 * Entry point for opening the index cache from a database file or in memory. Each call returns a
 * Result that pairs the cache with whether its schema was freshly created.
 */
package selnoro.model.cache.index;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;

import selnoro.common.SecurityFiles;

public interface LogItemIndexCacheFactory {
	static LogItemIndexCacheFactory create() {
		return new LogItemIndexCacheFactoryImpl();
	}
	
	Result open(Path databaseFile, SecurityFiles securityFiles, int newVersion) throws SQLException, IOException;
	Result openInMemory(int newVersion) throws SQLException;
	
	interface Result {
		LogItemIndexCache get();
		
		/**
		 * @return databaseFileベースでDBを開いた時にそのファイルを新規で作った場合はtrueを返す.
		 * 初回起動とバージョンが違うから作り直した場合にtrueになる.
		 * openInMemoryの場合は常にtrue固定.
		 */
		boolean isCreated();
	}
}
