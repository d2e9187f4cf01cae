/*
 * Mutable box whose public value field callers read and replace directly; null is allowed.
 */
package selnoro.common;

public class Holder <T> {
	public T value;
	public Holder(T value) {
		this.value = value;
	}
}
