package selnoro.model.parser;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import selnoro.Config;
import selnoro.model.base.AttachedFile;
import selnoro.model.base.DelayedAttachedFileUtil;
import selnoro.model.base.DraftLogItem;
import selnoro.model.base.LogItemFactory;
import selnoro.model.base.LogItemId;
import selnoro.model.base.LogItemTag;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;
import selnoro.model.base.ReadOnlyLogItem;
import selnoro.model.base.ReadOnlyLogItemHeader;
import selnoro.model.base.UserLogPaths;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes an XML-syntax HTML document and reads it back with the XPath expressions of
 * LogItemParserHelper. Each body line becomes a text node or an image link, and lines are
 * separated by br. The header and the info div are body children that the body reader skips.
 */
class LogItemParserImpl implements LogItemParser {
	private static final String DOCTYPE = "<!DOCTYPE html>";
	/** Line separator of the body and of the output */
	private static final String LS = "\n";

	private final UserLogPaths paths;

	/**
	 * 
	 * @param paths This argument will not be null.
	 */
	LogItemParserImpl(UserLogPaths paths) {
		this.paths = Objects.requireNonNull(paths);
	}

	@Override
	public String toHtml(DraftLogItem logItem, Path home, List<AttachedFile> attachedFiles) {
		Objects.requireNonNull(logItem);
		Objects.requireNonNull(home);
		Objects.requireNonNull(attachedFiles);

		// The file is moved together with its directory after writing, so every link is relative
		// to home.
		List<AttachedUri> attachedUris = new ArrayList<>();
		for (AttachedFile attachedFile : attachedFiles) {
			attachedUris.add(new AttachedUri(attachedFile.getFile().getFileName().toString(),
					toRelativeUri(home, attachedFile.getFile()),
					attachedFile.getThumbnailFile().map(file -> toRelativeUri(home, file)).orElse(null)));
		}
		return toHtml(logItem, attachedUris, file -> toRelativeUri(home, file), 0);
	}

	@Override
	public String toPreviewHtml(DraftLogItem logItem, Path home, List<ReadOnlyDelayedAttachedFile> attachedFiles,
			int caretLine) {
		Objects.requireNonNull(logItem);
		Objects.requireNonNull(home);
		Objects.requireNonNull(attachedFiles);

		// The preview is written to a temp directory, so links are absolute file URIs. The name is
		// the pending one, which is what the body already uses.
		List<AttachedUri> attachedUris = new ArrayList<>();
		for (ReadOnlyDelayedAttachedFile delayedAttachedFile : attachedFiles) {
			AttachedFile attachedFile = delayedAttachedFile.getAttachedFile();
			attachedUris.add(new AttachedUri(DelayedAttachedFileUtil.computeAttachedFileName(delayedAttachedFile).getString(),
					attachedFile.getFile().toUri(), attachedFile.getThumbnailFile().map(Path::toUri).orElse(null)));
		}
		return toHtml(logItem, attachedUris, Path::toUri, Math.max(caretLine, 1));
	}

	@Override
	public ReadOnlyLogItem toItem(LogItemId id, String html) throws SAXException {
		Objects.requireNonNull(id);
		Objects.requireNonNull(html);

		Document doc;
		try {
			doc = newDocumentBuilder().parse(new InputSource(new StringReader(html)));
		} catch (IOException e) {
			// Not expected when reading from a string.
			throw new UncheckedIOException(e);
		}
		Node body = doc.getElementsByTagName(HtmlConstants.Tags.Body.TAG_NAME).item(0);
		if (body == null) {
			throw new SAXException("no body element");
		}

		ReadOnlyLogItemHeader header = LogItemParserHelper.createLogItemHeader(id, doc);
		LogItemInfo info = LogItemParserHelper.createLogItemInfo(doc);
		return LogItemFactory.create().createLogItem(header, LogItemParserHelper.createLogItemBody(body),
				info.getTrashedAt().orElse(null));
	}

	/**
	 * The base name (without extension) of the first image in the body.
	 */
	@Override
	public Optional<String> getCoverThumbnailBaseName(String body) {
		Objects.requireNonNull(body);

		BodyLineParser parser = BodyLineParser.create();
		for (String line : body.split(LS, -1)) {
			ParsedBodyLine parsedLine = parser.parse(line);
			if (parsedLine.getType() == ParsedBodyLine.Type.IMAGE) {
				return Optional.of(FilenameUtils.getBaseName(parsedLine.getValue()));
			}
		}
		return Optional.empty();
	}

	// ------------------------
	// Helper
	// ------------------------

