package selnoro.model.parser;

import java.util.Objects;

/**
 * Immutable result of parsing one markup line. The value is the markup's own value (for IMAGE the
 * attached file name), not the whole line.
 */
class MarkupItem {
	private final MarkupType type;
	private final String value;

	/**
	 * 
	 * @param type  This argument will not be null.
	 * @param value This argument will not be null.
	 */
	MarkupItem(MarkupType type, String value) {
		this.type = Objects.requireNonNull(type);
		this.value = Objects.requireNonNull(value);
	}

	MarkupType getType() {
		return type;
	}

	String getValue() {
		return value;
	}
}
