package selnoro.database;

import java.util.Collections;
import java.util.List;

/**
 * Helpers for the SQL builders.
 */
public class Builders {
	private Builders() {
	}

	/**
	 * @return count placeholders ({@code ?}), bound in list order.
	 */
	public static List<Term> createParams(int count) {
		if (count < 0) {
			throw new IllegalArgumentException("count = " + count);
		}
		return Collections.nCopies(count, Term.createParam());
	}
}
