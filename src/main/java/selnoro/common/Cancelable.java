/*
 * One-method contract for asking an ongoing task to stop.
 */
package selnoro.common;

public interface Cancelable {

	public abstract void cancel();

}
