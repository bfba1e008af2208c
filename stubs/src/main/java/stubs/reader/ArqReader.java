package stubs.reader;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the YD card reader, the arqII device on the far end of the app's Bluetooth serial link. It reads
 * the app's frames, 0x02, 0x81 0x01, sequence, command type, command code, 2-byte BCD length, data, CRC-16
 * (reflected polynomial 0xA001, from the 0x81 through the data, low byte first), 0x03, and answers each with a
 * frame of the same sequence, type and code whose data is a 2-byte response code (0000 done) and the result.
 * A frame with a wrong CRC or end byte is dropped, as the app drops such answers. What it does:
 * echo; the clock (set/get); NV SRAM (4 KB, read/write); system item 2, the serial number; the EMV kernel's
 * init; a stripe read (the card the run presents, see Card; no card: "timed out" after the read's own timeout;
 * a chip card: "insert the card"); the keys (see Keys: main key under the transport key, PIN key (work key type
 * 1) and MAC key (type 2) under the main key, each checked against its check value); the MAC; the PIN block of
 * a PIN and card number, encrypted with the PIN key; and an EMV run
 * for a chip card: the kernel asks to go online (a result frame, type E0 code 01), hands out the card's data
 * objects, and on the host's answer approves ("00") or declines. Any other command: response code FFFF.
 * It keeps its memory, clock and keys per serial number, so a reconnect finds the same reader.
 */
public final class ArqReader {
    private static final Map<String, ArqReader> READERS = new HashMap<String, ArqReader>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int OK = 0x0000;

    private final String serial;
    private final Keys keys;
    private final byte[] nvSram = new byte[4096];
    private long clockOffset;
    private Map<String, byte[]> emvData = new LinkedHashMap<String, byte[]>();
    private int sequence;

    private ArqReader(String serial) {
        this.serial = serial;
        this.keys = new Keys(serial);
    }

    /** The reader with the given Bluetooth address (its serial number, see Card). */
    public static ArqReader at(String address) {
        synchronized (READERS) {
            return READERS.computeIfAbsent(Card.serial("DF", address), ArqReader::new);
        }
    }

