package selnoro.model.parser;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Body-line markup. A markup is always one whole line, "[" + keyword + ":" + value + "]", for
 * example "[image:1.png]". The value is everything between the first ":" and the last "]", so it
 * may contain spaces, ":" and brackets, but not a line break. No surrounding whitespace is allowed.
 */
public class MarkupUtil {
	private static final String BEGIN = "[";
	private static final String SEPARATOR = ":";
	private static final String END = "]";
	/** The TextArea line separator, which also separates body lines. */
	private static final String LS = "\n";

	private MarkupUtil() {
	}

	/**
	 * True when the whole text is exactly one markup line with a non-empty value.
	 * 
	 * @param text This argument will not be null.
	 * @return
	 */
	public static boolean isMarkupText(String text) {
		return parse(text).isPresent();
	}

	/**
	 * 
	 * @param line This argument will not be null.
	 * @return Empty when the line is not markup.
	 */
	static Optional<MarkupItem> parse(String line) {
		Objects.requireNonNull(line);

		if (line.contains("\n") || line.contains("\r")) {
			return Optional.empty();
		}

		for (MarkupType type : MarkupType.values()) {
			String prefix = BEGIN + type.getKeyword() + SEPARATOR;
			// The value must hold at least one character.
			if (line.startsWith(prefix) && line.endsWith(END)
					&& line.length() > prefix.length() + END.length()) {
				return Optional.of(new MarkupItem(type, line.substring(prefix.length(), line.length() - END.length())));
			}
		}
		return Optional.empty();
	}

	/**
	 * Splits text into lines on "\n", keeping trailing empty lines. Every markup line is passed to
	 * f: an empty result drops the line, a value replaces it. Other lines are kept unchanged.
	 * 
	 * @param text This argument will not be null.
	 * @param f    This argument will not be null.
	 * @return
	 */
	public static List<String> parse(String text, Function<String, Optional<String>> f) {
		Objects.requireNonNull(text);
		Objects.requireNonNull(f);

		List<String> result = new ArrayList<>();
		for (String line : text.split(LS, -1)) {
			if (isMarkupText(line)) {
				f.apply(line).ifPresent(result::add);
			} else {
				result.add(line);
			}
		}
		return result;
	}

	/**
	 * Image markup for the file. Only the file name is used, so a full path and a bare name give
	 * the same line.
	 * 
	 * @param file This argument will not be null.
	 * @return
	 */
	public static String toSourceTextFromFile(Path file) {
		Objects.requireNonNull(file);

		return toSourceText(MarkupType.IMAGE, Objects.requireNonNull(file.getFileName()).toString());
	}

	/**
	 * Markup for an HTML link such as img/@src. The value is the last path segment of the URI,
	 * decoded, so "attached/thumbnails/a%20b.png" gives the same line as the file "a b.png".
	 * 
	 * @param type This argument will not be null.
	 * @param src  This argument will not be null.
	 * @return
	 */
	static String toSourceTextFromFile(MarkupType type, String src) {
		Objects.requireNonNull(type);
		Objects.requireNonNull(src);

		String path;
		try {
			path = new URI(src).getPath();
		} catch (URISyntaxException e) {
			// For example an unencoded space in a hand-edited file.
			path = null;
		}
		if (path == null) {
			path = src;
		}
		return toSourceText(type, path.substring(path.lastIndexOf('/') + 1));
	}

	private static String toSourceText(MarkupType type, String value) {
		return BEGIN + type.getKeyword() + SEPARATOR + value + END;
	}
}
