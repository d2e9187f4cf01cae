package selnoro.model.parser;

import java.util.Objects;

import selnoro.common.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Every node is created through doc but is not attached to it; the caller inserts it into the
 * tree.
 */
class HtmlDomFactory {
	/** Line separator */
	private static final String LS = "\n";

	private final Document doc;

	/**
	 * 
	 * @param doc This argument will not be null.
	 */
	HtmlDomFactory(Document doc) {
		this.doc = Objects.requireNonNull(doc);
	}

	/**
	 * 
	 * @param text not null.
	 * @return
	 */
	Text createText(String text) {
		Objects.requireNonNull(text);

		return doc.createTextNode(text);
	}

	/**
	 * This is always "\n" and does not depend on the platform line separator.
	 */
	Text createLs() {
		return doc.createTextNode(LS);
	}

	/**
	 * 
	 * @param level This argument must be more than 0.
	 * @return
	 */
	Text createIndent(int level) {
		// Zero or negative levels are rejected. Each level is two spaces, so level 3 gives six
		// spaces.
		if (level < 1) {
			throw new IllegalArgumentException();
		}

		return doc.createTextNode("  ".repeat(level));
	}

	// ------------
	// Structures
	// ------------

	Node createHtmlNode() {
		final String TAG_NAME = HtmlConstants.Tags.Html.TAG_NAME;

		Element e = doc.createElement(TAG_NAME);
		// The XHTML namespace is written as an ordinary attribute on the root element.
		e.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");

		return e;
	}

	Node createHeadNode() {
		final String TAG_NAME = HtmlConstants.Tags.Head.TAG_NAME;

		return doc.createElement(TAG_NAME);
	}

	/**
	 * 
	 * @param text This argument will not be empty.
	 * @return
	 */
	Node createScript(String text) {
		// An empty script is rejected, so no script element is ever left without text.
		StringUtil.requireNonEmpty(text);

		final String TAG_NAME = HtmlConstants.Tags.Script.TAG_NAME;

		Element script = doc.createElement(TAG_NAME);
		script.appendChild(createText(text));

		return script;
	}

	Node createMetaCharsetUtf8() {
		final String TAG_NAME = HtmlConstants.Tags.Meta.TAG_NAME;
		final String CHARSET_ATT_NAME = HtmlConstants.Tags.Meta.CHARSET_ATT_NAME;
		final String UTF8_CHARSET_ATT_VALUE = HtmlConstants.Tags.Meta.UTF8_CHARSET_ATT_VALUE;

		Element meta = doc.createElement(TAG_NAME);
		meta.setAttribute(CHARSET_ATT_NAME, UTF8_CHARSET_ATT_VALUE);

		return meta;
	}

	Node createBodyNode() {
		final String TAG_NAME = HtmlConstants.Tags.Body.TAG_NAME;

		return doc.createElement(TAG_NAME);
	}

	Node createHeader() {
		final String TAG_NAME = HtmlConstants.Tags.Header.TAG_NAME;

		return doc.createElement(TAG_NAME);
	}

	/**
	 * 
	 * @param idName This argument will not be null.
	 * @param text   This argument will not be null.
	 * @return
	 */
	Node createH1(String idName, String text) {
		Objects.requireNonNull(idName);
		Objects.requireNonNull(text);

		final String TAG_NAME = HtmlConstants.Tags.H1.TAG_NAME;
		final String ID_ATT_NAME = HtmlConstants.IdNames.ATT_NAME;

		Element h1 = doc.createElement(TAG_NAME);
		h1.setAttribute(ID_ATT_NAME, idName);
		h1.appendChild(createText(text));

		return h1;
	}

	/**
	 * 
	 * @param idName This argument will not be null.
	 * @return
	 */
	Node createDiv(String idName) {
		Objects.requireNonNull(idName);

		final String TAG_NAME = HtmlConstants.Tags.Div.TAG_NAME;
		final String ID_ATT_NAME = HtmlConstants.IdNames.ATT_NAME;

		Element div = doc.createElement(TAG_NAME);
		div.setAttribute(ID_ATT_NAME, idName);

		return div;
	}

