package selnoro.common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public class UriUtil {

	private UriUtil() {}

	/**
	 * text/uri-list形式の全てのURIがfileスキームの場合にtrueを返す.
	 * Blank lines and lines starting with '#' are skipped. Any line that does not parse as a URI
	 * gives false. With no URI at all the result is true.
	 */
	public static boolean isAllFileSchemeUri(String uris) {
		Objects.requireNonNull(uris);
		for (String line : uris.split("\r?\n")) {
			final String text = line.trim();
			if (text.isEmpty() || text.startsWith("#")) continue;
			final URI uri;
			try {
				uri = new URI(text);
			} catch (URISyntaxException e) {
				Logger.fine(e);
				return false;
			}
			if (!"file".equalsIgnoreCase(uri.getScheme())) return false;
		}
		return true;
	}

}
