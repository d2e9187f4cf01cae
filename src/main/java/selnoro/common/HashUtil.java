/*
 * Renders an int as base-36 text over letters then digits, most significant first, so 0 gives a
 * and 36 gives ba. Negatives map above Integer.MAX_VALUE (-1 becomes 2147483648), which keeps them
 * apart from positives.
 */
package selnoro.common;

public class HashUtil {

	private HashUtil() {}

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz1234567890";

	public static String encode(int value) {
		// 負の値は正の値に変換
		long work = (value >= 0) ? value : (Integer.MAX_VALUE + Math.abs((long)value));
		if (work < 0) throw new RuntimeException("logic error");
		final StringBuilder sb = new StringBuilder();
		final int len = CHARS.length();
		do {
			int index = (int)(work % len);
			sb.append(CHARS.charAt(index));
			work /= len;
		} while (work > 0);
		return sb.reverse().toString();
	}

}
