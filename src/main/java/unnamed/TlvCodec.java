/*
 * Converts between byte arrays and maps from integer tags to TLV items, where each item is a
 * two-byte big-endian tag, a two-byte big-endian length and that many value bytes. encode writes
 * entries in ascending tag order, decode accepts them in any order, and toDebugString renders a
 * map for logging in tag order.
 */
package unnamed;

import com.google.common.primitives.Ints;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * TLV encoder/decoder.
 */
public final class TlvCodec {

	/**
	 * Copies into a TreeMap so lines appear in ascending tag order; tags flagged by isSensitiveTag
	 * show their value encrypted instead of in plain hex.
	 */
	public static String toDebugString(HashMap<Integer, TlvItem> map) {
		StringBuilder sb = new StringBuilder();
		TreeMap<Integer, TlvItem> sorted = new TreeMap<Integer, TlvItem>(map);
		sb.append(System.getProperty("line.separator"));
		for (Map.Entry<Integer, TlvItem> entry : sorted.entrySet()) {
			Integer tag = entry.getKey();
			String hexString = "";
			TlvItem tlvItem = entry.getValue();
			if (tlvItem != null) {
				hexString = tlvItem.toString();
				if (isSensitiveTag(tag)) {
					hexString = "[" + ByteUtils.toSpacedHex(DesEcbCrypto
							.encrypt(tlvItem.getBytes(), CipherKeys.tlvKey.bytes))
							+ "]";
				}
			}
			sb.append(String.format("", tag, hexString));
			sb.append(System.getProperty("line.separator"));
		}

		return sb.toString();
	}

	private static boolean isSensitiveTag(int tag) {
		return Ints.contains(new int[] {}, tag);
	}

	/**
	 * Decode data stored in TLV to a HashMap.
	 * 
	 * @param data
	 *            TLV data to decode
	 * @return HashMap of TLV items.
	 */
	public static HashMap<Integer, TlvItem> decode(byte[] data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		HashMap<Integer, TlvItem> map = new HashMap<Integer, TlvItem>();

		// Each pass consumes one whole item; input ending partway through a tag, length or value
		// throws BufferUnderflowException, e.g. FF 00 00 02 31 stops one value byte short.
		while (bais.available() > 0) {
			TlvItem tlvItem = new TlvEntry();
			// Read first two bytes as tag name
			int inStartTag = bais.read();
			int inEndTag = bais.read();
			if (inStartTag == -1 || inEndTag == -1) {
				throw new BufferUnderflowException();
			}
			// Example: bytes FF 00 give tag 0xFF00; a following 00 01 32 gives length 1 and the
			// value {0x32}.
			int tag = (inStartTag << 8) | inEndTag;

			// Read two bytes as tag length
			inStartTag = bais.read();
			inEndTag = bais.read();
			if (inStartTag == -1 || inEndTag == -1) {
				throw new BufferUnderflowException();
			}
			int tagValueLength = (inStartTag << 8) | inEndTag;
			if (tagValueLength > 0xFFFF || tagValueLength < 0) {
				throw new BufferUnderflowException();
			}

			// Read bytes as tag data
			byte[] tagData = new byte[tagValueLength];
			int length = 0;
			try {
				length = bais.read(tagData);
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			if (length >= 0 && length != tagValueLength) {
				throw new BufferUnderflowException();
			}
			tlvItem.setBytes(tagData);
			// A repeated tag overwrites the earlier item, so only the last occurrence survives.
			map.put(new Integer(tag), tlvItem);
		}

		return map;
	}

	/**
	 * Encode TLV data from the given HashMap.
	 * 
	 * @param map
	 *            HashMap to encode
	 * @return TLV structured data
	 */
	public static byte[] encode(HashMap<Integer, TlvItem> map)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		List<Map.Entry<Integer, TlvItem>> list = new ArrayList<Map.Entry<Integer, TlvItem>>(
				map.entrySet());
		// Sorting by tag makes output independent of HashMap iteration order, so the same items
		// always encode to the same bytes.
		Collections.sort(list, new Comparator<Map.Entry<Integer, TlvItem>>() {
			@Override
			public int compare(Map.Entry<Integer, TlvItem> arg0,
					Map.Entry<Integer, TlvItem> arg1) {
				return arg0.getKey().compareTo(arg1.getKey());
			}
		});
		for (Map.Entry<Integer, TlvItem> entry : list) {
			Integer tag = entry.getKey();
			TlvItem tlvItem = entry.getValue();

			byte b1 = (byte) (tag / 256);
			byte b2 = (byte) (tag % 256);
			baos.write(b1);
			baos.write(b2);
			// A null item is written as a zero length with no value bytes.
			if (tlvItem != null) {
				b1 = (byte) (tlvItem.getBytes().length / 256);
				b2 = (byte) (tlvItem.getBytes().length % 256);
				baos.write(b1);
				baos.write(b2);
				baos.write(tlvItem.getBytes());
			} else {
				baos.write((byte) 0);
				baos.write((byte) 0);
			}
		}

		return baos.toByteArray();
	}
}
