/*
 * Holds a category name, throwing on null or on any comma so the factory's check is also enforced
 * here.
 */
package selnoro.model.base;

import java.util.Objects;

class LogItemCategoryImpl implements LogItemCategory {
	private final String name;
	
	
	LogItemCategoryImpl(String name) {
		Objects.requireNonNull(name);
		if (name.contains(",")) {
			throw new IllegalArgumentException("category name does not allow [" + name + "]");
		}
		
		this.name = name;
	}
	
	
	@Override
	public String getName() { return name; }
}
