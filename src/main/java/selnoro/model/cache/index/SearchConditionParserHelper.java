/*
 * Breaks search text into tokens: splitWhitespace cuts on any whitespace and drops empty pieces,
 * and splitPhrase uses it to turn each quoted span into one multi-word Phrase and all text outside
 * quotes into single-word Phrases, so foo "bar baz" gives foo, then bar baz together.
 */
package selnoro.model.cache.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class SearchConditionParserHelper {
	/**
	 * Any of these characters opens or closes a quoted span, and they need not match, so one kind
	 * can open a span and another close it.
	 */
	private static final char[] DOUBLE_QUOTATION_CHARS = { '"', '”', '“', '゛', '″' };

	/**
	 * 文字列を空白で分割します
	 * 
	 * @param text
	 * @return
	 */
	static List<String> splitWhitespace(String text) {
		Objects.requireNonNull(text);

		List<String> result = new ArrayList<>();
		{
			StringBuilder sb = new StringBuilder();
			for (char c : text.toCharArray()) {
				if (Character.isWhitespace(c)) {
					String s = sb.toString();
					// Skipping empty buffers collapses whitespace runs, so repeated, leading or
					// trailing spaces give no empty words.
					if (!s.isEmpty()) {
						result.add(s);
						sb = new StringBuilder();
					}
				} else {
					sb.append(c);
				}
			}

			String s = sb.toString();
			if (!s.isEmpty()) {
				result.add(s);
			}
		}

		return result;
	}

	/**
	 * 文字列をフレーズに分割します
	 * 
	 * @param text
	 * @return
	 */
	static List<Phrase> splitPhrase(String text) {
		List<Phrase> result = new ArrayList<>();
		{
			StringBuilder sb = new StringBuilder();
			boolean isDoubleQuotationStarted = false;
			for (char c : text.toCharArray()) {
				if (isDoubleQuotation(c)) {
					if (isDoubleQuotationStarted) {
						isDoubleQuotationStarted = false;
						result.add(new Phrase(splitWhitespace(sb.toString())));
					} else {
						isDoubleQuotationStarted = true;
						splitWhitespace(sb.toString()).forEach(word -> result.add(new Phrase(word)));
					}
					sb = new StringBuilder();
				} else {
					sb.append(c);
				}
			}
			// Text after the last quote is split into single words, so an unclosed span such as a
			// "b c gives three separate phrases a, b and c.
			splitWhitespace(sb.toString()).forEach(word -> result.add(new Phrase(word)));
		}

		return result;
	}

	private static boolean isDoubleQuotation(char c) {
		for (char doubleQuotation : DOUBLE_QUOTATION_CHARS) {
			if (doubleQuotation == c) {
				return true;
			}
		}

		return false;
	}
}
