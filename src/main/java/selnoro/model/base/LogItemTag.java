/*
 * Tag name wrapper; create returns empty for an empty name or one containing a comma.
 */
package selnoro.model.base;

import java.util.Optional;

public interface LogItemTag {
	
	static Optional<LogItemTag> create(String name) {
		if (name.isEmpty() || name.contains(",")) {
			return Optional.empty();
		}
		return Optional.of(new LogItemTagImpl(name));
	}
	
	
	String getName();
}
