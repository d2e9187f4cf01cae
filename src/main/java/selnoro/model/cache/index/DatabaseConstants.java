/*
 * Holds the SQL text for the SQLite index cache: definitions and fixed queries for the meta,
 * log_items and tags tables and the full_texts view, plus helpers for queries that need a runtime
 * placeholder count or a search condition. Most statements are composed once, at class
 * initialisation, through the selnoro.database builders, and a few are raw strings. Queries on
 * log_items and tags start from shared base builders that add a trashed_at-is-null condition and a
 * newest-first order on updated_at. The "WithTrashed" bases leave out that condition. The meta
 * table keeps one row, keyed by ONLY_ID, that carries the schema version text.
 */
package selnoro.model.cache.index;

import java.util.List;

import selnoro.database.Builders;
import selnoro.database.Column;
import selnoro.database.CondExpr;
import selnoro.database.CreateTableSqlBuilder;
import selnoro.database.ForeignKey;
import selnoro.database.Join;
import selnoro.database.Order;
import selnoro.database.SelectSqlBuilder;
import selnoro.database.Term;

class DatabaseConstants {
	static class MetaTable {
		static class Columns {
			static final String ID = "id";
			static final String VERSION = "version";
		}
		
		static final String NAME = "meta";
		
		/**
		 * INSERT_SQL writes the meta row with this id and SELECT_SQL reads it back by the same id,
		 * so both must use this one value; a second plain INSERT would collide on the primary key.
		 */
		static final long ONLY_ID = 1;
		
		static final String CREATE_SQL = CreateTableSqlBuilder.create(NAME)
			.addColumn(Column.createPrimaryKey(Columns.ID, Column.Type.INTEGER))
			.addColumn(Column.create(Columns.VERSION, Column.Type.TEXT))
			.build();
		
		/**
		 * The id is formatted into the text, so the version is the only bound parameter.
		 */
		static final String INSERT_SQL = String.format("INSERT INTO meta VALUES ( %d, ? )", ONLY_ID);
		
		static final String SELECT_SQL = SelectSqlBuilder.create()
			.from(NAME)
			.addColumnName(Columns.VERSION)
			.whereAnd(CondExpr.createEqual(Term.create(Columns.ID), Term.create(ONLY_ID)))
			.build();
	}
	
	static class LogItemsTable {
		static class Columns {
			static final String ID = "id";
			static final String UPDATED_AT = "updated_at";
			static final String TITLE ="title";
			static final String CATEGORY = "category";
			static final String BODY = "body";
			static final String TRASHED_AT = "trashed_at";
		}
		
		static class AsColumns {
			static final String ID_COUNT = "id_count";
			/**
			 * These private constants are still usable from LogItemsTable, because Java lets code
			 * anywhere in one top-level class reach nested private members.
			 */
			private static final String ID_COUNT_AS = "count( " + Columns.ID + " ) AS " + ID_COUNT;

			private static final String UPDATED_AT_MAX = "updated_at_max";
			private static final String UPDATED_AT_MAX_AS = "max ( " + Columns.UPDATED_AT + " ) AS " + UPDATED_AT_MAX;

			private static final String YEAR = "y";
			/**
			 * Characters 1 to 4 of updated_at give the year, and 1 to 7 the year and month, only
			 * if the stored text begins with a four-digit year, a dash and a two-digit month.
			 */
			private static final String YEAR_AS = "substr(updated_at, 1, 4) AS " + YEAR;

			static final String YEAR_MONTH = "ym";
			private static final String YEAR_MONTH_AS = "substr(updated_at, 1, 7) AS " + YEAR_MONTH;
		}
		
		static class FullColumns {
			/**
			 * Table-qualified names let these columns be referenced from the tags join, where both
			 * tables have an id column.
			 */
			static final String ID = getFullColumn(Columns.ID);
			static final String UPDATED_AT = getFullColumn(Columns.UPDATED_AT);
			static final String TRASHED_AT = getFullColumn(Columns.TRASHED_AT);
		}
		
		static class Indexes {
			static final String UPDATED_AT_INDEX = "updated_at_index";
		}
		
		static final String NAME = "log_items";
		
