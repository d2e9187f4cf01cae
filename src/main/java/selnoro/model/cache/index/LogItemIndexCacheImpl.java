/*
 * Reads and writes a log-item index kept in an SQL database behind one JDBC connection: a meta
 * table with a schema version, a log_items table, a tags table keyed by log_item_id, and a
 * full-text view used for searching. Every operation gives DatabaseCore.executeStatement a list of
 * StatementConsumer objects. Each one pairs SQL text with code that binds parameters, runs the
 * statement and copies rows into a local list, which the method then returns. Row values become
 * model objects through LogItemId, LogItemCategory, LogItemTag and the LogItemFactory, and
 * timestamps are stored as ISO local date-time text. The tables must exist, which
 * createTableIfNotExists ensures, before the queries can find them, and the object cannot be used
 * after close.
 */
package selnoro.model.cache.index;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import selnoro.common.LoggerMixin;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.ReadOnlyLogItemHeader;

/**
 * Package-private, so other packages reach it through the LogItemIndexCache interface; the logFine
 * calls come from LoggerMixin.
 */
class LogItemIndexCacheImpl implements LogItemIndexCache, LoggerMixin {

    /**
     * Single connection shared by every query and update in this class; close() closes it, so the
     * object effectively owns it.
     */
    private final Connection connection;

    /**
     * Used by getLogItemsWithTrashed to build headers and full log items from row values.
     */
    private final LogItemFactory logItemFactory;

    @Override
    public void close() throws SQLException {
        // Once the connection is closed, any later call on this object fails with the driver's
        // error for a closed connection.
        logFine("close");
        connection.close();
    }

