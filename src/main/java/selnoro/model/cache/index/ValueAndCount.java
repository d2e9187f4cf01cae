/*
 * Immutable pair of a non-null value and a long count; the count is stored as given, unchecked.
 */
package selnoro.model.cache.index;

import java.util.Objects;

public class ValueAndCount<T> {
	private final T value;
	private final long count;

	public ValueAndCount(T value, long count) {
		this.value = Objects.requireNonNull(value);
		this.count = count;
	}

	public T getValue() {
		return value;
	}

	public long getCount() {
		return count;
	}
}
