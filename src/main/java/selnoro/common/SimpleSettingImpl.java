/*
 * In-memory settings backed by two independent hash maps, so one key can hold both a string and a
 * list.
 */
package selnoro.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

class SimpleSettingImpl implements SimpleSetting {

	private final Map<String, String> stringValueMap;
	private final Map<String, List<String>> listStringValueMap;

	SimpleSettingImpl() {
		this.stringValueMap = new HashMap<>();
		this.listStringValueMap = new HashMap<>();
	}

	@Override
	public void putString(String key, String value) {
		Objects.requireNonNull(key);
		Objects.requireNonNull(value);
		// A repeated key replaces the earlier value.
		this.stringValueMap.put(key, value);
	}

	@Override
	public void putStringList(String key, List<String> values) {
		Objects.requireNonNull(key);
		Objects.requireNonNull(values);
		// The list is stored by reference, so later changes to the caller's list show through in
		// getStringList.
		this.listStringValueMap.put(key, values);
	}

	@Override
	public Optional<String> getString(String key) {
		Objects.requireNonNull(key);
		return Optional.ofNullable(this.stringValueMap.get(key));
	}

	@Override
	public Optional<List<String>> getStringList(String key) {
		Objects.requireNonNull(key);
		return Optional.ofNullable(this.listStringValueMap.get(key));
	}

	@Override
	public Set<String> getStringKeys() {
		// Both key getters return live key-set views: later puts appear in them, and removing a
		// key through a view removes its entry.
		return this.stringValueMap.keySet();
	}

	@Override
	public Set<String> getStringListKeys() {
		return this.listStringValueMap.keySet();
	}

}
