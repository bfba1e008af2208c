/*
 * Parses a hex string of BER-style TLV records into an Items map that also remembers record order.
 * parse walks from the start, calling readTag and then readLength at each position and slicing out
 * the value. It stops when the cursor lands exactly on the end. Each pair of hex characters is one
 * byte, so all offsets move in steps of two characters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class TlvParser {

    /**
     * 解析TLV格式字符串
     *
     * @param tlv TLV格式的字符串
     * @return 映射表，键是TAG值，值是VALUE；遍历时按顺序给出各项 Tlv
     */
    public static Items parse(String tlv) {
        Items tlvTable = new Items();

        int start = 0;
        // The loop ends only when the cursor equals the length. A truncated string makes substring
        // throw StringIndexOutOfBoundsException, and non-hex text makes parseInt throw
        // NumberFormatException.
        while (start != tlv.length()) {
            String tag = readTag(tlv, start);
            LengthResult lengthResult = readLength(
                    tlv, start + tag.length());

            int length = lengthResult.getLength();
            start = lengthResult.getOffset();
            // The length counts bytes, so the value spans twice as many hex characters; for
            // example, length 3 takes 6 characters.
            String value = tlv.substring(
                    start,
                    start + 2 * length);
            start += value.length();
            // For a repeated tag, the map keeps only the last value, while the list keeps every
            // record.
            tlvTable.put(tag, value);
            tlvTable.list.add(new Tlv(tag, value));
        }
        return tlvTable;
    }

    /** 按 TAG 取值的映射表；遍历时按原顺序给出各项 Tlv（读卡器驱动按此读取） */
    public static class Items extends HashMap<String, String> implements Iterable<Tlv> {
        /**
         * Keeps records in input order, duplicates included, for iteration. The map side provides
         * lookup by tag.
         */
        private final List<Tlv> list = new ArrayList<Tlv>();

        @Override
        public Iterator<Tlv> iterator() {
            return list.iterator();
        }
    }

    private static LengthResult readLength(String tlv, int tagEnd) {
        String strLength;
        int end;
        int firstByte = Integer.parseInt(
                tlv.substring(
                        tagEnd,
                        tagEnd + 2),
                16);
        // If bit 7 is clear, this is the short form and the byte itself is the length: "05" gives
        // 5. If bit 7 is set, the low 7 bits count the length bytes that follow: "8190" reads one
        // byte and gives 144.
        int firstBit = (firstByte >>> 7) & 0x1;
        if (firstBit == 0) {
            strLength = tlv.substring(
                    tagEnd,
                    tagEnd + 2);
            end = tagEnd + 2;
        } else {
            int bytes = (firstByte & 0x7F);
            strLength = tlv.substring(
                    tagEnd + 2,
                    tagEnd + 2 + bytes * 2);
            end = tagEnd + 2 + bytes * 2;
        }

        return new LengthResult(Integer.parseInt(strLength, 16), end);
    }

    private static String readTag(String tlv, int start) {
        String tag;
        String firstTag = StringUtils.substring(tlv, start, start + 2);
        // A first byte whose low five bits are all set marks a two-byte tag; for example, 9F (1001
        // 1111) starts "9F26". This reads at most two tag bytes.
        if ((Integer.parseInt(firstTag, 16) & 0x1F) == 0x1F) {
            tag = tlv.substring(start, start + 4);
        } else {
            tag = tlv.substring(start, start + 2);
        }
        return tag;
    }
}
