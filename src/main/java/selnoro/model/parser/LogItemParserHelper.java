/*
 * Reads the header, body and info div out of a parsed log HTML document and holds the date format
 * used for these files. XPath expressions are compiled once at class load from HtmlConstants, so
 * their paths must match what HtmlDomFactory writes. createLogItemHeader pulls title, updated-at,
 * category and tags as text and hands them to LogItemFactory, createLogItemBody turns body nodes
 * back into source text, and createLogItemInfo reads the version and trash attributes. Missing
 * header values fall back to an empty string, and an updated-at that cannot be parsed becomes the
 * current time.
 */
package selnoro.model.parser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import selnoro.common.Logger;
import selnoro.common.StringUtil;
import selnoro.common.XPathUtil;
import selnoro.model.base.LogItemCategory;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyLogItemHeader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class LogItemParserHelper {
	/**
	 * Output format with zero-padded fields; every parse pattern below also accepts padded
	 * numbers, so formatted values read back unchanged.
	 */
	private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	/**
	 * Tried in order from most to least precise, and the first that parses the whole string wins,
	 * so a value without seconds fails the first pattern and matches the second.
	 */
	private static final List<DateTimeFormatter> DATETIME_FOR_PARSE_FORMATTERS = List.of(
			DateTimeFormatter.ofPattern("y/M/d H:m:s"), DateTimeFormatter.ofPattern("y/M/d H:m"),
			DateTimeFormatter.ofPattern("y/M/d H"));
	/**
	 * Last resort for date-only text, which parseDateTime places at midnight.
	 */
	private static final DateTimeFormatter DATE_FOR_PARSE_FORMATTER = DateTimeFormatter.ofPattern("y/M/d");

	private static final String BODY_XPATH_LOCATION = "/" + HtmlConstants.Tags.Html.TAG_NAME + "/"
			+ HtmlConstants.Tags.Body.TAG_NAME;
	private static final String HEADER_XPATH_LOCATION = "/" + HtmlConstants.Tags.Html.TAG_NAME + "/"
			+ HtmlConstants.Tags.Body.TAG_NAME + "/" + HtmlConstants.Tags.Header.TAG_NAME;
	/**
	 * Template for an id predicate whose %s takes an id name; ID_ATT_TEXT_XPATH appends text() so
	 * the query yields the element's text node rather than the element.
	 */
	private static final String ID_ATT_XPATH = "[@" + HtmlConstants.IdNames.ATT_NAME + "='%s']";
	private static final String ID_ATT_TEXT_XPATH = ID_ATT_XPATH + "/" + "text()";
	private static final String CLASS_ATT_TEXT_XPATH = "[@" + HtmlConstants.ClassNames.ATT_NAME + "='%s']" + "/"
			+ "text()";

	private static final XPathExpression INFO_EXP;
	private static final XPathExpression HEADER_TITLE_EXP;
	private static final XPathExpression HEADER_UPDATED_AT_EXP;
	private static final XPathExpression HEADER_CATEGORY_EXP;
	private static final XPathExpression HEADER_TAGS_EXP;
	static {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			// Selects the info div that is a direct child of body, for example
			// /html/body/div[@id='offline-log-info'].
			INFO_EXP = xpath.compile(BODY_XPATH_LOCATION + "/"
					+ HtmlConstants.Tags.Div.TAG_NAME
					+ String.format(ID_ATT_XPATH, HtmlConstants.IdNames.INFO));
			HEADER_TITLE_EXP = xpath.compile(HEADER_XPATH_LOCATION + "/" + HtmlConstants.Tags.H1.TAG_NAME
					+ String.format(ID_ATT_TEXT_XPATH, HtmlConstants.IdNames.TITLE));
			// Updated-at, category and tags each sit in a div nested one level inside another div
			// of the header, so each of these paths has two div steps.
			HEADER_UPDATED_AT_EXP = xpath.compile(
					HEADER_XPATH_LOCATION + "/" + HtmlConstants.Tags.Div.TAG_NAME + "/"
							+ HtmlConstants.Tags.Div.TAG_NAME
							+ String.format(ID_ATT_TEXT_XPATH, HtmlConstants.IdNames.UPDATED_AT));
			HEADER_CATEGORY_EXP = xpath.compile(
					HEADER_XPATH_LOCATION + "/" + HtmlConstants.Tags.Div.TAG_NAME + "/"
							+ HtmlConstants.Tags.Div.TAG_NAME
							+ String.format(ID_ATT_TEXT_XPATH, HtmlConstants.IdNames.CATEGORY));
			HEADER_TAGS_EXP = xpath.compile(
					HEADER_XPATH_LOCATION + "/" + HtmlConstants.Tags.Div.TAG_NAME + "/" + HtmlConstants.Tags.Div.TAG_NAME
							+ String.format(ID_ATT_TEXT_XPATH, HtmlConstants.IdNames.TAGS));
		} catch (XPathExpressionException e) {
			// A malformed expression fails class initialization, so no method here can run with an
			// uncompiled query.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 
	 * @param id   This argument will not be null.
	 * @param root This argument will not be null.
	 * @return
	 */
	static ReadOnlyLogItemHeader createLogItemHeader(LogItemId id, Node root) {
		Objects.requireNonNull(id);
		Objects.requireNonNull(root);

		// Title
		String title = XPathUtil.getText(HEADER_TITLE_EXP, root).orElse("");

		// Updated At
		LocalDateTime updatedAt;
		{
			String updatedAtText = "";
			autoLabel: {
				Optional<String> o = XPathUtil.getText(HEADER_UPDATED_AT_EXP, root);
				if (o.isEmpty()) {
					break autoLabel;
				}

				updatedAtText = o.get();
			}
			// A missing updated-at node leaves the text empty, which fails every pattern, logs a
			// warning and yields the current time.
			updatedAt = parseDateTimeOrDefault(updatedAtText);
		}

		// Category
		LogItemCategory category = createLogItemCategoryOrDefault(
				XPathUtil.getText(HEADER_CATEGORY_EXP, root).orElse(""));

		// Tags
		List<LogItemTag> tags = createLogItemTags(XPathUtil.getText(HEADER_TAGS_EXP, root).orElse(""));

		// Factory
		return LogItemFactory.create().createLogItemHeader(id, updatedAt, title, category, tags);
	}

	/**
	 * 
	 * @param root This argument will not be null.
	 * @return
	 */
	static String createLogItemBody(Node root) {
		Objects.requireNonNull(root);

		// Starts from the direct children of root; nested elements are reached only through the
		// recursive overload.
		return createLogItemBody(root.getChildNodes());
	}

	/**
	 * 
	 * @param text This argument will not be null.
	 * @return
	 */
	private static List<LogItemTag> createLogItemTags(String text) {
		List<LogItemTag> tags = new ArrayList<>();
		// Splitting on commas and skipping empty parts turns a,,b into two tags; a part
		// LogItemTag.create rejects makes orElseThrow throw NoSuchElementException out of
		// createLogItemHeader.
		for (String tag : text.split(",")) {
			if (tag.isEmpty()) {
				continue;
			}

			LogItemTag logItemTag = LogItemTag.create(tag).orElseThrow();
			tags.add(logItemTag);
		}

		return tags;
	}

	/**
	 * Uses the first comma-separated value as the category.
	 * 
	 * @param text This argument will not be null.
	 * @return
	 */
	static LogItemCategory createLogItemCategoryOrDefault(String text) {
		String[] parts = text.split(",");
		// String.split drops trailing empty strings, so only text made of commas alone, such as ,,
		// gives a zero-length array; an empty string still gives one empty part.
		if (parts.length == 0) {
			return LogItemCategory.EMPTY;
		}

		// Later values are ignored, so a,b gives category a.
		return LogItemCategory.create(parts[0]).orElseThrow();
	}

	// ------------------------
	// Helper
	// ------------------------

	/**
	 * 
	 * @param nodes This argument will not be null.
	 * @return
	 */
	private static String createLogItemBody(NodeList nodes) {
		// Body
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);

			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE: {
				Element element = (Element) node;

				switch (element.getTagName()) {
				// An image becomes its image markup source text, built by MarkupUtil from the src
				// attribute.
				case HtmlConstants.Tags.Img.TAG_NAME: {
					String src = element.getAttribute(HtmlConstants.Tags.Img.SRC_ATT_NAME);
					result.append(MarkupUtil.toSourceTextFromFile(MarkupType.IMAGE, src));
					break;
				}

				// A link contributes only the text of its children, read recursively; its href is
				// dropped.
				case HtmlConstants.Tags.A.TAG_NAME: {
					result.append(createLogItemBody(element.getChildNodes()));
					break;
				}

				// Only br elements produce line breaks in the result, because newlines inside text
				// nodes are removed below.
				case HtmlConstants.Tags.Br.TAG_NAME: {
					result.append("\n");
					break;
				}

				// Any other element is skipped together with all of its children.
				default:
					break;
				}

				break; // end: ELEMENT_NODE
			} // end: ELEMENT_NODE

			case Node.TEXT_NODE: {
				String text = node.getTextContent();
				// Raw line breaks are discarded, so text spread over several source lines joins
				// into one line, while spaces are kept.
				text = text.replace("\r", "");
				text = text.replace("\n", "");
				result.append(text);
				break; // end: TEXT_NODE
			} // end: TEXT_NODE

			// Comments, CDATA sections and other node types add nothing.
			default:
				break;
			}
		}

		return result.toString();
	}

	/**
	 * 
	 * @param node This argument will not be null.
	 * @return
	 */
	static LogItemInfo createLogItemInfo(Node node) {
		// Without an info div both fields stay null, which LogItemInfo reports as absent.
		Element infoElement = XPathUtil.getElement(INFO_EXP, node).orElse(null);
		if (infoElement == null) {
			return new LogItemInfo(null, null);
		}

		OptionalLong formatVersion = getFormatVersion(infoElement);
		Optional<LocalDateTime> trashedAt = getDateTimeFromAttr(infoElement,
				HtmlConstants.Tags.Div.DATA_TRASHED_AT_ATT_NAME);
		return new LogItemInfo(formatVersion.isEmpty() ? null : formatVersion.getAsLong(),
				trashedAt.isEmpty() ? null : trashedAt.get());
	}

	/**
	 * 
	 * @param localDateTime This argument will not be null.
	 * @return
	 */
	static String formatDateTime(LocalDateTime localDateTime) {
		Objects.requireNonNull(localDateTime);

		// Writes the zero-padded 24-hour form, which parseDateTime reads back through its first
		// pattern.
		return localDateTime.format(DATETIME_FORMATTER);
	}

	static LocalDateTime parseDateTimeOrDefault(String string) {
		// Falls back to the current time on any unparseable text, including an empty string.
		return parseDateTime(string).orElseGet(LocalDateTime::now);
	}

	static Optional<LocalDateTime> parseDateTime(String string) {
		{
			for (DateTimeFormatter format : DATETIME_FOR_PARSE_FORMATTERS) {
				try {
					// LocalDateTime.parse requires the whole string to match, so trailing text
					// makes a pattern fail and the loop moves on.
					return Optional.of(LocalDateTime.parse(string, format));
				} catch (DateTimeParseException e) {
					continue;
				}
			}
		}

		try {
			LocalDate date = LocalDate.parse(string, DATE_FOR_PARSE_FORMATTER);
			// LocalTime.MIN is midnight, so date-only text gets the time 00:00.
			return Optional.of(date.atTime(LocalTime.MIN));
		} catch (DateTimeParseException e) {
			// Only this final failure is logged; earlier pattern misses are silent.
			Logger.warning(e);
			return Optional.empty();
		}
	}

	/**
	 * 
	 * @param element This argument will not be null.
	 * @param name    This argument will not be null.
	 * @return
	 */
	private static Optional<LocalDateTime> getDateTimeFromAttr(Element element, String name) {
		String attr = element.getAttribute(name);
		// An empty attribute is reported as no value, but a present yet unparseable value becomes
		// the current time through parseDateTimeOrDefault.
		if (StringUtil.isEmpty(attr)) {
			return Optional.empty();
		}

		return Optional.of(parseDateTimeOrDefault(attr));
	}

	/**
	 * 
	 * @param element This argument will not be null.
	 * @return
	 */
	private static OptionalLong getFormatVersion(Element element) {
		String attr = element.getAttribute(HtmlConstants.Tags.Div.DATA_FORMAT_VERSION_ATT_NAME);
		if (attr == null) {
			return OptionalLong.empty();
		}

		try {
			// Long.parseLong rejects the empty string DOM returns for a missing attribute as well
			// as non-numeric text; both are logged at fine level and give an empty result.
			return OptionalLong.of(Long.parseLong(attr));
		} catch (NumberFormatException e) {
			Logger.fine(e);
			return OptionalLong.empty();
		}
	}
}
