package selnoro.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Builds "CREATE TABLE IF NOT EXISTS name ( columns , foreign keys )". Columns keep the order
 * in which they are added, and foreign keys follow them.
 */
public class CreateTableSqlBuilder {
	private final String tableName;
	private final List<Column> columns = new ArrayList<>();
	private final List<ForeignKey> foreignKeys = new ArrayList<>();

	private CreateTableSqlBuilder(String tableName) {
		this.tableName = tableName;
	}

	public static CreateTableSqlBuilder create(String tableName) {
		return new CreateTableSqlBuilder(Objects.requireNonNull(tableName));
	}

	public CreateTableSqlBuilder addColumn(Column column) {
		columns.add(Objects.requireNonNull(column));
		return this;
	}

	public CreateTableSqlBuilder addForeignKey(ForeignKey foreignKey) {
		foreignKeys.add(Objects.requireNonNull(foreignKey));
		return this;
	}

	public String build() {
		List<String> definitions = new ArrayList<>();
		columns.forEach(column -> definitions.add(column.toSql()));
		foreignKeys.forEach(foreignKey -> definitions.add(foreignKey.toSql()));

		return "CREATE TABLE IF NOT EXISTS " + tableName + " ( " + String.join(" , ", definitions) + " )";
	}
}