	/**
	 * 
	 * @param idName This argument will not be null.
	 * @param text   This argument will not be null.
	 * @return
	 */
	Node createDiv(String idName, String text) {
		Objects.requireNonNull(idName);
		Objects.requireNonNull(text);

		Node div = createDiv(idName);
		// setTextContent replaces any children with one text node holding text.
		div.setTextContent(text);

		return div;
	}

	/**
	 * formatVersion is written in decimal, so 2 becomes "2". An empty or null trashedAt leaves out
	 * the attribute, which reads back as not trashed.
	 */
	Node createDivMeta(int formatVersion, String trashedAt) {
		final String TAG_NAME = HtmlConstants.Tags.Div.TAG_NAME;
		final String ID_ATT_NAME = HtmlConstants.IdNames.ATT_NAME;
		final String DATA_FORMAT_VERSION_ATT_NAME = HtmlConstants.Tags.Div.DATA_FORMAT_VERSION_ATT_NAME;
		final String DATA_TRASHED_AT_ATT_NAME = HtmlConstants.Tags.Div.DATA_TRASHED_AT_ATT_NAME;

		Element div = doc.createElement(TAG_NAME);
		div.setAttribute(ID_ATT_NAME, HtmlConstants.IdNames.INFO);
		div.setAttribute(DATA_FORMAT_VERSION_ATT_NAME, String.valueOf(formatVersion));
		if (!StringUtil.isEmpty(trashedAt)) {
			div.setAttribute(DATA_TRASHED_AT_ATT_NAME, trashedAt);
		}
		// The single-space child keeps the div from being empty when it is serialized.
		div.appendChild(createText(" "));

		return div;
	}

	Node createDivCaretAnchor() {
		final String TAG_NAME = HtmlConstants.Tags.Div.TAG_NAME;
		final String ID_ATT_NAME = HtmlConstants.IdNames.ATT_NAME;

		Element div = doc.createElement(TAG_NAME);
		div.setAttribute(ID_ATT_NAME, HtmlConstants.IdNames.CARET_ANCHOR);

		return div;
	}

	Node createBr() {
		final String TAG_NAME = HtmlConstants.Tags.Br.TAG_NAME;

		return doc.createElement(TAG_NAME);
	}

	/**
	 * 
	 * @param src This argument will not be null.
	 * @return
	 */
	Node createA(String src) {
		// The argument becomes href. Link text is appended later by the caller.
		Objects.requireNonNull(src);

		final String TAG_NAME = HtmlConstants.Tags.A.TAG_NAME;
		final String HREF_ATT_NAME = HtmlConstants.Tags.A.HREF_ATT_NAME;

		Element a = doc.createElement(TAG_NAME);
		a.setAttribute(HREF_ATT_NAME, src);

		return a;
	}

	/**
	 * 
	 * @param className This argument will not be null.
	 * @param src       This argument will not be null.
	 * @return
	 */
	Node createImg(String className, String src) {
		Objects.requireNonNull(className);
		Objects.requireNonNull(src);

		final String TAG_NAME = HtmlConstants.Tags.Img.TAG_NAME;
		final String SRC_ATT_NAME = HtmlConstants.Tags.Img.SRC_ATT_NAME;
		final String CLASS_ATT_NAME = HtmlConstants.ClassNames.ATT_NAME;

		Element img = doc.createElement(TAG_NAME);
		img.setAttribute(CLASS_ATT_NAME, className);
		img.setAttribute(SRC_ATT_NAME, src);

		return img;
	}

	/**
	 * 
	 * @param href This argument will not be null.
	 * @return
	 */
	Node createStyleSheetLinkNode(String href) {
		Objects.requireNonNull(href);

		final String TAG_NAME = HtmlConstants.Tags.Link.TAG_NAME;
		final String REL_ATT_NAME = HtmlConstants.Tags.Link.REL_ATT_NAME;
		final String HREF_ATT_NAME = HtmlConstants.Tags.Link.HREF_ATT_NAME;

		Element link = doc.createElement(TAG_NAME);
		link.setAttribute(REL_ATT_NAME, HtmlConstants.Tags.Link.STYLESHEET_REL_ATT_VALUE);
		link.setAttribute(HREF_ATT_NAME, href);

		return link;
	}
}
