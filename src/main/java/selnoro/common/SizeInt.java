/*
 * Immutable pair of int width and height in public final fields.
 */
package selnoro.common;

/**
 * 幅と高さの組. 値の範囲はチェックしない.
 */
public class SizeInt {

	public final int width;
	public final int height;

	public SizeInt(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
