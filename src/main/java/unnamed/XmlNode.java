/*
 * Wraps a sparta element so that its text can be read by an XPath relative to it.
 */
package unnamed;

import com.hp.hpl.sparta.Element;
import com.hp.hpl.sparta.ParseException;

/**
 * XML 元素，按相对 XPath 取文本
 */
class XmlNode {
	private final Element element;

	XmlNode(Element element) {
		this.element = element;
	}

	String selectText(String xpath) throws ParseException {
		return element.xpathSelectString(xpath);
	}
}
