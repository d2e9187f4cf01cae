package selnoro.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Builds a SELECT statement. The methods may be called in any order; build() always writes
 * the clauses in SQL order: columns, FROM, JOIN, WHERE (conditions joined by AND), GROUP BY,
 * ORDER BY, LIMIT. Columns, joins, conditions and orders keep the order in which they are
 * added.
 */
public class SelectSqlBuilder {
	private final List<String> columns = new ArrayList<>();
	private String table;
	private final List<Join> joins = new ArrayList<>();
	private final List<CondExpr> conditions = new ArrayList<>();
	private String groupBy;
	private final List<Order> orders = new ArrayList<>();
	private Term limit;

	private SelectSqlBuilder() {
	}

	public static SelectSqlBuilder create() {
		return new SelectSqlBuilder();
	}

	public SelectSqlBuilder from(String table) {
		this.table = Objects.requireNonNull(table);
		return this;
	}

	/**
	 * The text is written as given, e.g. "table.column" or "expr AS alias".
	 */
	public SelectSqlBuilder addColumnName(String column) {
		columns.add(Objects.requireNonNull(column));
		return this;
	}

	public SelectSqlBuilder addColumnNames(List<String> columns) {
		Objects.requireNonNull(columns).forEach(this::addColumnName);
		return this;
	}

	public SelectSqlBuilder addColumn(Term term) {
		return addColumnName(Objects.requireNonNull(term).toSql());
	}

	public SelectSqlBuilder addJoin(Join join) {
		joins.add(Objects.requireNonNull(join));
		return this;
	}

	public SelectSqlBuilder whereAnd(CondExpr condition) {
		conditions.add(Objects.requireNonNull(condition));
		return this;
	}

	/**
	 * A later call replaces the earlier column.
	 */
	public SelectSqlBuilder groupBy(String column) {
		this.groupBy = Objects.requireNonNull(column);
		return this;
	}

	public SelectSqlBuilder addOrder(Order order) {
		orders.add(Objects.requireNonNull(order));
		return this;
	}

	public SelectSqlBuilder limit(Term limit) {
		this.limit = Objects.requireNonNull(limit);
		return this;
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append(String.join(" , ", columns));
		if (table != null) {
			sb.append(" FROM ").append(table);
		}
		for (Join join : joins) {
			sb.append(" ").append(join.toSql());
		}
		if (!conditions.isEmpty()) {
			sb.append(" WHERE ")
				.append(conditions.stream().map(CondExpr::toSql).collect(Collectors.joining(" AND ")));
		}
		if (groupBy != null) {
			sb.append(" GROUP BY ").append(groupBy);
		}
		if (!orders.isEmpty()) {
			sb.append(" ORDER BY ")
				.append(orders.stream().map(Order::toSql).collect(Collectors.joining(" , ")));
		}
		if (limit != null) {
			sb.append(" LIMIT ").append(limit.toSql());
		}
		return sb.toString();
	}
}
