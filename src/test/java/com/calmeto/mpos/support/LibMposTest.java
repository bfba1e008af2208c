/*
 * Round-trips a consume request through MesgUtil. The fields set on a MesgReq are packed into a
 * length-prefixed message with a type and a bitmap, then unpacked into a MesgResp and compared.
 * The MAC input, built before field 64 is filled, is checked against the packed bytes and against
 * what the reply side recomputes.
 */
package com.calmeto.mpos.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;

import java.util.Arrays;

import org.junit.Test;

public class LibMposTest {

    /**
     * These are all the fields consume() sets, so the round trip compares each one.
     */
    private static final int[] FIELDS = {3, 4, 11, 22, 25, 35, 41, 42, 46, 49, 59, 60, 64};

    /** The request ConsumeService builds for a swiped card without PIN. */
    private MesgReq consume() {
        return new MesgReq().add(3, "000000").add(4, "000000012345").add(11, "000042").add(25, "00")
                .add(35, "6222021234567890=2512".getBytes()).add(41, "12345678").add(42, "123456789012345")
                .add(49, "156").add(60, "22|000001|000501").add(22, "022")
                .add(46, "123456|defuser|3|M001|门店备注").add(59, "265|ORD001").add(64, "");
    }

    @Test
    public void consumeTextPacksAndUnpacksToTheSameFields() {
        MesgReq req = consume();
        // consume() adds field 64 empty; it gets eight hex-coded bytes only here, so the packed
        // message ends with a full MAC field.
        req.replace(64, "0102030405060708");
        byte[] packed = MesgUtil.packMesg(12, req.toString(), 1);

        MesgResp resp = new MesgResp(MesgUtil.unPackMesg(12, packed, 1));
        for (int field : FIELDS) {
            assertEquals("field " + field, req.get(field), resp.get(field));
        }
        // a reply of another message type is refused
        assertNull(MesgUtil.unPackMesg(22, packed, 1));
    }

    @Test
    public void macDataRunsFromMessageTypeToBeforeField64OnBothSides() {
        MesgReq req = consume();
        // The MAC input is packed while field 64 is still empty, so it cannot depend on the MAC it
        // protects.
        byte[] macData = MesgUtil.packMac(12, req.toString(), 1);
        req.replace(64, "0102030405060708");
        byte[] packed = MesgUtil.packMesg(12, req.toString(), 1);

        // 2-byte length, then type 0012 and a bitmap with bit 64 set, ..., then the 8 MAC bytes
        assertEquals(packed.length - 2, ((packed[0] & 0xFF) << 8) | (packed[1] & 0xFF));
        assertArrayEquals(new byte[] {0x00, 0x12}, Arrays.copyOfRange(packed, 2, 4));
        // Two length bytes and two type bytes come first, so the eight-byte bitmap spans bytes 4
        // to 11, and the low bit of byte 11 is bit 64.
        assertEquals(1, packed[11] & 0x01);
        // The packed message without its two length bytes and its last eight bytes must equal the
        // MAC input exactly.
        assertArrayEquals(Arrays.copyOfRange(packed, 2, packed.length - 8), macData);
        // what verifyRespMac computes for the same message as received
        assertArrayEquals(macData, MesgUtil.packMacResp(12, MesgUtil.byte2hex(packed), 1));
    }
}
