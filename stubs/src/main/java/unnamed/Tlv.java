// Stand-in for the reader SDK's Tlv: one data object of a TLV string, as TlvParser.parse gives them in order.
package unnamed;

public class Tlv {

    private final String tag;
    private final String hexValue;

    Tlv(String tag, String hexValue) {
        this.tag = tag;
        this.hexValue = hexValue;
    }

    public String getTag() {
        return tag;
    }

    public byte[] getValue() {
        return HexUtil.hexToBytes(hexValue);
    }

    public String getHexValue() {
        return hexValue;
    }

    /** The whole object again as hex: tag, length (BER: 81 or 82 before lengths over 127), value. */
    @Override
    public String toString() {
        int n = hexValue.length() / 2;
        return tag + (n < 0x80 ? "" : n < 0x100 ? "81" : "82") + String.format(n < 0x100 ? "%02X" : "%04X", n) + hexValue;
    }
}
