/*
 * Holds a tag name and throws on null, empty or comma-containing names, repeating the factory's
 * check.
 */
package selnoro.model.base;

import java.util.Objects;

class LogItemTagImpl implements LogItemTag {
	private final String name;
	
	
	LogItemTagImpl(String name) {
		Objects.requireNonNull(name);
		if (name.isEmpty() || name.contains(",")) {
			throw new IllegalArgumentException("tag name does not allow [" + name + "]");
		}
		
		this.name = name;
	}
	
	
	@Override
	public String getName() { return name; }
}
