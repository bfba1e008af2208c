/*
 * Parses a hex string of three TLV fields and checks the map from tag to value: a two-byte tag, a
 * one-byte tag, and a tag whose length is in long form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class TlvParserTest {

    @Test
    public void parsesShortLongAndTwoByteTags() {
        StringBuilder longValue = new StringBuilder();
        // 130 bytes, 00 to 81 in hex, 260 characters; more than 127 bytes, so the length needs the
        // long form 81 82.
        for (int i = 0; i < 130; i++) {
            longValue.append(String.format("%02X", i & 0xff));
        }
        // 9F02: two-byte tag, short length; 5A: one-byte tag; DF01: length in long form (81 82 = 130 bytes)
        String tlv = "9F0206000000012345" + "5A086222020000001234" + "DF018182" + longValue;

        Map<String, String> map = TlvParser.parse(tlv);

        assertEquals(3, map.size());
        assertEquals("000000012345", map.get("9F02"));
        assertEquals("6222020000001234", map.get("5A"));
        assertEquals(longValue.toString(), map.get("DF01"));
    }
}
