/*
 * Converts a SimpleSetting to and from a small XML file of string entries and list entries, each
 * named by a key attribute under one root element. load(Path) opens a UTF-8 reader through
 * SecurityFiles and passes it to load(Reader), which parses a DOM and copies the known elements
 * into a new setting. store(Path) creates the parent directory and writes through store(Writer),
 * which builds a DOM with sorted keys and serializes it with an indenting Transformer. In both
 * directions, parser and transformer failures are wrapped in IOException.
 */
package selnoro.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * {@link SimpleSetting}をXMLファイルとして読み書きする.
 * <pre>
 * &lt;setting&gt;
 *   &lt;string key="k1"&gt;value&lt;/string&gt;
 *   &lt;list key="k2"&gt;&lt;item&gt;a&lt;/item&gt;&lt;item&gt;b&lt;/item&gt;&lt;/list&gt;
 * &lt;/setting&gt;
 * </pre>
 */
public class SimpleSettingStore {

	private SimpleSettingStore() {}

	/**
	 * These names are shared by reading and writing, so renaming one changes the file format, and
	 * elements in files written earlier would then be ignored on load.
	 */
	private static final String ROOT_TAG = "setting";
	private static final String STRING_TAG = "string";
	private static final String LIST_TAG = "list";
	private static final String ITEM_TAG = "item";
	private static final String KEY_ATT = "key";

	/**
	 * ファイルが存在しない場合は空の設定を返す.
	 */
	public static SimpleSetting load(Path path, SecurityFiles files) throws IOException {
		Objects.requireNonNull(path);
		Objects.requireNonNull(files);
		// Only a missing file gives an empty setting. Any other IOException, including a wrapped
		// parse error from load(Reader), reaches the caller.
		try (BufferedReader reader = files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			return load(reader);
		} catch (NoSuchFileException e) {
			// Nothing has been stored yet, for example on the first start.
			return SimpleSetting.create();
		}
	}

	/**
	 * XML errors are reported as IOException. Unknown elements are ignored.
	 */
	public static SimpleSetting load(Reader reader) throws IOException {
		Objects.requireNonNull(reader);
		final Document document;
		try {
			// The root element's name is not checked; only its child elements are read.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
		final SimpleSetting setting = SimpleSetting.create();
		for (Element element : childElements(document.getDocumentElement())) {
			final String key = element.getAttribute(KEY_ATT);
			if (STRING_TAG.equals(element.getTagName())) {
				// getTextContent joins the text of all descendants, so any markup nested inside a
				// string element is flattened to its text.
				setting.putString(key, element.getTextContent());
			} else if (LIST_TAG.equals(element.getTagName())) {
				final List<String> values = new ArrayList<>();
				for (Element item : childElements(element)) {
					// Children other than item are skipped, and items keep their document order.
					if (ITEM_TAG.equals(item.getTagName())) values.add(item.getTextContent());
				}
				setting.putStringList(key, values);
			}
		}
		return setting;
	}

	/**
	 * 親ディレクトリを作成し、既存のファイルは置き換える.
	 */
	public static void store(Path path, ReadOnlySimpleSetting setting, SecurityFiles files) throws IOException {
		Objects.requireNonNull(path);
		Objects.requireNonNull(setting);
		Objects.requireNonNull(files);
		files.createDirectories(path.getParent());
		try (BufferedWriter writer = files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
			store(writer, setting);
		}
	}

	/**
	 * Keys are written in sorted order, so the same setting always gives the same file.
	 */
	public static void store(Writer writer, ReadOnlySimpleSetting setting) throws IOException {
		Objects.requireNonNull(writer);
		Objects.requireNonNull(setting);
		try {
			final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			final Element root = document.createElement(ROOT_TAG);
			document.appendChild(root);
			// A TreeSet sorts the keys, so keys added as "b" then "a" are written as "a" then "b".
			// All string entries come before all list entries.
			for (String key : new TreeSet<>(setting.getStringKeys())) {
				final Element element = document.createElement(STRING_TAG);
				element.setAttribute(KEY_ATT, key);
				// Each key returned by getStringKeys is expected to have a value; if it has none,
				// orElseThrow throws NoSuchElementException.
				element.setTextContent(setting.getString(key).orElseThrow());
				root.appendChild(element);
			}
			for (String key : new TreeSet<>(setting.getStringListKeys())) {
				final Element element = document.createElement(LIST_TAG);
				element.setAttribute(KEY_ATT, key);
				for (String value : setting.getStringList(key).orElseThrow()) {
					final Element item = document.createElement(ITEM_TAG);
					item.setTextContent(value);
					element.appendChild(item);
				}
				root.appendChild(element);
			}
			// The writer takes characters, so the ENCODING property affects only the XML
			// declaration. It names UTF-8, which matches the writer opened by store(Path).
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Only Element nodes are kept. Whitespace text from the indenting written by store, and any
	 * comments, are therefore ignored on load.
	 */
	private static List<Element> childElements(Node parent) {
		final List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) result.add((Element)n);
		}
		return result;
	}

}