		static final String CREATE_SQL = CreateTableSqlBuilder.create(NAME)
			.addColumn(Column.createPrimaryKey(Columns.ID, Column.Type.INTEGER))
			.addColumn(Column.create(Columns.UPDATED_AT, Column.Type.TEXT))
			.addColumn(Column.create(Columns.TITLE, Column.Type.TEXT))
			.addColumn(Column.create(Columns.CATEGORY, Column.Type.TEXT))
			.addColumn(Column.create(Columns.BODY, Column.Type.TEXT))
			.addColumn(Column.createNullable(Columns.TRASHED_AT, Column.Type.TEXT))
			.build();

		/**
		 * IF NOT EXISTS lets this run again on an existing database without failing.
		 */
		static final String CREATE_INDEX_SQL = "CREATE INDEX IF NOT EXISTS " + Indexes.UPDATED_AT_INDEX
				+ " ON " + NAME + "( " + Columns.UPDATED_AT + " )";
		
		/**
		 * No column list is given, so the six values bind in table order: id, updated_at, title,
		 * category, body, trashed_at. OR REPLACE makes a row with an existing id be overwritten
		 * rather than rejected.
		 */
		static final String INSERT_OR_REPLACE_SQL = "INSERT OR REPLACE INTO " + NAME + " VALUES "
			+ "( ?, ?, ?, ?, ?, ? )";
		
		/**
		 * Builds an IN list with idCount parameters, e.g. idCount 3 gives three placeholders that
		 * the caller binds in order. Only header columns are selected, body is left out, and
		 * trashed rows are included.
		 */
		static String buildSelectHeaderWhereIdWithTrashedSql(int idCount) {
			return getSelectWithTrashed()
					.addColumnNames(List.of(Columns.ID, Columns.UPDATED_AT, Columns.TITLE, Columns.CATEGORY))
					.whereAnd(CondExpr.createIn(Term.create(Columns.ID), Builders.createParams(idCount)))
					.build();
		}
		
		/**
		 * Same IN-list form as above, but it selects every column.
		 */
		static String buildSelectWhereIdWithTrashedSql(int idCount) {
			return getSelectWithTrashed()
					.addColumn(Term.createAsterisk())
					.whereAnd(CondExpr.createIn(Term.create(Columns.ID), Builders.createParams(idCount)))
					.build();
		}
		
		/**
		 * Non-trashed rows are grouped by category, and groups are ordered by the latest
		 * updated_at in each, so recently used categories come first.
		 */
		static final String SELECT_ALL_CATEGORY_SQL = getSelectGroupBy(Columns.CATEGORY)
				.addColumnName(Columns.CATEGORY)
				.build();
		
		static final String SELECT_ALL_CATEGORY_AND_COUNT_SQL = getSelectGroupBy(Columns.CATEGORY)
				.addColumnNames(List.of(Columns.CATEGORY, AsColumns.ID_COUNT_AS))
				.build();
		
		static final String SELECT_ID_WHERE_CATEGORY_SQL = getSelect()
				.addColumnName(Columns.ID)
				.whereAnd(CondExpr.createEqual(Term.create(Columns.CATEGORY), Term.createParam()))
				.build();
		
		/**
		 * The WHERE clause compares against the y alias, which relies on SQLite accepting a
		 * result-column alias there.
		 */
		static final String SELECT_ID_WHERE_YEAR_SQL = getSelect()
				.addColumnNames(List.of(Columns.ID, AsColumns.YEAR_AS))
				.whereAnd(CondExpr.createEqual(Term.create(AsColumns.YEAR), Term.createParam()))
				.build();
		
		/**
		 * This query starts from getSelectNoOrder, so the only ordering is ym descending.
		 * getSelect would put an updated_at order ahead of the grouping order.
		 */
		static final String SELECT_YEAR_MONTH_COUNT_SQL = getSelectNoOrder()
				.addColumnNames(List.of(AsColumns.YEAR_MONTH_AS, AsColumns.ID_COUNT_AS))
				.groupBy(AsColumns.YEAR_MONTH)
				.addOrder(Order.createDesc(AsColumns.YEAR_MONTH))
				.build();
		
		static final String SELECT_ID_WHERE_YEAR_MONTH_SQL = getSelect()
				.addColumnNames(List.of(Columns.ID, AsColumns.YEAR_MONTH_AS))
				.whereAnd(CondExpr.createEqual(Term.create(AsColumns.YEAR_MONTH), Term.createParam()))
				.build();
		
		/**
		 * The row count is a bound parameter, and with the newest-first order this yields the most
		 * recently updated ids.
		 */
		static final String SELECT_ID_LIMIT = getSelect()
				.addColumnName(Columns.ID)
				.limit(Term.createParam())
				.build();
		
