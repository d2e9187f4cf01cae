/*
 * Holds a FOREIGN KEY table constraint as text, built once from the names given.
 * CreateTableSqlBuilder writes it after the columns.
 */
package selnoro.database;

import java.util.Objects;

/**
 * "FOREIGN KEY ( column ) REFERENCES refTable ( refColumn )" table constraint.
 */
public class ForeignKey {
	private final String sql;

	private ForeignKey(String sql) {
		this.sql = sql;
	}

	public static ForeignKey create(String column, String refTable, String refColumn) {
		Objects.requireNonNull(column);
		Objects.requireNonNull(refTable);
		Objects.requireNonNull(refColumn);
		// The names are written as given, without quoting.
		return new ForeignKey("FOREIGN KEY ( " + column + " ) REFERENCES " + refTable + " ( " + refColumn + " )");
	}

	String toSql() {
		return sql;
	}
}
