package selnoro.model.parser;

import selnoro.RS;

/**
 * Kinds of body-line markup. The keyword is the word between "[" and ":" in the line, such as
 * "image" in "[image:1.png]".
 */
enum MarkupType {
	IMAGE;

	/**
	 * The keyword is written into index.html, so every locale's bundle must give the same word.
	 */
	String getKeyword() {
		return switch (this) {
		case IMAGE -> RS.getMarkupImage();
		};
	}
}