		static final String SELECT_ID_TRASHED_SQL = getSelectTrashed()
				.addColumnName(Columns.ID)
				.build();
		 
		static final String DELETE_WHERE_ID = "DELETE FROM " + NAME + " WHERE id = ?";
		
		/**
		 * Has no trashed_at condition, so rows in the trash are included; still newest first.
		 */
		static SelectSqlBuilder getSelectWithTrashed() {
			return SelectSqlBuilder.create()
				.from(NAME)
				.addOrder(Order.createDesc(Columns.UPDATED_AT));
		}
		
		static SelectSqlBuilder getSelect() {
			return getSelectNoOrder()
				.addOrder(Order.createDesc(Columns.UPDATED_AT));
		}
		
		/**
		 * Base for the filtered queries; each caller adds its own order, or none, on top.
		 */
		static SelectSqlBuilder getSelectNoOrder() {
			return SelectSqlBuilder.create()
					.from(NAME)
					.whereAnd(CondExpr.createIsNull(Term.create(Columns.TRASHED_AT)));
		}
			
		/**
		 * Adds the max(updated_at) column so that each group can be ordered by its most recent
		 * item.
		 */
		static SelectSqlBuilder getSelectGroupBy(String columnForGroupBy) {
			return getSelectNoOrder()
					.addColumnName(AsColumns.UPDATED_AT_MAX_AS)
					.groupBy(columnForGroupBy)
					.addOrder(Order.createDesc(AsColumns.UPDATED_AT_MAX));
		}
		
		static SelectSqlBuilder getSelectTrashed() {
			return SelectSqlBuilder.create()
					.from(NAME)
					.whereAnd(CondExpr.createIsNotNull(Term.create(Columns.TRASHED_AT)))
					.addOrder(Order.createDesc(Columns.UPDATED_AT));
		}
		
		private static String getFullColumn(String column) {
			return NAME + "." + column;
		}
	}
	
	/**
	 * Tag queries join tags to log_items on log_item_id = log_items.id, so columns are
	 * table-qualified to keep the two id columns apart.
	 */
	static class TagsTable {
		static class Columns {
			static final String ID = "id";
			static final String LOG_ITEM_ID = "log_item_id";
			static final String TAG = "tag";
		}
		
		static class AsColumns {
			private static final String ID_MAX = "id_max";
			private static final String ID_MAX_AS = "max ( " + FullColumns.ID + " ) AS " + ID_MAX;
			
			private static final String UPDATED_AT_MAX = "updated_at_max";
			private static final String UPDATED_AT_MAX_AS = "max ( " + LogItemsTable.Columns.UPDATED_AT + " ) AS "
					+ UPDATED_AT_MAX;
			
			static final String TAG_COUNT = "tag_count";
			private static final String TAG_COUNT_AS = "count(" + FullColumns.TAG + ") AS " + TAG_COUNT;
		}
		
		static class FullColumns {
			static final String ID = getFullColumn(Columns.ID);
			static final String LOG_ITEM_ID = getFullColumn(Columns.LOG_ITEM_ID);
			static final String TAG = getFullColumn(Columns.TAG);
		}
		
		static final String NAME = "tags";
		
		/**
		 * With foreign keys enforced on the connection, a tag row must point at an existing
		 * log_items id.
		 */
		static final String CREATE_SQL = CreateTableSqlBuilder.create(NAME)
			.addColumn(Column.createPrimaryKey(Columns.ID, Column.Type.INTEGER))
			.addColumn(Column.create(Columns.LOG_ITEM_ID, Column.Type.INTEGER))
			.addColumn(Column.create(Columns.TAG, Column.Type.TEXT))
			.addForeignKey(ForeignKey.create(Columns.LOG_ITEM_ID, LogItemsTable.NAME, LogItemsTable.Columns.ID))
			.build();

		static final String DELETE_WHERE_LOG_ITEM_ID = "DELETE FROM " + NAME
				+ " WHERE " + Columns.LOG_ITEM_ID + " = ?";
		
		/**
		 * id is left out so SQLite assigns the integer primary key itself.
		 */
		static final String INSERT_OR_IGNORE =
				"INSERT OR IGNORE INTO " + NAME + " ( " + Columns.LOG_ITEM_ID + " , " + Columns.TAG + " ) VALUES ( ?, ? )";
		
