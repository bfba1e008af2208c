package unnamed;

import com.hp.hpl.sparta.ParseException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A class wrapping the pinyin mapping file.
 */
class PinyinMapping {
	private XmlDocument document;

	/**
	 * Hide the constructor. The mapping document will be loaded when an
	 * instance is created.
	 */
	private PinyinMapping() {
		loadDocument();
	}

	private void setDocument(XmlDocument document) {
		this.document = document;
	}

	static PinyinMapping getInstance() {
		return PinyinMapping.Holder.instance;
	}

	static class Holder {
		final static PinyinMapping instance = new PinyinMapping();
	}

	/**
	 * Load mapping XML file. Invoked only through the constructor.
	 */
	private void loadDocument() {
		try {
			setDocument(XmlParser.parse("", ResourceLoader.openResource("/pinyindb/pinyin_mapping.xml")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Returns the document.
	 */
	XmlDocument getDocument() {
		return document;
	}
}
