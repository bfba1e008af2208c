// Stand-in for the Landi adapter library's MposLibUtils: turns the AID and CA public key records of the parameter
// download (EMV TLV data) into the reader's models, and builds a PIN entry request.
package com.landicorp.android.mpos.reader.util;

import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;

import stubs.reader.Keys;
import unnamed.TlvParser;

public class MposLibUtils {

    /** An AID record (TLV with 9F06); the reserved bytes are not used. */
    public static MPosAID parseAid(byte[] reserved, byte[] record) {
        return new MPosAID(TlvParser.parse(Keys.hex(record)).get("9F06"), record);
    }

    /** A CA public key record (TLV with the RID 9F06 and the index 9F22); the reserved bytes are not used. */
    public static MPosAddPublicKeyParameter parsePublicKey(byte[] reserved, byte[] rid, byte[] record) {
        TlvParser.Items items = TlvParser.parse(Keys.hex(record));
        MPosAddPublicKeyParameter p = new MPosAddPublicKeyParameter();
        p.rid = items.containsKey("9F06") ? items.get("9F06") : Keys.hex(rid);
        p.index = items.get("9F22");
        p.record = record;
        return p;
    }

    public static MPosInputPinDataIn createMPosInputPinDataIn(byte keyIndex, byte mode, byte timeout, byte[] amount,
            String cardNo) {
        MPosInputPinDataIn in = new MPosInputPinDataIn();
        in.keyIndex = keyIndex;
        in.mode = mode;
        in.timeout = timeout;
        in.amount = amount;
        in.cardNo = cardNo;
        return in;
    }
}
