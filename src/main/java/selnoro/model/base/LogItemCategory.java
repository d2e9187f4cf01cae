/*
 * Category name wrapper; create rejects names containing a comma, while an empty name is allowed
 * and backs EMPTY.
 */
package selnoro.model.base;

import java.util.Optional;

public interface LogItemCategory {
	
	//
	// field
	//
	LogItemCategory EMPTY = LogItemCategory.create("").orElseThrow();
	
	
	static Optional<LogItemCategory> create(String name) {
		if (name.contains(",")) {
			return Optional.empty();
		}
		return Optional.of(new LogItemCategoryImpl(name));
	}
	
	
	String getName();
}
