/*
 * Replaceable value box that rejects null on creation and on reset, so get never returns null.
 */
package selnoro.common;

import java.util.Objects;

public class ResetHolder <T> {

	private T value;

	public ResetHolder(T value) {
		this.value = Objects.requireNonNull(value);
	}

	public T get() {
		return this.value;
	}

	public void reset(T value) {
		this.value = Objects.requireNonNull(value);
	}

}
