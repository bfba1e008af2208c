/*
 * Holds a parsed sparta document. selectNode wraps the element that an XPath selects in an
 * XmlNode, or returns null when nothing matches.
 */
package unnamed;

import com.hp.hpl.sparta.Document;
import com.hp.hpl.sparta.Element;
import com.hp.hpl.sparta.ParseException;

/**
 * 解析后的 XML 文档，按 XPath 取节点
 */
class XmlDocument {
	private final Document document;

	XmlDocument(Document document) {
		this.document = document;
	}

	XmlNode selectNode(String xpath) throws ParseException {
		Element element = document.xpathSelectElement(xpath);
		return element == null ? null : new XmlNode(element);
	}
}
