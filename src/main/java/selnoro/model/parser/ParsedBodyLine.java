package selnoro.model.parser;

import java.util.Objects;

/**
 * One parsed body line. The value is the raw line for TEXT and the attached file name for IMAGE.
 */
public class ParsedBodyLine {
	public enum Type {
		TEXT, IMAGE
	}

	private final Type type;
	private final String value;

	/**
	 * 
	 * @param type  This argument will not be null.
	 * @param value This argument will not be null.
	 */
	ParsedBodyLine(Type type, String value) {
		this.type = Objects.requireNonNull(type);
		this.value = Objects.requireNonNull(value);
	}

	public Type getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
