package selnoro.common;

import java.util.Objects;
import java.util.Optional;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XPathUtil {

	private XPathUtil() {}

	/**
	 * 式に一致した最初のノードのテキストを返す. 一致しない場合は空.
	 */
	public static Optional<String> getText(XPathExpression exp, Node node) {
		return evaluateNode(exp, node).map(Node::getTextContent);
	}

	/**
	 * 式に一致した最初のノードが要素の場合にその要素を返す. それ以外は空.
	 */
	public static Optional<Element> getElement(XPathExpression exp, Node node) {
		return evaluateNode(exp, node)
				.filter(n -> n instanceof Element)
				.map(n -> (Element)n);
	}

	private static Optional<Node> evaluateNode(XPathExpression exp, Node node) {
		Objects.requireNonNull(exp);
		Objects.requireNonNull(node);
		// XPathExpression is not thread-safe, and callers share compiled expressions as static
		// fields.
		synchronized (exp) {
			try {
				return Optional.ofNullable((Node)exp.evaluate(node, XPathConstants.NODE));
			} catch (XPathExpressionException e) {
				// Only an expression that does not yield a node set gets here, which is a program
				// error.
				throw new IllegalArgumentException(e);
			}
		}
	}

}
