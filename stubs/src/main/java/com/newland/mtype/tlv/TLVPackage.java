// Stand-in for the card-reader SDK's TLVPackage: values by tag, in the order they were appended; pack() gives
// them as BER-TLV bytes (tags above 0xFF on two bytes, lengths of 128 and more as 0x81 n or 0x82 n n).
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TLVPackage {

    private final Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();

    public void append(int tag, byte[] value) {
        values.put(tag, value);
    }

    public void deleteByTag(int tag) {
        values.remove(tag);
    }

    /** The value of the tag, or null when the package lacks it. */
    public byte[] getValue(int tag) {
        return values.get(tag);
    }

    /** The tags the package holds; read by the stand-in's Device when the app stores parameters. */
    public Set<Integer> tags() {
        return values.keySet();
    }

    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : values.entrySet()) {
            int tag = e.getKey();
            byte[] v = e.getValue();
            if (tag > 0xFF) {
                out.write(tag >> 8);
            }
            out.write(tag);
            if (v.length >= 0x100) {
                out.write(0x82);
                out.write(v.length >> 8);
            } else if (v.length >= 0x80) {
                out.write(0x81);
            }
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }
}
