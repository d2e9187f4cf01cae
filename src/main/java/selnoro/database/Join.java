/*
 * Holds one INNER JOIN clause as text, built once from a table name and a CondExpr.
 * SelectSqlBuilder writes it after FROM.
 */
package selnoro.database;

import java.util.Objects;

/**
 * "INNER JOIN table ON condition"
 */
public class Join {
	private final String sql;

	private Join(String sql) {
		this.sql = sql;
	}

	public static Join create(String table, CondExpr on) {
		Objects.requireNonNull(table);
		Objects.requireNonNull(on);
		return new Join("INNER JOIN " + table + " ON " + on.toSql());
	}

	String toSql() {
		return sql;
	}
}
