package unnamed;

import com.hp.hpl.sparta.ParseException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A class wrapping the Gwoyeu Romatzyh mapping file.
 */
class GwoyeuMapping {
	private XmlDocument document;

	/**
	 * Hide the constructor. The mapping document will be loaded when an
	 * instance is created.
	 */
	private GwoyeuMapping() {
		loadDocument();
	}

	private void setDocument(XmlDocument document) {
		this.document = document;
	}

	static GwoyeuMapping getInstance() {
		return GwoyeuMapping.Holder.instance;
	}

	static class Holder {
		final static GwoyeuMapping instance = new GwoyeuMapping();
	}

	/**
	 * Load mapping XML file. Invoked only through the constructor.
	 */
	private void loadDocument() {
		try {
			setDocument(XmlParser.parse("", ResourceLoader.openResource("/pinyindb/pinyin_gwoyeu_mapping.xml")));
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
