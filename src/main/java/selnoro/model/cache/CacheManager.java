/*
 * Entry point to the cache layer. create wires the implementation with the default index cache
 * factory. Callers must call initialize before using the index cache or updating or deleting
 * entries, and must call close when done.
 */
package selnoro.model.cache;

import java.io.IOException;
import java.sql.SQLException;

import selnoro.model.base.LogItemId;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.cache.index.LogItemIndexCache;
import selnoro.model.cache.index.LogItemIndexCacheFactory;

public interface CacheManager extends AutoCloseable {
    static CacheManager create(UserLogPathsFiles userLogPathsFiles) {
        return new CacheManagerImpl(userLogPathsFiles, LogItemIndexCacheFactory.create());
    }

    @Override
    void close() throws SQLException;
    InitializeResult initialize() throws SQLException, IOException;
    CreateAllCacheTask createCreateAllCacheTask(CreateAllCacheTask.Callback callback);
    LogItemIndexCache getLogItemIndexCache();
    void updateLogItem(ReadOnlyLogItem logItem) throws SQLException, IOException;
    void deleteLogItem(LogItemId id) throws SQLException, IOException;

    /**
     * Tells whether initialize found an existing index cache file or made a new one.
     */
    enum InitializeResult {
        OPENED,
        CREATED,
    }
}
