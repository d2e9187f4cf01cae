/*
 * Adds writes to the read-only settings view; create returns a new, empty in-memory instance.
 */
package selnoro.common;

import java.util.List;

public interface SimpleSetting extends ReadOnlySimpleSetting {

	public static SimpleSetting create() {
		return new SimpleSettingImpl();
	}

	public void putString(String key, String value);

	public void putStringList(String key, List<String> values);

}
