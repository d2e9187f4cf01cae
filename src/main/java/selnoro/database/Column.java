package selnoro.database;

import java.util.Objects;

/**
 * A column definition of CREATE TABLE.
 */
public class Column {
	public enum Type {
		INTEGER,
		TEXT
	}

	private final String sql;

	private Column(String name, Type type, String constraint) {
		Objects.requireNonNull(name);
		Objects.requireNonNull(type);
		this.sql = name + " " + type.name() + constraint;
	}

	/**
	 * "name type PRIMARY KEY". With INTEGER the column is the rowid.
	 */
	public static Column createPrimaryKey(String name, Type type) {
		return new Column(name, type, " PRIMARY KEY");
	}

	/**
	 * "name type NOT NULL"
	 */
	public static Column create(String name, Type type) {
		return new Column(name, type, " NOT NULL");
	}

	/**
	 * "name type", NULL allowed.
	 */
	public static Column createNullable(String name, Type type) {
		return new Column(name, type, "");
	}

	String toSql() {
		return sql;
	}
}
