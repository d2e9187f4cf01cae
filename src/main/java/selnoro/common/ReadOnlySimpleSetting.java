/*
 * Read-only view over two separate key spaces: single string values and string-list values.
 */
package selnoro.common;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface ReadOnlySimpleSetting {

	public Optional<String> getString(String key);

	public Optional<List<String>> getStringList(String key);

	public Set<String> getStringKeys();

	public Set<String> getStringListKeys();

}
