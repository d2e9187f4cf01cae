/*
 * Holds the tag, attribute, id and class names shared by HtmlDomFactory, which writes log HTML,
 * and LogItemParserHelper, which reads it back through XPath queries built from the same
 * constants. A value changed here changes both sides at once, so HTML written with the old value
 * will no longer be matched when it is read.
 */
package selnoro.model.parser;

class HtmlConstants {
	/**
	 * Prepended to every id and class name below, so the info id becomes offline-log-info and the
	 * image class becomes offline-log-image.
	 */
	private static final String PREFIX = "offline-log-";

	static class Tags {
		static class Html {
			static final String TAG_NAME = "html";
		}

		static class Head {
			static final String TAG_NAME = "head";
		}

		static class Script {
			static final String TAG_NAME = "script";
		}

		static class Link {
			static final String TAG_NAME = "link";
			static final String REL_ATT_NAME = "rel";
			static final String HREF_ATT_NAME = "href";

			static final String STYLESHEET_REL_ATT_VALUE = "stylesheet";
		}

		static class Meta {
			static final String TAG_NAME = "meta";
			static final String CHARSET_ATT_NAME = "charset";

			static final String UTF8_CHARSET_ATT_VALUE = "UTF-8";
		}

		static class Body {
			static final String TAG_NAME = "body";
		}

		static class A {
			static final String TAG_NAME = "a";
			static final String HREF_ATT_NAME = "href";
		}

		static class Header {
			static final String TAG_NAME = "header";
		}

		static class H1 {
			static final String TAG_NAME = "h1";
		}

		static class Div {
			static final String TAG_NAME = "div";
			/**
			 * Both data attributes sit on the info div; HtmlDomFactory always writes the format
			 * version but writes the trashed-at value only when it is non-empty.
			 */
			static final String DATA_FORMAT_VERSION_ATT_NAME = "data-format-version";
			static final String DATA_TRASHED_AT_ATT_NAME = "data-trashed-at";
		}

		static class Br {
			static final String TAG_NAME = "br";
		}

		static class Img {
			static final String TAG_NAME = "img";
			static final String SRC_ATT_NAME = "src";
		}
	}

	static class ClassNames {
		static final String ATT_NAME = "class";

		static final String IMAGE = PREFIX + "image";
	}

	static class IdNames {
		static final String ATT_NAME = "id";

		static final String INFO = PREFIX + "info";
		static final String TITLE = PREFIX + "title";
		static final String HEADER_GROUP = PREFIX + "header-group";
		static final String UPDATED_AT = PREFIX + "updated-at";
		static final String CATEGORY = PREFIX + "category";
		static final String TAGS = PREFIX + "tags";

		static final String CARET_ANCHOR = PREFIX + "caret-anchor";
	}
}
