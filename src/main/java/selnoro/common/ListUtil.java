/*
 * Pairs each element with its zero-based position in iteration order, so [x, y] becomes (0, x),
 * (1, y) in a new ArrayList; null elements pass through.
 */
package selnoro.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListUtil {

	public static class IndexValue <T> {

		public final int index;
		public final T value;

		IndexValue(int index, T value) {
			this.index = index;
			this.value = value;
		}
	}

	public static <T> List<IndexValue<T>> indexed(List<T> list) {
		Objects.requireNonNull(list);
		final ArrayList<IndexValue<T>> result = new ArrayList<>();
		int index = 0;
		for (T value : list) {
			result.add(new IndexValue<T>(index, value));
			index++;
		}
		return result;
	}

}
