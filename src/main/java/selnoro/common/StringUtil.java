package selnoro.common;

import java.util.Objects;

public class StringUtil {

	private StringUtil() {}

	/**
	 * nullまたは空文字の場合にtrueを返す.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * nullを空文字に変換する. null以外はそのまま返す.
	 */
	public static String toNoNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Like Objects.requireNonNull, but an empty string is rejected too, with
	 * IllegalArgumentException.
	 */
	public static String requireNonEmpty(String s) {
		Objects.requireNonNull(s);
		if (s.isEmpty()) {
			throw new IllegalArgumentException("empty string");
		}
		return s;
	}

}
