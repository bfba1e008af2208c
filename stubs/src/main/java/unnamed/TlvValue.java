// Stand-in for the reader SDK's base of its transaction-parameter values (RidParam, TransDateItem, ...): one value,
// given as hex or as bytes, that the SDK sends as a data object (e.g. the date 9A, the currency 5F2A).
package unnamed;

public abstract class TlvValue {

    byte[] value;

    public void setValue(String hex) {
        value = HexUtil.hexToBytes(hex);
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    /** The value as hex, or the default when none was set. */
    static String hex(TlvValue v, String otherwise) {
        return v == null || v.value == null ? otherwise : HexUtil.bytesToHex(v.value);
    }
}
