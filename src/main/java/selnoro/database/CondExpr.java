/*
 * Builds the text of an SQL condition from Terms once, when it is created, and keeps it as an
 * immutable string that builders read through toSql().
 */
package selnoro.database;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A condition for WHERE or JOIN ... ON.
 */
public class CondExpr {
	private final String sql;

	private CondExpr(String sql) {
		this.sql = sql;
	}

	/**
	 * "left = right"
	 */
	public static CondExpr createEqual(Term left, Term right) {
		Objects.requireNonNull(left);
		Objects.requireNonNull(right);
		return new CondExpr(left.toSql() + " = " + right.toSql());
	}

	/**
	 * "term IN ( v1 , v2 , ... )", the values in list order.
	 */
	public static CondExpr createIn(Term term, List<Term> values) {
		Objects.requireNonNull(term);
		Objects.requireNonNull(values);
		// Example: with Term.create("id") and Builders.createParams(2), the result is "id IN ( ? ,
		// ? )", and the two values are bound in that order.
		String params = values.stream().map(Term::toSql).collect(Collectors.joining(" , "));
		return new CondExpr(term.toSql() + " IN ( " + params + " )");
	}

	public static CondExpr createIsNull(Term term) {
		return new CondExpr(Objects.requireNonNull(term).toSql() + " IS NULL");
	}

	public static CondExpr createIsNotNull(Term term) {
		return new CondExpr(Objects.requireNonNull(term).toSql() + " IS NOT NULL");
	}

	String toSql() {
		return sql;
	}
}
