// Stand-in for the reader SDK's HexUtil: hex, BCD and bit-string conversions, the transaction date and time, the
// text of its result codes and the default CA key (RID A000000333, index 03). The hex helpers it shares with
// HexUtil2 come from there.
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HexUtil extends HexUtil2 {

    public static String bytesToHex(byte[] bytes, int offset, int len) {
        return bytesToHexRange(bytes, offset, len);
    }

    public static String encodeHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** Packed BCD digits as a string, e.g. {0x20, 0x24} gives "2024". */
    public static String bcdToString(byte[] bcd) {
        return bytesToHex(bcd);
    }

    /** "00110000" gives 0x30. */
    public static int binaryToInt(String bits) {
        return Integer.parseInt(bits, 2);
    }

    public static int parseBinary(String bits) {
        return binaryToInt(bits);
    }

    /** yyMMdd */
    public static String currentDate() {
        return new SimpleDateFormat("yyMMdd").format(new Date());
    }

    /** HHmmss */
    public static String currentTime() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    public static String errorMessage(int code) {
        switch (code) {
        case 0x00:
            return "成功";
        case 0x0A:
            return "密码输入取消";
        case 0x0E:
            return "操作取消或超时";
        default:
            return "操作失败(" + code + ")";
        }
    }

    public static byte[] getDefaultRid() {
        return hexToBytes("A000000333");
    }

    public static byte[] getDefaultKeyIndex() {
        return new byte[] { 0x03 };
    }
}
