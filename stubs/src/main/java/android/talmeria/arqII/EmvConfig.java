// Stand-in for the arqII reader SDK's EMV terminal configuration: the values the app sets, written to and
// read from the reader's byte layout (fixed order, big-endian numbers, length-prefixed strings).
package android.talmeria.arqII;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class EmvConfig {
    public enum Status { PBOC2_ENB }

    public enum ICS { CP_Support_Force_Online, CP_Support_Force_Accept, MISC_Support_Account_Select }

    private int status;
    private int icsOptions;
    private boolean ecIndicator, smIndicator, statusCheck;
    private long transRefConv, acqId;
    private byte type;
    private int transCurrCode, transCurrExp, transRefCurrCode, transRefCurrExp, termCountryCode;
    private int merCategoryCode, posEntry, fallbackPosentry;
    private String defaultDdol = "", defaultTdol = "", terminalId = "", merchantId = "", merchantName = "",
            ifdSerialNum = "";

    public void setStatus(Status s) { status |= 1 << s.ordinal(); }
    public void icsOptSet(ICS option) { icsOptions |= 1 << option.ordinal(); }
    public void setEcIndicator(boolean v) { ecIndicator = v; }
    public void setSmIndicator(boolean v) { smIndicator = v; }
    public void setStatusCheck(boolean v) { statusCheck = v; }
    public void setTransRefConv(long v) { transRefConv = v; }
    public void setAcqId(long v) { acqId = v; }
    public void setType(byte v) { type = v; }
    public void setTransCurrCode(int v) { transCurrCode = v; }
    public void setTransCurrExp(int v) { transCurrExp = v; }
    public void setTransRefCurrCode(int v) { transRefCurrCode = v; }
    public void setTransRefCurrExp(int v) { transRefCurrExp = v; }
    public void setTermCountryCode(int v) { termCountryCode = v; }
    public void setMerCategoryCode(int v) { merCategoryCode = v; }
    public void setPosEntry(int v) { posEntry = v; }
    public void setFallbackPosentry(int v) { fallbackPosentry = v; }
    public void setDefaultDdol(String v) { defaultDdol = v; }
    public void setDefaultTdol(String v) { defaultTdol = v; }
    public void setTerminalId(String v) { terminalId = v; }
    public void setMerchantId(String v) { merchantId = v; }
    public void setMerchantName(String v) { merchantName = v; }
    public void setIfdSerialNum(String v) { ifdSerialNum = v; }

    /** Writes the configuration at offset and returns the offset after it. */
    public int outEmvConfig(byte[] buf, int offset) {
        ByteBuffer b = ByteBuffer.wrap(buf, offset, buf.length - offset);
        b.putInt(status).putInt(icsOptions).put((byte) ((ecIndicator ? 1 : 0) | (smIndicator ? 2 : 0) | (statusCheck ? 4 : 0)));
        b.putLong(transRefConv).putLong(acqId).put(type);
        for (int v : new int[] { transCurrCode, transCurrExp, transRefCurrCode, transRefCurrExp, termCountryCode,
                merCategoryCode, posEntry, fallbackPosentry }) {
            b.putInt(v);
        }
        for (String s : new String[] { defaultDdol, defaultTdol, terminalId, merchantId, merchantName, ifdSerialNum }) {
            byte[] t = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            b.put((byte) t.length).put(t);
        }
        return b.position();
    }

    /** Reads a configuration written by outEmvConfig at offset and returns the offset after it. */
    public int inEmvConfig(byte[] buf, int offset) {
        ByteBuffer b = ByteBuffer.wrap(buf, offset, buf.length - offset);
        status = b.getInt();
        icsOptions = b.getInt();
        int flags = b.get();
        ecIndicator = (flags & 1) != 0;
        smIndicator = (flags & 2) != 0;
        statusCheck = (flags & 4) != 0;
        transRefConv = b.getLong();
        acqId = b.getLong();
        type = b.get();
        transCurrCode = b.getInt(); transCurrExp = b.getInt(); transRefCurrCode = b.getInt();
        transRefCurrExp = b.getInt(); termCountryCode = b.getInt(); merCategoryCode = b.getInt();
        posEntry = b.getInt(); fallbackPosentry = b.getInt();
        String[] s = new String[6];
        for (int i = 0; i < s.length; i++) {
            byte[] t = new byte[b.get() & 0xff];
            b.get(t);
            s[i] = new String(t, StandardCharsets.UTF_8);
        }
        defaultDdol = s[0]; defaultTdol = s[1]; terminalId = s[2]; merchantId = s[3]; merchantName = s[4];
        ifdSerialNum = s[5];
        return b.position();
    }
}
