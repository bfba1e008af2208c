/*
 * Parses a stream with sparta into an XmlDocument. systemId is passed straight to the parser, and
 * parse and I/O errors propagate to the caller.
 */
package unnamed;

import com.hp.hpl.sparta.ParseException;
import com.hp.hpl.sparta.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * 拼音码表 XML 的解析（基于 sparta）
 */
class XmlParser {
	static XmlDocument parse(String systemId, InputStream in) throws ParseException, IOException {
		return new XmlDocument(Parser.parse(systemId, in));
	}
}