		/**
		 * Returns the tags of one non-trashed item, ordered by the item's updated_at and then by
		 * tag id ascending.
		 */
		static final String SELECT_TAG_WHERE_LOG_ITEM_ID_SQL = getSelectOrdered()
				.addColumnName(FullColumns.TAG)
				.whereAnd(CondExpr.createEqual(Term.create(FullColumns.LOG_ITEM_ID), Term.createParam()))
				.build();
		
		static final String SELECT_TAG_WHERE_LOG_ITEM_ID_WITH_TRASHED_SQL = getSelectOrderedWithTrashed()
				.addColumnName(FullColumns.TAG)
				.whereAnd(CondExpr.createEqual(Term.create(FullColumns.LOG_ITEM_ID), Term.createParam()))
				.build();
		
		/**
		 * Groups tags across non-trashed items. Groups are ordered by their newest item, and ties
		 * are broken by the largest tag id in each group, ascending.
		 */
		static final String SELECT_ALL_TAG_SQL = getGroupByOrdered(FullColumns.TAG)
				.addColumnName(FullColumns.TAG)
				.build();
		
		static final String SELECT_ALL_TAG_AND_COUNT_SQL = getGroupByOrdered(FullColumns.TAG)
				.addColumnNames(List.of(FullColumns.TAG, AsColumns.TAG_COUNT_AS))
				.build();
		
		/**
		 * Grouping by log_item_id lists an item once even if it has the same tag in more than one
		 * row.
		 */
		static final String SELECT_LOG_ITEM_ID_WHERE_TAG_SQL = getGroupByOrdered(FullColumns.LOG_ITEM_ID)
				.addColumnName(FullColumns.LOG_ITEM_ID)
				.whereAnd(CondExpr.createEqual(Term.create(FullColumns.TAG), Term.createParam()))
				.build();
		
		private static SelectSqlBuilder getSelectOrdered() {
			return addOrder(getSelect());
		}
		
		private static SelectSqlBuilder getSelectOrderedWithTrashed() {
			return addOrder(getSelectWithTrashed());
		}
		
		/**
		 * Adds log_items.updated_at to the select list and orders by it descending, then by
		 * tags.id ascending.
		 */
		private static SelectSqlBuilder addOrder(SelectSqlBuilder builder) {
			return builder
					.addColumnName(LogItemsTable.FullColumns.UPDATED_AT)
					.addOrder(Order.createDesc(LogItemsTable.FullColumns.UPDATED_AT))
					.addOrder(Order.create(FullColumns.ID));
		}
		
		private static SelectSqlBuilder getGroupByOrdered(String columnForGroupBy) {
			return getSelect()
					.addColumnName(AsColumns.ID_MAX_AS)
					.addColumnName(AsColumns.UPDATED_AT_MAX_AS)
					.groupBy(columnForGroupBy)
					.addOrder(Order.createDesc(AsColumns.UPDATED_AT_MAX))
					.addOrder(Order.create(AsColumns.ID_MAX));
		}
		
		/**
		 * Takes the join from getSelectWithTrashed and adds the null check on
		 * log_items.trashed_at.
		 */
		private static SelectSqlBuilder getSelect() {
			return getSelectWithTrashed()
					.whereAnd(CondExpr.createIsNull(Term.create(LogItemsTable.FullColumns.TRASHED_AT)));
		}
		
		private static SelectSqlBuilder getSelectWithTrashed() {
			return SelectSqlBuilder.create()
					.from(NAME)
					.addJoin(Join.create(
							LogItemsTable.NAME,
							CondExpr.createEqual(Term.create(FullColumns.LOG_ITEM_ID), Term.create(LogItemsTable.FullColumns.ID))));
		}
		
		private static String getFullColumn(String column) {
			return NAME + "." + column;
		}
	}
	
	/**
	 * The view gives each log item one full_text value, so a single LIKE can search the date,
	 * title, category, body and tags together.
	 */
	static class FullTextsView {
		static class Columns {
			static final String LOG_ITEM_ID = "log_item_id";
			
			static final String UPDATED_DATETIME = "updated_datetime";
			
			static final String FULL_TEXT = "full_text";
		}
		
		static final String NAME = "full_texts";

		static final String CREATE_SQL;
	
