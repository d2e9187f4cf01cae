package selnoro.model.parser;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import selnoro.model.base.AttachedFile;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.LogItemId;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.UserLogPaths;

import org.xml.sax.SAXException;

/**
 * Converts log items to HTML and back. The id and attribute names in HtmlConstants tie both
 * directions together.
 */
public interface LogItemParser {
	/**
	 * Each call returns a new parser bound to the given paths.
	 */
	public static LogItemParser create(UserLogPaths userLogPaths) {
		return new LogItemParserImpl(userLogPaths);
	}

	/**
	 * Convert to HTML.
	 * 
	 * @param logItem
	 * @param home
	 * @param attachedFiles
	 * @return
	 */
	String toHtml(DraftLogItem logItem, Path home, List<AttachedFile> attachedFiles);

	/**
	 * Convert to HTML to preview
	 * 
	 * @param logItem
	 * @param home
	 * @param attachedFiles
	 * @param caretLine     The editor's 1-based caret line, marked with the caret anchor.
	 * @return
	 */
	String toPreviewHtml(DraftLogItem logItem, Path home, List<ReadOnlyDelayedAttachedFile> attachedFiles,
			int caretLine);

	/**
	 * Declares SAXException, which the caller must handle when html cannot be parsed.
	 */
	ReadOnlyLogItem toItem(LogItemId id, String html) throws SAXException;

	/**
	 * Get the base name (without extension) of the body's first image, used for the cover.
	 * 
	 * @param body This argument will not be null.
	 * @return
	 */
	Optional<String> getCoverThumbnailBaseName(String body);
}
