/*
 * Declares the query and update operations of the log item index cache, every one of which can
 * fail with SQLException. Reads return ids, categories, tags or counts. Two methods change stored
 * items: updateLogItem and deleteLogItem.
 */
package selnoro.model.cache.index;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.ReadOnlyLogItemHeader;

public interface LogItemIndexCache extends AutoCloseable {
	/**
	 * Narrows AutoCloseable's throws clause, so try-with-resources callers only need to handle
	 * SQLException.
	 */
	@Override
	void close() throws SQLException;
	
	/**
	 * @return meta.versionを返す. データベースファイルが不正な場合は例外を投げる.
	 * @throws SQLException
	 */
	int getVersion() throws SQLException;
	
	Optional<ReadOnlyLogItem> getLogItemWithTrashed(LogItemId id) throws SQLException;
	
	Optional<ReadOnlyLogItemHeader> getLogItemHeaderWithoutTagsWithTrashed(LogItemId id) throws SQLException;

	List<LogItemCategory> getAllLogItemCategories() throws SQLException;
	List<ValueAndCount<LogItemCategory>> getAllLogItemCategoriesAndCounts() throws SQLException;

	List<LogItemTag> getAllLogItemTags() throws SQLException;
	List<ValueAndCount<LogItemTag>> getAllLogItemTagsAndCounts() throws SQLException;
	
	List<LogItemId> getTrashedLogItemIds() throws SQLException;
	
	List<LogItemId> getLogItemIds(LogItemCategory category) throws SQLException;
	List<LogItemId> getLogItemIds(LogItemTag tag) throws SQLException;
	List<LogItemId> getRecentLogItemIds(long limit) throws SQLException;
	
	List<ValueAndCount<String>> getYearMonthAndCounts() throws SQLException;
	List<LogItemId> getLogItemIdsByYear(String year) throws SQLException;
	List<LogItemId> getLogItemIdsByYearMonth(String yearMonth) throws SQLException;
	
	/**
	 * The search covers trashed items as well, as the method name states.
	 */
	List<LogItemId> getLogItemIdsBySearchConditionWithTrashed(SearchCondition condition) throws SQLException;
	
	void updateLogItem(ReadOnlyLogItem logItem) throws SQLException;
	void deleteLogItem(LogItemId id) throws SQLException;
}
