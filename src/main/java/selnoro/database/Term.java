package selnoro.database;

import java.util.Objects;

/**
 * An operand of an SQL expression: a column name or raw expression, a number, a {@code ?}
 * placeholder or {@code *}.
 */
public class Term {
	private final String sql;

	private Term(String sql) {
		this.sql = sql;
	}

	/**
	 * The text is written as given, so it may be a column name, "table.column" or an alias.
	 */
	public static Term create(String expr) {
		return new Term(Objects.requireNonNull(expr));
	}

	/**
	 * The number itself is written into the SQL, not a placeholder.
	 */
	public static Term create(long value) {
		return new Term(Long.toString(value));
	}

	public static Term createParam() {
		return new Term("?");
	}

	public static Term createAsterisk() {
		return new Term("*");
	}

	String toSql() {
		return sql;
	}
}
