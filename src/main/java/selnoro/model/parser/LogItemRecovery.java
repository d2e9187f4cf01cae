package selnoro.model.parser;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selnoro.common.Logger;
import selnoro.common.SecurityFiles;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemIdUtil;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.ReadOnlyLogItemHeader;
import selnoro.model.base.UserLogPaths;
import selnoro.model.base.UserLogPathsFiles;
import selnoro.model.base.UserLogPathsUtil;

/**
 * Rebuilds a log item whose index.html cannot be parsed, from what is left on disk.
 */
public class LogItemRecovery {
	/** Line breaks: br and the end of the header's block elements. */
	private static final Pattern BREAK = Pattern.compile("(?i)<br\\s*/?>|</(h1|div|header)>");
	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	private static final Pattern BLANK_LINES = Pattern.compile("\n(\\s*\n)+");
	private static final Pattern NUMERIC_REF = Pattern.compile("&#(\\d{1,7});");

	private LogItemRecovery() {
	}

	/**
	 * The item keeps the id and gets an empty title, the empty category, no tags and the id's time
	 * as updated-at. The body is the text left in index.html without its tags, followed by one
	 * image markup line per attached file. It is not trashed.
	 * 
	 * @param id         This argument will not be null.
	 * @param pathsFiles This argument will not be null.
	 * @return
	 * @throws IOException
	 */
	public static ReadOnlyLogItem recover(LogItemId id, UserLogPathsFiles pathsFiles) throws IOException {
		Objects.requireNonNull(id);
		Objects.requireNonNull(pathsFiles);

		SecurityFiles files = pathsFiles.getFiles();
		UserLogPaths.LogItemPaths logItemPaths = pathsFiles.getPaths().getLogItemPaths(id);

		List<String> lines = new ArrayList<>();
		Path indexFile = logItemPaths.getIndexFile();
		if (files.exists(indexFile)) {
			try {
				String text = toPlainText(files.readString(indexFile));
				if (!text.isEmpty()) {
					lines.add(text);
				}
			} catch (CharacterCodingException e) {
				// Not text at all: only the attachments are recovered.
				Logger.warning(e);
			}
		}
		UserLogPathsUtil.getAttachedFiles(logItemPaths.getAttachedPaths(), files).stream()
				.map(AttachedFile::getFile).sorted()
				.forEach(file -> lines.add(MarkupUtil.toSourceTextFromFile(file)));

		LogItemFactory factory = LogItemFactory.create();
		ReadOnlyLogItemHeader header = factory.createLogItemHeader(id, LogItemIdUtil.toLocalDateTime(id), "",
				LogItemCategory.EMPTY, List.of());
		return factory.createLogItem(header, String.join("\n", lines));
	}

	/**
	 * Drops the file's own line breaks and every tag, and turns br and closed header blocks into
	 * "\n", so "&lt;h1&gt;T&lt;/h1&gt;a&lt;br/&gt;\nb" gives "T\na\nb".
	 */
	static String toPlainText(String html) {
		String text = html.replace("\r", "").replace("\n", "");
		text = BREAK.matcher(text).replaceAll("\n");
		text = TAG.matcher(text).replaceAll("");
		// Empty header fields and images leave runs of empty lines.
		text = BLANK_LINES.matcher(text).replaceAll("\n\n");
		text = NUMERIC_REF.matcher(text).replaceAll(m -> {
			int codePoint = Integer.parseInt(m.group(1));
			return Matcher.quoteReplacement(
					Character.isValidCodePoint(codePoint) ? Character.toString(codePoint) : m.group());
		});
		text = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
		return text.strip();
	}
}
