/*
 * Positive long identifier; create returns empty for zero or negative values.
 */
package selnoro.model.base;

import java.util.Optional;

public interface LogItemId {
	
	static Optional<LogItemId> create(long id) {
		if (id <= 0) {
			return Optional.empty();
		}
		return Optional.of(new LogItemIdImpl(id));
	}
	
	
	long get();
}