    /** Answers the frames arriving on in until the link closes. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        try {
            while (true) {
                byte[] f = readFrame(in);
                if (f != null) {
                    synchronized (this) {
                        sequence = f[3] & 0xFF;
                        answer(f[4] & 0xFF, f[5] & 0xFF, Arrays.copyOfRange(f, 8, f.length - 3), out);
                    }
                }
            }
        } catch (EOFException e) {
            // the app closed the link
        }
    }

    private void answer(int type, int code, byte[] d, OutputStream out) throws IOException {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        int resp = OK;
        switch (type << 8 | code) {
        case 0x0001: // echo
            break;
        case 0x0B03: // set the clock, yyyyMMddHHmmss
            try {
                Date set = clockFormat().parse(new String(d, StandardCharsets.US_ASCII));
                clockOffset = set.getTime() - System.currentTimeMillis();
            } catch (ParseException e) {
                resp = 0x0B01;
            }
            break;
        case 0x0B04: // the clock
            r.write(clockFormat().format(new Date(System.currentTimeMillis() + clockOffset))
                    .getBytes(StandardCharsets.US_ASCII), 0, 14);
            break;
        case 0x0B06: // read NV SRAM: address (4 BCD), length (2 BCD)
        case 0x0B07: // write NV SRAM: address, length, data
            int addr = bcd(d, 0, 4);
            int len = bcd(d, 4, 2);
            if (addr + len > nvSram.length || (code == 0x07 && d.length < 6 + len)) {
                resp = code == 0x06 ? 0x0B02 : 0x0B03;
                break;
            }
            putBcd(r, len, 2);
            if (code == 0x06) {
                r.write(nvSram, addr, len);
            } else {
                System.arraycopy(d, 6, nvSram, addr, len);
            }
            break;
        case 0x0B08: // system item: 2 is the serial number
            if (d.length < 1 || d[0] != 2) {
                resp = 0x0B04;
                break;
            }
            r.write(serial.length());
            r.write(serial.getBytes(StandardCharsets.US_ASCII), 0, serial.length());
            break;
        case 0xE201: // EMV kernel init
            break;
        case 0x0301: // stripe read: flag, mask (10), timeout (4 BCD), ...
            resp = stripe(d.length >= 15 ? bcd(d, 11, 4) : 0, r);
            break;
        case 0x0A01: // clear all key groups
            keys.clear();
            break;
        case 0x0A05: // current key group: one group here
            break;
        case 0x0A03: // main key: type, group, length, key, verification length [, data, check value]
            resp = key(d, 2, 0) ? OK : 0x0A05;
            break;
        case 0x0A04: // work key: type, group, work key type (1 PIN, 2 MAC), length, key, ...
            resp = d.length > 2 && (d[2] == 1 || d[2] == 2) ? (key(d, 3, d[2]) ? OK : 0x0A05) : 0x0A03;
            break;
        case 0x0605: // MAC: mode, length (2 BCD), data, parameter length, parameter
            byte[] mac = d.length < 3 ? null
                    : keys.mac("mac", Arrays.copyOfRange(d, 3, Math.min(d.length, 3 + bcd(d, 1, 2))));
            if (mac == null) {
                resp = 0x0601;
            } else {
                r.write(mac, 0, 8);
            }
            break;
        case 0x0606: // encrypt a PIN: mode, PIN length, PIN (digits padded with F), card number length, card number
            int pinLen = d.length > 1 ? d[1] & 0xFF : 0;
            int panLen = d.length > 2 + pinLen ? d[2 + pinLen] & 0xFF : -1;
            byte[] block = panLen < 0 || d.length < 3 + pinLen + panLen ? null
                    : keys.pinBlock("pin", new String(d, 2, pinLen, StandardCharsets.US_ASCII).replace("F", ""),
                            new String(d, 3 + pinLen, panLen, StandardCharsets.US_ASCII));
            if (block == null) {
                resp = 0x0602;
            } else {
                r.write(block, 0, 8);
            }
            break;
        case 0xE002: // stop the EMV run
            break;
        case 0xE001: // start (or, with the host's answer code, continue) the EMV run; no answer to this frame
            emv(d, out);
            return;
        case 0xE003: // the card's data objects: count, tags (2 bytes each)
            ByteArrayOutputStream tlv = new ByteArrayOutputStream();
            for (int i = 0; d.length > 0 && i < (d[0] & 0xFF) && 3 + 2 * i <= d.length; i++) {
                String tag = String.format("%02X%02X", d[1 + 2 * i], d[2 + 2 * i]).replaceFirst("^00", "");
                if (emvData.containsKey(tag)) {
                    Wp30Reader.Tlv.emv(tlv, tag, emvData.get(tag));
                }
            }
            putBcd(r, tlv.size(), 2);
            r.write(tlv.toByteArray(), 0, tlv.size());
            break;
        default:
            if (type == 0xE0) {
                return; // the app's answers to the kernel's prompts
            }
            resp = 0xFFFF;
        }
        out.write(frame(sequence, type, code, resp, r.toByteArray()));
    }

    /** The stripe of the card the run presents. */
    private int stripe(int timeoutMs, ByteArrayOutputStream r) {
        String track2 = Card.track2();
        if (track2 == null) {
            try {
                Thread.sleep(Math.min(timeoutMs, 10000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0x0302;
        }
        if (Card.isIc()) {
            return 0x0307;
        }
        String pan = Card.pan();
        r.write(0);
        byte[] account = Keys.unhex((pan + "FFFFFFFFFFFFFFFFFFFF").substring(0, 20));
        r.write(account, 0, 10);
        String expiry = Card.expiry() == null ? "0000" : Card.expiry();
        r.write(expiry.getBytes(StandardCharsets.US_ASCII), 0, 4);
        r.write(Card.serviceCode().getBytes(StandardCharsets.US_ASCII), 0, 3);
        r.write(0); // no track 1
        byte[] t2 = track2.replace('=', 'D').getBytes(StandardCharsets.US_ASCII);
        r.write(t2.length);
        r.write(t2, 0, t2.length);
        r.write(0); // no track 3
        return OK;
    }

    /** Loads the key at d[at]: length, key, verification length, verification data, 4-byte check value. */
    private boolean key(byte[] d, int at, int workType) {
        int len = d.length > at ? d[at] & 0xFF : 0;
        if (len != 8 && len != 16 || d.length < at + 2 + len) {
            return false;
        }
        byte[] key = Arrays.copyOfRange(d, at + 1, at + 1 + len);
        int verLen = d[at + 1 + len] & 0xFF;
        byte[] check = null;
        if (verLen > 0) {
            int from = at + 2 + len;
            if (d.length < from + verLen + 4 || !Arrays.equals(Arrays.copyOfRange(d, from, from + verLen), new byte[8])) {
                return false; // the check value is the key's encryption of 8 zero bytes
            }
            check = Arrays.copyOfRange(d, from + verLen, from + verLen + 4);
        }
        return keys.load(workType == 0 ? "master" : workType == 1 ? "pin" : "mac", workType == 0 ? null : "master", key,
                check) != null;
    }

    /**
     * The EMV run. Its parameters start with mode, type, sequence, amount request, RF id, force online, account
     * selection (7 bytes), amount (6 BCD, fen), cashback (6), time (7), the host's answer code (2), ...
     * Without a host answer the card asks to go online (result 3); with one it approves on "00" (1), else
     * declines (2).
     */
    private void emv(byte[] d, OutputStream out) throws IOException {
        int result;
        if (Card.track2() == null || !Card.isIc()) {
            result = -1; // no chip card: the run ends
        } else if (d.length >= 28 && (d[26] != 0 || d[27] != 0)) {
            result = d[26] == '0' && d[27] == '0' ? 1 : 2;
        } else {
            emvData = cardData(d.length >= 13 ? Arrays.copyOfRange(d, 7, 13) : new byte[6]);
            result = 3;
        }
        try {
            Thread.sleep(200); // the app listens for the result only once its start frame is out
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        putBcd(r, result + 10000, 4); // transaction result, biased by 10000
        putBcd(r, 10000, 4);
        r.write(new byte[4], 0, 4); // no advice, no forced accept, no signature, no PIN
        putBcd(r, 0, 2); // no issuer script results
        out.write(frame((sequence % 255) + 1, 0xE0, 0x01, OK, r.toByteArray()));
    }

    private static Map<String, byte[]> cardData(byte[] amount) {
        Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
        byte[] arqc = new byte[8];
        RANDOM.nextBytes(arqc);
        byte[] unpredictable = new byte[4];
        RANDOM.nextBytes(unpredictable);
        m.put("9F26", arqc);
        m.put("9F27", new byte[] { (byte) 0x80 });
        m.put("9F37", unpredictable);
        m.put("9F36", new byte[] { 0x00, 0x01 });
        m.put("95", new byte[5]);
        m.put("9A", Keys.unhex(new SimpleDateFormat("yyMMdd").format(new Date())));
        m.put("9C", new byte[] { 0x00 });
        m.put("9F02", amount);
        m.put("5F2A", new byte[] { 0x01, 0x56 });
        m.put("82", new byte[] { 0x7C, 0x00 });
        m.put("9F1A", new byte[] { 0x01, 0x56 });
        m.put("84", Keys.unhex("A000000333010101"));
        String t2 = Card.track2().replace('=', 'D');
        m.put("57", Keys.unhex(t2.length() % 2 == 0 ? t2 : t2 + "F"));
        if (Card.expiry() != null) {
            m.put("5F24", Keys.unhex(Card.expiry() + "31"));
        }
        if (Card.sequence() != null) {
            m.put("5F34", Keys.unhex(String.format("%02d", Integer.parseInt(Card.sequence()) % 100)));
        }
        return m;
    }

    private static SimpleDateFormat clockFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setLenient(false);
        return f;
    }

    /** 0x02 0x81 0x01, sequence, type, code, length (2 BCD), response code, data, CRC (low, high), 0x03. */
    static byte[] frame(int seq, int type, int code, int resp, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x02);
        b.write(0x81);
        b.write(0x01);
        b.write(seq);
        b.write(type);
        b.write(code);
        putBcd(b, data.length + 2, 2);
        b.write(resp >> 8);
        b.write(resp);
        b.write(data, 0, data.length);
        byte[] all = b.toByteArray();
        int crc = crc16(all, 1, all.length - 1);
        b.write(crc);
        b.write(crc >> 8);
        b.write(0x03);
        return b.toByteArray();
    }

    /** The next whole frame, or null when its CRC or end byte is wrong. */
    private static byte[] readFrame(InputStream in) throws IOException {
        int c;
        while ((c = in.read()) != 0x02) {
            if (c < 0) {
                throw new EOFException();
            }
        }
        byte[] head = new byte[8];
        head[0] = 0x02;
        readFully(in, head, 1, 7);
        byte[] f = Arrays.copyOf(head, 8 + bcd(head, 6, 2) + 3);
        readFully(in, f, 8, f.length - 8);
        int crc = crc16(f, 1, f.length - 4);
        boolean ok = (f[f.length - 3] & 0xFF) == (crc & 0xFF) && (f[f.length - 2] & 0xFF) == (crc >> 8 & 0xFF);
        return ok && f[f.length - 1] == 0x03 ? f : null;
    }

    private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    /** CRC-16 with the reflected polynomial 0xA001, starting from 0. */
    static int crc16(byte[] b, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static int bcd(byte[] b, int off, int len) {
        int v = 0;
        for (int i = off; i < off + len; i++) {
            v = v * 100 + (b[i] >> 4 & 0x0F) * 10 + (b[i] & 0x0F);
        }
        return v;
    }

    private static void putBcd(ByteArrayOutputStream b, int v, int len) {
        byte[] out = new byte[len];
        for (int i = len - 1; i >= 0; i--, v /= 100) {
            out[i] = (byte) ((v % 100 / 10) << 4 | v % 10);
        }
        b.write(out, 0, len);
    }
}