		static {
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE VIEW IF NOT EXISTS ")
				.append(NAME).append(" ( ")
				.append(join(Columns.LOG_ITEM_ID, Columns.UPDATED_DATETIME, Columns.FULL_TEXT))
				.append(" ) AS ");
			
			sb.append("SELECT ")
				.append(LogItemsTable.Columns.ID).append(" , ")
				.append(LogItemsTable.Columns.UPDATED_AT).append(" , ")
				.append(buildFullTextSql())
				.append(" FROM ")
				.append(LogItemsTable.NAME);
			
			CREATE_SQL = sb.toString();
		}
		
		private static String buildDatetimeSql() {
			// Turns '-' into '/' and 'T' into a space, so a value in YYYY-MM-DDThh:mm form appears
			// as YYYY/MM/DD hh:mm in full_text.
			return "replace( replace ( " + LogItemsTable.Columns.UPDATED_AT + ", '-', '/' ), 'T', ' ' ) ";
		}
		
		private static final String LF = "char(10)";
		
		/**
		 * The parts are joined with SQL || and a char(10) newline between them. The tag part comes
		 * last.
		 */
		private static String buildFullTextSql() {
			
			return  buildDatetimeSql() + SEPARATOR
					+ LogItemsTable.Columns.TITLE + SEPARATOR
					+ LogItemsTable.Columns.CATEGORY + SEPARATOR
					+ LogItemsTable.Columns.BODY + SEPARATOR
					+ buildTagSql();
		}
		
		private static final String SEPARATOR = " || " + LF + " || ";
		
		/**
		 * A correlated subquery on the outer log_items.id. Because it is an aggregate, it always
		 * yields exactly one value per item.
		 */
		private static String buildTagSql() {
			StringBuilder sb = new StringBuilder();
			sb.append("( ")
				.append("SELECT ")
				.append(buildTagCaseSql())
				.append(" FROM ")
				.append(TagsTable.NAME)
				.append(" WHERE ")
				.append(TagsTable.Columns.LOG_ITEM_ID)
				.append(" = ")
				.append(LogItemsTable.FullColumns.ID)
				.append(" ) ");
			
			return sb.toString();
		}
		
		/**
		 * group_concat over zero rows gives NULL, and a NULL anywhere in the || chain makes the
		 * whole full_text NULL. Returning '' for untagged items keeps them searchable.
		 */
		private static String buildTagCaseSql() {
			StringBuilder sb = new StringBuilder();
			sb.append("CASE WHEN count( ")
				.append(TagsTable.Columns.ID)
				.append(" ) = 0 THEN '' ELSE group_concat( ")
				.append(TagsTable.Columns.TAG)
				.append(" , ").append(LF).append(" ) END");
			
			return sb.toString();
		}
		
		/**
		 * Appends "full_text LIKE ?" for each PHRASE and the matching keyword for each AND or OR.
		 * For example, PHRASE, AND, PHRASE gives "full_text LIKE ? AND full_text LIKE ?". The
		 * caller binds one parameter per PHRASE, in order. No parentheses are added, so SQL's
		 * AND-before-OR precedence applies. The list must hold at least one phrase, or nothing
		 * follows WHERE. The view has no trashed filter.
		 */
		static String buildSelectSql(SearchCondition searchCondition) {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ")
				.append(Columns.LOG_ITEM_ID)
				.append(" FROM ")
				.append(NAME)
				.append(" WHERE ");
			
			for (SearchCondition.Condition condition : searchCondition.getConditions()) {
				switch (condition.getType()) {
				case PHRASE:
					sb.append(Columns.FULL_TEXT).append(" LIKE ? ");
					break;
				case AND:
					sb.append(" AND ");
					break;
				case OR:
					sb.append(" OR ");
					break;
				}
			}

			sb.append(" ORDER BY ").append(Columns.UPDATED_DATETIME).append(" DESC ");
			
			return sb.toString();
		}
		
		/**
		 * For example, ("a", "b", "c") gives "a , b , c"; the separator goes only between
		 * elements.
		 */
		private static String join(String...elements) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < elements.length; ++i) {
				sb.append(elements[i]);
				if (i + 1 < elements.length) {
					sb.append(" , ");
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * Wraps the words in % and puts % between them. For example, "foo" and "bar" give "%foo%bar%",
	 * which matches text that contains foo and, somewhere later, bar. An empty word list throws
	 * IllegalArgumentException.
	 */
	static String buildLikeParam(Phrase phrase) {
		List<String> words = phrase.getWords();
		if (words.isEmpty()) {
			throw new IllegalArgumentException();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("%");
		for (String word : words) {
			sb.append(word);
			sb.append("%");
		}
		
		return sb.toString();
	}
}
