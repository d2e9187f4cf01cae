package selnoro.model.parser;

/**
 * 本文の一行を解析するクラスです
 * 
 *
 */
public interface BodyLineParser {
	/**
	 * Every call returns a new parser with no shared state.
	 */
	public static BodyLineParser create() {
		return new BodyLineParserImpl();
	}

	/**
	 * Parse a text line of the body.
	 * 
	 * @param line
	 * @return
	 */
	ParsedBodyLine parse(String line);
}