	/**
	 * 
	 * @param caretLine 1-based line that gets the caret anchor, or 0 for none.
	 */
	private String toHtml(DraftLogItem logItem, List<AttachedUri> attachedUris, Function<Path, URI> linker,
			int caretLine) {
		Document doc = newDocumentBuilder().newDocument();
		HtmlDomFactory factory = new HtmlDomFactory(doc);

		Node html = factory.createHtmlNode();
		doc.appendChild(html);

		// Head: whitespace here is never read back, so it is indented.
		Node head = factory.createHeadNode();
		appendIndented(factory, head, factory.createMetaCharsetUtf8());
		// user.css comes after primary.css so that it overrides it.
		appendIndented(factory, head,
				factory.createStyleSheetLinkNode(linker.apply(paths.getPrimaryCssFile()).toString()));
		appendIndented(factory, head,
				factory.createStyleSheetLinkNode(linker.apply(paths.getUserCssFile()).toString()));
		head.appendChild(factory.createLs());
		html.appendChild(head);
		html.appendChild(factory.createLs());

		// Body: only "\n" between nodes, because other whitespace would become body text.
		Node body = factory.createBodyNode();
		html.appendChild(body);
		html.appendChild(factory.createLs());
		body.appendChild(factory.createLs());
		body.appendChild(createHeader(doc, factory, logItem));
		body.appendChild(factory.createLs());

		BodyLineParser parser = BodyLineParser.create();
		String[] lines = logItem.getBody().split(LS, -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				body.appendChild(factory.createBr());
				body.appendChild(factory.createLs());
			}
			// A caret past the last line marks the last line.
			if (caretLine > 0 && i + 1 == Math.min(caretLine, lines.length)) {
				body.appendChild(keepOpen(doc, factory.createDivCaretAnchor()));
			}
			body.appendChild(createLine(factory, parser.parse(lines[i]), attachedUris));
		}
		body.appendChild(factory.createLs());

		String trashedAt = logItem.getTrashedAt().map(LogItemParserHelper::formatDateTime).orElse(null);
		body.appendChild(factory.createDivMeta(Config.LOG_ITEM_FILE_FORMAT_VERSION, trashedAt));
		body.appendChild(factory.createLs());

		return DOCTYPE + LS + serialize(doc) + LS;
	}

	private static Node createHeader(Document doc, HtmlDomFactory factory, DraftLogItem logItem) {
		String tags = logItem.getTags().stream().map(LogItemTag::getName).collect(Collectors.joining(","));

		Node group = factory.createDiv(HtmlConstants.IdNames.HEADER_GROUP);
		group.appendChild(keepOpen(doc, factory.createDiv(HtmlConstants.IdNames.UPDATED_AT,
				LogItemParserHelper.formatDateTime(logItem.getDateTime()))));
		group.appendChild(keepOpen(doc, factory.createDiv(HtmlConstants.IdNames.CATEGORY,
				logItem.getCategory().getName())));
		group.appendChild(keepOpen(doc, factory.createDiv(HtmlConstants.IdNames.TAGS, tags)));

		Node header = factory.createHeader();
		header.appendChild(keepOpen(doc, factory.createH1(HtmlConstants.IdNames.TITLE, logItem.getTitle())));
		header.appendChild(group);
		return header;
	}

	private static Node createLine(HtmlDomFactory factory, ParsedBodyLine line, List<AttachedUri> attachedUris) {
		if (line.getType() != ParsedBodyLine.Type.IMAGE) {
			return factory.createText(line.getValue());
		}

		AttachedUri attachedUri = attachedUris.stream().filter(uri -> uri.getName().equals(line.getValue()))
				.findFirst().orElse(null);
		if (attachedUri == null) {
			// No such file: the img still carries the name, so the markup line survives a round
			// trip.
			return factory.createImg(HtmlConstants.ClassNames.IMAGE, createUri(line.getValue()).toString());
		}

		Node a = factory.createA(attachedUri.getUri().toString());
		a.appendChild(factory.createImg(HtmlConstants.ClassNames.IMAGE,
				attachedUri.getThumbnailUri().orElse(attachedUri.getUri()).toString()));
		return a;
	}

	private static void appendIndented(HtmlDomFactory factory, Node parent, Node child) {
		parent.appendChild(factory.createLs());
		parent.appendChild(factory.createIndent(1));
		parent.appendChild(child);
	}

	/**
	 * An element without text would be written as "&lt;div/&gt;", which a browser reads as an
	 * unclosed tag. An empty comment keeps the end tag and adds no text.
	 */
	private static Node keepOpen(Document doc, Node node) {
		if (node.getTextContent().isEmpty()) {
			node.appendChild(doc.createComment(""));
		}
		return node;
	}

	/**
	 * Relative URI with "/" separators, for example "attached/a%20b.png" or
	 * "../../../css/primary.css".
	 */
	private static URI toRelativeUri(Path home, Path file) {
		StringJoiner joiner = new StringJoiner("/");
		for (Path name : home.relativize(file)) {
			joiner.add(name.toString());
		}
		return createUri(joiner.toString());
	}

	private static URI createUri(String path) {
		try {
			return new URI(null, null, path, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Not namespace aware: the xmlns attribute would otherwise put every element in a namespace,
	 * and the XPath expressions would find nothing.
	 */
	private static DocumentBuilder newDocumentBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Errors are thrown as SAXException instead of also being printed to stderr.
			builder.setErrorHandler(new DefaultHandler());
			return builder;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * XML syntax, so that "&lt;br/&gt;" and "&lt;meta/&gt;" parse back. No declaration and no
	 * indent, because the whitespace is placed by hand.
	 */
	private static String serialize(Document doc) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "no");

			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}
}