    @Override
    public int getVersion() throws SQLException {
        // Rows are gathered into a list declared outside the callback because the anonymous class
        // can only reference effectively final locals; only the list's contents change.
        var result = new ArrayList<Integer>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.MetaTable.SELECT_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var resultSet = statement.executeQuery();
                                while (resultSet.next()) {
                                    var version = resultSet.getInt("version");
                                    result.add(version);
                                }
                            }
                        }
                )
        );

        // With no meta row there is no version to report, so this is treated as an error rather
        // than a default. If several rows come back, only the first one counts.
        if (result.isEmpty()) {
            throw new RuntimeException("meta table is empty");
        }

        return result.get(0);
    }

    @Override
    public Optional<ReadOnlyLogItem> getLogItemWithTrashed(final LogItemId id) throws SQLException {
        // Delegates to the list form with a one-element list; only the first returned item is
        // used, and a missing id gives an empty Optional.
        var logItems = getLogItemsWithTrashed(List.of(id));
        if (logItems.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(logItems.get(0));
    }

    /**
     * Fetches full items, trashed ones included, with a single SELECT whose placeholder count
     * comes from ids.size(). An empty list returns at once without building a query. Ids with no
     * row are simply absent from the result, and the result order follows the SQL rather than the
     * order of ids.
     */
    private List<ReadOnlyLogItem> getLogItemsWithTrashed(final List<LogItemId> ids) throws SQLException {
        Objects.requireNonNull(ids);

        if (ids.isEmpty()) {
            return Collections.emptyList();
        }

        var logItems = new ArrayList<ReadOnlyLogItem>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.buildSelectWhereIdWithTrashedSql(ids.size())) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // The setter is called once per id, matching the ids.size()
                                // placeholders requested from buildSelectWhereIdWithTrashedSql;
                                // for three ids that is three placeholders and three setLong
                                // calls.
                                var setter = new DatabaseCore.StatementSetter(statement);
                                for (var id : ids) {
                                    setter.setLong(id.get());
                                }
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    // ヘッダーを取得する
                                    var id = LogItemId.create(result.getLong("id")).orElseThrow();
                                    // updated_at must be ISO local date-time text (date, 'T',
                                    // time); text in any other form throws DateTimeParseException
                                    // here.
                                    var updatedAt = convertLocalDateTime(result.getString("updated_at"));
                                    var title = result.getString("title");
                                    var category = LogItemCategory.create(result.getString("category")).orElseThrow();
                                    // Tags come from a separate query per row, run on the same
                                    // connection while this result set is still open, so reading n
                                    // items issues n + 1 queries.
                                    var tags = getLogItemTagsWithTrashed(id);
                                    var header = logItemFactory.createLogItemHeader(id, updatedAt, title, category, tags);

                                    // ログアイテムを取得する
                                    var body = result.getString("body");
                                    // A NULL trashed_at marks an item that is not in the trash and
                                    // uses the two-argument createLogItem; otherwise the text is
                                    // parsed and passed as the trash time.
                                    var trashedAt = result.getString("trashed_at");
                                    var logItem = trashedAt == null
                                            ? logItemFactory.createLogItem(header, body)
                                            : logItemFactory.createLogItem(header, body, convertLocalDateTime(trashedAt));

                                    // リストにログアイテムを追加する
                                    logItems.add(logItem);
                                }
                            }
                        }
                )
        );
        return logItems;
    }

    @Override
    public List<LogItemCategory> getAllLogItemCategories() throws SQLException {
        // Order and de-duplication come entirely from SELECT_ALL_CATEGORY_SQL; this method adds
        // neither.
        List<LogItemCategory> categories = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.SELECT_ALL_CATEGORY_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var categoryName = result.getString("category");
                                    categories.add(LogItemCategory.create(categoryName).orElseThrow());
                                }
                            }
                        }
                )
        );
        return categories;
    }

    @Override
    public List<ValueAndCount<LogItemCategory>> getAllLogItemCategoriesAndCounts() throws SQLException {
        // Each row pairs a category with its id_count column, read as a long.
        List<ValueAndCount<LogItemCategory>> categoriesAndCounts = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.SELECT_ALL_CATEGORY_AND_COUNT_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var category = LogItemCategory.create(result.getString("category")).orElseThrow();
                                    var count = result.getLong("id_count");
                                    categoriesAndCounts.add(new ValueAndCount<>(category, count));
                                }
                            }
                        }
                )
        );
        return categoriesAndCounts;
    }

    @Override
    public List<LogItemTag> getAllLogItemTags() throws SQLException {
        // Order and de-duplication come from SELECT_ALL_TAG_SQL; a tag name that LogItemTag.create
        // rejects aborts the read with NoSuchElementException.
        List<LogItemTag> tags = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.TagsTable.SELECT_ALL_TAG_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var tagName = result.getString("tag");
                                    tags.add(LogItemTag.create(tagName).orElseThrow());
                                }
                            }
                        }
                )
        );
        return tags;
    }

    @Override
    public List<ValueAndCount<LogItemTag>> getAllLogItemTagsAndCounts() throws SQLException {
        // Each row pairs a tag with its tag_count column, read as a long.
        List<ValueAndCount<LogItemTag>> tagsAndCounts = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.TagsTable.SELECT_ALL_TAG_AND_COUNT_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var tag = LogItemTag.create(result.getString("tag")).orElseThrow();
                                    var count = result.getLong("tag_count");
                                    tagsAndCounts.add(new ValueAndCount<>(tag, count));
                                }
                            }
                        }
                )
        );
        return tagsAndCounts;
    }

    @Override
    public List<LogItemId> getTrashedLogItemIds() throws SQLException {
        // Returns ids only; callers load the items themselves, for example through
        // getLogItemWithTrashed.
        var ids = new ArrayList<LogItemId>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.SELECT_ID_TRASHED_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var id = result.getLong("id");
                                    ids.add(LogItemId.create(id).orElseThrow());
                                }
                            }
                        }
                )
        );
        return ids;
    }

    @Override
    public List<LogItemId> getLogItemIds(final LogItemCategory logItemCategory) throws SQLException {
        List<LogItemId> ids = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.SELECT_ID_WHERE_CATEGORY_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // The category is bound by name, the same text that updateLogItem
                                // writes to the fourth column, so only items stored under exactly
                                // that name match.
                                statement.setString(1, logItemCategory.getName());
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var id = result.getLong("id");
                                    ids.add(LogItemId.create(id).orElseThrow());
                                }
                            }
                        }
                )
        );
        return ids;
    }

    @Override
    public List<LogItemId> getLogItemIds(final LogItemTag logItemTag) throws SQLException {
        List<LogItemId> ids = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.TagsTable.SELECT_LOG_ITEM_ID_WHERE_TAG_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // Ids come from the tags table's log_item_id column, not from
                                // log_items.id.
                                statement.setString(1, logItemTag.getName());
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var logItemId = result.getLong("log_item_id");
                                    ids.add(LogItemId.create(logItemId).orElseThrow());
                                }
                            }
                        }
                )
        );
        return ids;
    }

    @Override
    public List<LogItemId> getRecentLogItemIds(final long limitCount) throws SQLException {
        List<LogItemId> ids = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.SELECT_ID_LIMIT) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // limitCount is bound unchanged to the single placeholder. No
                                // check is made here for zero or negative values, so the database
                                // decides what those return.
                                statement.setLong(1, limitCount);
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var id = result.getLong("id");
                                    ids.add(LogItemId.create(id).orElseThrow());
                                }
                            }
                        }
                )
        );
        return ids;
    }

    @Override
    public Optional<ReadOnlyLogItemHeader> getLogItemHeaderWithoutTagsWithTrashed(final LogItemId id) throws SQLException {
        Objects.requireNonNull(id);

        // Same single-id pattern as getLogItemWithTrashed: an empty result gives an empty
        // Optional, and otherwise the first header is used.
        var headers = getLogItemHeadersWithoutTagsWithTrashed(List.of(id));
        if (headers.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(headers.get(0));
    }

    /**
     * Same shape as getLogItemsWithTrashed, but it reads only header columns and attaches an empty
     * tag list, so no per-row tag query runs. Trashed items are included, and their headers show
     * nothing about the trash.
     */
    private List<ReadOnlyLogItemHeader> getLogItemHeadersWithoutTagsWithTrashed(final List<LogItemId> ids) throws SQLException {
        Objects.requireNonNull(ids);

        if (ids.isEmpty()) {
            return Collections.emptyList();
        }

        List<ReadOnlyLogItemHeader> headers = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.buildSelectHeaderWhereIdWithTrashedSql(ids.size())) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var setter = new DatabaseCore.StatementSetter(statement);
                                for (var id : ids) {
                                    setter.setLong(id.get());
                                }
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var id = LogItemId.create(result.getLong("id")).orElseThrow();
                                    var updatedDateTime = convertLocalDateTime(result.getString("updated_at"));
                                    var title = result.getString("title");
                                    var category = LogItemCategory.create(result.getString("category")).orElseThrow();
                                    headers.add(
                                            LogItemFactory.create()
                                                    .createLogItemHeader(id, updatedDateTime, title, category, Collections.emptyList())
                                    );
                                }
                            }
                        }
                )
        );
        return headers;
    }

    @Override
    public List<ValueAndCount<String>> getYearMonthAndCounts() throws SQLException {
        // Each ym value is passed through as the string the SQL produces, without parsing,
        // alongside its id_count.
        List<ValueAndCount<String>> yearMonthAndCounts = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.SELECT_YEAR_MONTH_COUNT_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var yearMonth = result.getString("ym");
                                    var count = result.getLong("id_count");
                                    yearMonthAndCounts.add(new ValueAndCount<>(yearMonth, count));
                                }
                            }
                        }
                )
        );
        return yearMonthAndCounts;
    }

    @Override
    public List<LogItemId> getLogItemIdsByYear(final String year) throws SQLException {
        List<LogItemId> ids = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.SELECT_ID_WHERE_YEAR_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // year is bound exactly as given, with no format check; a value
                                // that does not match what SELECT_ID_WHERE_YEAR_SQL compares
                                // against just yields an empty list.
                                statement.setString(1, year);
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var id = result.getLong("id");
                                    ids.add(LogItemId.create(id).orElseThrow());
                                }
                            }
                        }
                )
        );
        return ids;
    }

    @Override
    public List<LogItemId> getLogItemIdsByYearMonth(final String yearMonth) throws SQLException {
        List<LogItemId> ids = new ArrayList<>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.SELECT_ID_WHERE_YEAR_MONTH_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // yearMonth is bound unchecked, like year above.
                                statement.setString(1, yearMonth);
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var id = result.getLong("id");
                                    ids.add(LogItemId.create(id).orElseThrow());
                                }
                            }
                        }
                )
        );
        return ids;
    }

    @Override
    public List<LogItemId> getLogItemIdsBySearchConditionWithTrashed(final SearchCondition searchCondition) throws SQLException {
        Objects.requireNonNull(searchCondition);

        var ids = new ArrayList<LogItemId>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.FullTextsView.buildSelectSql(searchCondition)) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // Only PHRASE conditions bind a parameter, while AND and OR add
                                // none, so buildSelectSql must emit one placeholder per phrase in
                                // the same order. For conditions PHRASE, AND, PHRASE, OR, PHRASE,
                                // three LIKE strings are bound.
                                var setter = new DatabaseCore.StatementSetter(statement);
                                for (var condition : searchCondition.getConditions()) {
                                    if (condition.getType() == SearchCondition.Type.PHRASE) {
                                        setter.setString(
                                                DatabaseConstants.buildLikeParam(condition.getPhrase())
                                        );
                                    }
                                }
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    // Ids are read from the view's log_item_id column; trashed
                                    // items are not filtered out here.
                                    var id = result.getLong("log_item_id");
                                    ids.add(LogItemId.create(id).orElseThrow());
                                }
                            }
                        }
                )
        );
        return ids;
    }

    @Override
    public void updateLogItem(final ReadOnlyLogItem logItem) throws SQLException {
        Objects.requireNonNull(logItem);

        DatabaseCore.executeStatement(
                connection,
                List.of(
                        // ログアイテムの変更を行う
                        new DatabaseCore.StatementConsumer("INSERT OR REPLACE INTO log_items VALUES ( ?, ?, ?, ?, ?, ? )") {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var header = logItem.getLogItemHeader();
                                // An absent trash time is bound as SQL NULL, which
                                // getLogItemsWithTrashed reads back as a non-trashed item.
                                var trashedAt = logItem.getTrashedAt().isEmpty()
                                        ? null
                                        : convertString(logItem.getTrashedAt().get());
                                statement.setLong(1, header.getId().get());
                                // convertString and convertLocalDateTime use the same
                                // ISO_LOCAL_DATE_TIME formatter, so a stored timestamp parses back
                                // to the same LocalDateTime.
                                statement.setString(2, convertString(header.getUpdatedAt()));
                                statement.setString(3, header.getTitle());
                                statement.setString(4, header.getCategory().getName());
                                statement.setString(5, logItem.getBody());
                                statement.setString(6, trashedAt);
                                statement.executeUpdate();
                            }
                        },
                        // タグの変更を行う
                        // 既存のタグをすべて削除する
                        new DatabaseCore.StatementConsumer("DELETE FROM tags WHERE log_item_id = ?") {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // All old tag rows are deleted before the current list is
                                // inserted, so removed tags disappear; if these steps were
                                // swapped, the delete would also wipe the new rows.
                                statement.setLong(1, logItem.getLogItemHeader().getId().get());
                                statement.executeUpdate();
                            }
                        },
                        // 新しいタグを追加する
                        new DatabaseCore.StatementConsumer("INSERT OR IGNORE INTO tags ( log_item_id , tag ) VALUES ( ?, ? )") {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                var header = logItem.getLogItemHeader();
                                // Every tag row is queued into one batch. INSERT OR IGNORE drops a
                                // row that a table constraint rejects instead of failing the
                                // batch.
                                for (var tag : header.getTagList()) {
                                    statement.setLong(1, header.getId().get());
                                    statement.setString(2, tag.getName());
                                    statement.addBatch();
                                }
                                // With an empty tag list nothing is queued, and the item is left
                                // with no tags.
                                statement.executeBatch();
                            }
                        }
                )
        );
    }

    @Override
    public void deleteLogItem(final LogItemId id) throws SQLException {
        Objects.requireNonNull(id);

        DatabaseCore.executeStatement(
                connection,
                List.of(
                        // タグを削除する
                        new DatabaseCore.StatementConsumer("DELETE FROM tags WHERE log_item_id = ?") {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // Tag rows go first, so no tag row is left referring to an id
                                // whose log_items row has already been deleted.
                                statement.setLong(1, id.get());
                                statement.executeUpdate();
                            }
                        },
                        // ログアイテムを削除する
                        new DatabaseCore.StatementConsumer("DELETE FROM log_items WHERE id = ?") {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                statement.setLong(1, id.get());
                                statement.executeUpdate();
                            }
                        }
                )
        );
    }

    /* package */ LogItemIndexCacheImpl(final Connection connection, final LogItemFactory logItemFactory) {
        // A null argument makes construction fail with NullPointerException.
        logFine("constructor");

        this.connection = Objects.requireNonNull(connection);
        this.logItemFactory = Objects.requireNonNull(logItemFactory);
    }

    /* package */ Connection getConnection() {
        // Returns the same connection this object uses; closing it from outside also ends this
        // object's use of it.
        return connection;
    }

    /**
     * The statements run in list order: meta table, meta row, log_items, its updated_at index,
     * tags, then the full-text view. An existing meta row is kept.
     */
    void createTableIfNotExists(final int version) throws SQLException {
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.MetaTable.CREATE_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // The meta table must exist before the INSERT that follows, and
                                // log_items before the index built on it.
                                statement.executeUpdate();
                            }
                        },
                        new DatabaseCore.StatementConsumer("INSERT OR IGNORE INTO meta VALUES ( 1, ? )") {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // The version is written only when no row with id 1 exists yet.
                                // Calling again with a newer version leaves the stored value
                                // unchanged, and getVersion keeps reporting the old one.
                                statement.setInt(1, version);
                                statement.executeUpdate();
                            }
                        },
                        new DatabaseCore.StatementConsumer(DatabaseConstants.LogItemsTable.CREATE_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                statement.executeUpdate();
                            }
                        },
                        new DatabaseCore.StatementConsumer("CREATE INDEX IF NOT EXISTS updated_at_index ON log_items( updated_at )") {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                // IF NOT EXISTS makes repeated calls leave the existing index
                                // alone.
                                statement.executeUpdate();
                            }
                        },
                        new DatabaseCore.StatementConsumer(DatabaseConstants.TagsTable.CREATE_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                statement.executeUpdate();
                            }
                        },
                        new DatabaseCore.StatementConsumer(DatabaseConstants.FullTextsView.CREATE_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                statement.executeUpdate();
                            }
                        }
                )
        );
    }

    private LocalDateTime convertLocalDateTime(final String text) {
        // Parses the text form written by convertString; text without the 'T' separator between
        // date and time throws DateTimeParseException.
        return LocalDateTime.parse(text, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    private String convertString(final LocalDateTime localDateTime) {
        // Produces the text form stored in updated_at and trashed_at; it is the inverse of
        // convertLocalDateTime.
        return localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    /**
     * Runs once for each row read by getLogItemsWithTrashed. It binds the item id to the single
     * placeholder and aborts with NoSuchElementException on a tag name that LogItemTag.create
     * rejects.
     */
    private List<LogItemTag> getLogItemTagsWithTrashed(final LogItemId id) throws SQLException {
        var tags = new ArrayList<LogItemTag>();
        DatabaseCore.executeStatement(
                connection,
                List.of(
                        new DatabaseCore.StatementConsumer(DatabaseConstants.TagsTable.SELECT_TAG_WHERE_LOG_ITEM_ID_WITH_TRASHED_SQL) {
                            @Override
                            void accept(PreparedStatement statement) throws SQLException {
                                statement.setLong(1, id.get());
                                var result = statement.executeQuery();
                                while (result.next()) {
                                    var tagName = result.getString("tag");
                                    tags.add(LogItemTag.create(tagName).orElseThrow());
                                }
                            }
                        }
                )
        );
        return tags;
    }
}
