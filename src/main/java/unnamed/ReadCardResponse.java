/*
 * Reads the read-card reply's TLV items by tag, and each getter returns null when its tag is
 * absent. The account and track getters decode their bytes as ASCII through one shared helper.
 */
package unnamed;

import com.zallalin.telephone.protocol.entity.ReadCardType;

/**
 * 读卡结果：标签 0x0006 卡类型，0xBF07 卡号，0x0002 二磁道，0x0003 三磁道（ASCII）
 */
public class ReadCardResponse extends PosResponse {
    public ReadCardType getCardType() {
        TlvItem item = items.get(0x0006);
        return item == null ? null : ReadCardType.fromValue(item.getByte());
    }

    public String getAccount() {
        return ascii(0xBF07);
    }

    public String getTrack2() {
        return ascii(0x0002);
    }

    public String getTrack3() {
        return ascii(0x0003);
    }

    private String ascii(int tag) {
        TlvItem item = items.get(tag);
        return item == null ? null : item.setCharset("ascii").getString();
    }
}
