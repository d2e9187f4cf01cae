package selnoro.model.parser;

import java.util.Objects;

class BodyLineParserImpl implements BodyLineParser {

	BodyLineParserImpl() {
	}

	/**
	 * Parse a text line of the body.
	 * 
	 * @param line
	 * @return
	 */
	@Override
	public ParsedBodyLine parse(String line) {
		// Only IMAGE markup survives as its own line type. Any other markup, or markup that fails
		// to parse, becomes an empty TEXT line, so its content is dropped.
		Objects.requireNonNull(line);

		// マークアップ以外なら
		if (!MarkupUtil.isMarkupText(line)) {
			return createAsText(line);
		}

		// マークアップ要素
		MarkupItem markupItem = MarkupUtil.parse(line).orElse(null);
		if (markupItem == null) {
			// 念の為
			return createAsText("");
		}

		// マークアップ種類
		if (markupItem.getType() == MarkupType.IMAGE) {
			// The value is the markup's own value, not the whole source line.
			return new ParsedBodyLine(ParsedBodyLine.Type.IMAGE, markupItem.getValue());
		}

		return createAsText("");
	}

	/**
	 * 未加工のラインをTEXTでラップします
	 * 
	 * @param line
	 * @return
	 */
	private ParsedBodyLine createAsText(String line) {
		return new ParsedBodyLine(ParsedBodyLine.Type.TEXT, line);
	}
}
