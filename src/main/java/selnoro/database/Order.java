/*
 * Holds one ORDER BY term as text: the column followed by ASC or DESC. SelectSqlBuilder joins
 * several terms with commas, in the order they were added.
 */
package selnoro.database;

import java.util.Objects;

/**
 * One term of ORDER BY.
 */
public class Order {
	private final String sql;

	private Order(String sql) {
		this.sql = sql;
	}

	/**
	 * Ascending.
	 */
	public static Order create(String column) {
		return new Order(Objects.requireNonNull(column) + " ASC");
	}

	/**
	 * Descending.
	 */
	public static Order createDesc(String column) {
		return new Order(Objects.requireNonNull(column) + " DESC");
	}

	String toSql() {
		return sql;
	}
}
