package stubs.reader;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the WP30 card reader (the terminal on the far end of the app's Bluetooth serial link). It reads
 * the app's frames, 0x02, 2-byte seed, 2-byte length, 2-byte head length, head TLV, 2-byte body length, body,
 * 0x03, XOR of all before it, and answers each request with one frame carrying the same seed and protocol
 * version 1 (a frame with a wrong XOR or tail is dropped, as the app drops such answers). The body of a request
 * is its command byte, a status byte and TLV fields (2-byte tag, 2-byte length); the answer's body is the command
 * byte, a result code (00 done; EE timed out / no card; EF cancelled; FD bad data; FE unknown command; FF other
 * error) and TLV fields. A step notice of an EMV read is type F0 with the step as result code.
 * What it keeps, per serial number (a reconnect finds the same reader): terminal parameters (tags AF01..), the
 * record file, keys (see Keys) and the amount of the current sale. The card is the one the run presents (Card).
 */
public final class Wp30Reader {
    private static final Map<String, Wp30Reader> READERS = new HashMap<String, Wp30Reader>();
    private static final Charset GBK = Charset.forName("GBK");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int TAG_PIN = 0x0007, TAG_ACCOUNT = 0xBF07, TAG_RECORD = 0xBF10;

    private final String serial;
    private final Keys keys;
    private final Map<Integer, String> params = new HashMap<Integer, String>();
    private final Map<String, byte[]> records = new HashMap<String, byte[]>();
    private int recordType = -1;
    private String amount = "000000000000";

    private Wp30Reader(String serial) {
        this.serial = serial;
        this.keys = new Keys(serial);
    }

    /** The reader with the given Bluetooth address (its serial number, see Card). */
    public static Wp30Reader at(String address) {
        synchronized (READERS) {
            return READERS.computeIfAbsent(Card.serial("WP", address), Wp30Reader::new);
        }
    }

    /** Answers the frames arriving on in until the link closes. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        try {
            while (true) {
                byte[] frame = readFrame(in);
                if (frame == null) {
                    continue;
                }
                byte[] seed = { frame[1], frame[2] };
                int headLength = u16(frame, 5);
                int bodyStart = 7 + headLength + 2;
                byte[] body = new byte[u16(frame, 7 + headLength)];
                System.arraycopy(frame, bodyStart, body, 0, body.length);
                synchronized (this) {
                    answer(body, seed, out);
                }
            }
        } catch (EOFException e) {
            // the app closed the link
        }
    }

    private void answer(byte[] body, byte[] seed, OutputStream out) throws IOException {
        if (body.length < 2) {
            out.write(frame(seed, reply((byte) 0, 0xFD, null)));
            return;
        }
        byte cmd = body[0];
        Map<Integer, byte[]> req;
        try {
            req = Tlv.decode(body, 2);
        } catch (IllegalArgumentException e) {
            out.write(frame(seed, reply(cmd, 0xFD, null)));
            return;
        }
        Map<Integer, byte[]> res = new LinkedHashMap<Integer, byte[]>();
        int code = 0x00;
        switch (cmd & 0xFF) {
        case 0x01: // 设备初始化: serial number, clock, record file type
            res.put(0x000B, serial.getBytes(StandardCharsets.US_ASCII));
            res.put(0xBF0E, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes(StandardCharsets.US_ASCII));
            if (recordType != -1) {
                res.put(0xEF14, new byte[] { (byte) (recordType >> 8), (byte) recordType });
            }
            break;
        case 0x02: // 下发密钥密文: master key (BF25), PIN key (BF08), MAC key (BF09), each optionally with check value
            code = loadKeys(req) ? 0x00 : 0xFF;
            break;
        case 0x03: // 更新终端参数: parameter tags AFxx; a title alone is the clock, which this reader keeps itself
            for (Map.Entry<Integer, byte[]> e : req.entrySet()) {
                if ((e.getKey() & 0xFF00) == 0xAF00) {
                    params.put(e.getKey(), new String(e.getValue(), e.getKey() == 0xAF09 ? GBK : StandardCharsets.US_ASCII));
                }
            }
            break;
        case 0x04: // 读取终端参数: every tag asked for, empty when never set
            for (Integer tag : req.keySet()) {
                String v = params.containsKey(tag) ? params.get(tag) : "";
                res.put(tag, v.getBytes(tag == 0xAF09 ? GBK : StandardCharsets.US_ASCII));
            }
            break;
        case 0x05: // 初始化记录文件
            byte[] type = req.get(0xEF14);
            recordType = type == null || type.length != 2 ? -1 : u16(type, 0);
            records.clear();
            break;
        case 0x06: // 保存记录: sequence(4) + index(4) + payload
        case 0x07: // 读取记录
        case 0x08: // 删除记录
            byte[] rec = req.get(TAG_RECORD);
            if (rec == null || rec.length < 8) {
                code = 0xFD;
                break;
            }
            String key = Keys.hex(Arrays.copyOf(rec, 8));
            if (cmd == 0x06) {
                records.put(key, Arrays.copyOfRange(rec, 8, rec.length));
            } else if (!records.containsKey(key)) {
                code = 0xFF;
            } else if (cmd == 0x07) {
                res.put(TAG_RECORD, records.get(key));
            } else {
                records.remove(key);
            }
            break;
        case 0x09: // 流水号加一 (AF06), six digits
            String no = params.get(0xAF06);
            int next = (no == null || !no.matches("\\d+") ? 0 : Integer.parseInt(no) + 1) % 1000000;
            params.put(0xAF06, String.format("%06d", next));
            res.put(0xAF06, params.get(0xAF06).getBytes(StandardCharsets.US_ASCII));
            break;
        case 0x13: // 显示信息
        case 0x50: // EMV设置AID参数
        case 0x51: // EMV设置IC卡公钥参数
        case 0xE0: // 取消操作
            break;
        case 0x14: // 数据安全处理: MAC of the data (0x0001)
            byte[] mac = req.containsKey(0x0001) ? keys.mac("mac", req.get(0x0001)) : null;
            if (mac == null) {
                code = 0xFF;
            } else {
                res.put(0x0064, mac);
            }
            break;
        case 0x15: // 查询打印机状态: this reader has no printer
            res.put(0xBF21, new byte[] { 0x01 });
            break;
        case 0x23: // 接收金额, 12 digits in fen
            amount = req.containsKey(0xBF1B) ? new String(req.get(0xBF1B), StandardCharsets.US_ASCII) : amount;
            break;
        case 0x21: // 读卡
            code = readCard(res);
            break;
        case 0x22: // 输入密码
            byte[] block = keys.pinBlock("pin", Card.pin(), Card.pan());
            if (block == null || Card.pan() == null) {
                code = 0xFF;
            } else if (!Card.pin().isEmpty()) {
                res.put(TAG_PIN, block);
            }
            break;
        case 0x52: // EMV开始交易: a step notice, then the chip's data
            if (Card.track2() == null || !Card.isIc()) {
                code = 0xEE;
                break;
            }
            out.write(frame(seed, reply((byte) 0xF0, 0x02, null)));
            code = emv(res);
            break;
        case 0x53: // EMV联机数据处理: the card takes the host's answer; no script results
            break;
        default:
            code = 0xFE;
        }
        out.write(frame(seed, reply(cmd, code, res)));
    }

    private boolean loadKeys(Map<Integer, byte[]> req) {
        boolean ok = true;
        if (req.containsKey(0xBF25)) {
            byte[] v = req.get(0xBF25);
            ok = keys.load("master", null, key(v), check(v)) != null;
        }
        if (ok && req.containsKey(0xBF08)) {
            byte[] v = req.get(0xBF08);
            ok = keys.load("pin", "master", key(v), check(v)) != null;
        }
        if (ok && req.containsKey(0xBF09)) {
            byte[] v = req.get(0xBF09);
            ok = keys.load("mac", "master", key(v), check(v)) != null;
        }
        return ok;
    }

    /** A key field is the key (8 or 16 bytes), optionally followed by a 4-byte check value. */
    private static byte[] key(byte[] v) {
        return v.length == 12 || v.length == 20 ? Arrays.copyOf(v, v.length - 4) : v;
    }

    private static byte[] check(byte[] v) {
        return v.length == 12 || v.length == 20 ? Arrays.copyOfRange(v, v.length - 4, v.length) : null;
    }

    private int readCard(Map<Integer, byte[]> res) {
        String track2 = Card.track2();
        if (track2 == null) {
            return 0xEE;
        }
        res.put(0x0006, new byte[] { (byte) (Card.isIc() ? 0x01 : 0x00) });
        res.put(TAG_ACCOUNT, Card.pan().getBytes(StandardCharsets.US_ASCII));
        if (!Card.isIc()) {
            res.put(0x0002, track2.replace('D', '=').getBytes(StandardCharsets.US_ASCII));
        }
        return 0x00;
    }

    /** Field 55 (0x0055), the other card tags (0x0057) and, with a PIN, the PIN block (0x0007). */
    private int emv(Map<Integer, byte[]> res) {
        String pan = Card.pan();
        byte[] arqc = new byte[8];
        RANDOM.nextBytes(arqc);
        byte[] unpredictable = new byte[4];
        RANDOM.nextBytes(unpredictable);
        ByteArrayOutputStream f55 = new ByteArrayOutputStream();
        Tlv.emv(f55, "9F26", arqc);
        Tlv.emv(f55, "9F27", new byte[] { (byte) 0x80 });
        Tlv.emv(f55, "9F37", unpredictable);
        Tlv.emv(f55, "9F36", new byte[] { 0x00, 0x01 });
        Tlv.emv(f55, "95", new byte[5]);
        Tlv.emv(f55, "9A", Keys.unhex(new SimpleDateFormat("yyMMdd").format(new Date())));
        Tlv.emv(f55, "9C", new byte[] { 0x00 });
        Tlv.emv(f55, "9F02", Keys.unhex(amount));
        Tlv.emv(f55, "5F2A", new byte[] { 0x01, 0x56 });
        Tlv.emv(f55, "82", new byte[] { 0x7C, 0x00 });
        Tlv.emv(f55, "9F1A", new byte[] { 0x01, 0x56 });
        Tlv.emv(f55, "84", Keys.unhex("A000000333010101"));
        res.put(0x0055, f55.toByteArray());
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        Tlv.emv(other, "5A", Keys.unhex(pan.length() % 2 == 0 ? pan : pan + "F"));
        if (Card.expiry() != null) {
            Tlv.emv(other, "5F24", Keys.unhex(Card.expiry() + "31"));
        }
        if (Card.sequence() != null) {
            Tlv.emv(other, "5F34", Keys.unhex(String.format("%02d", Integer.parseInt(Card.sequence()) % 100)));
        }
        String t2 = Card.track2().replace('=', 'D');
        Tlv.emv(other, "57", Keys.unhex(t2.length() % 2 == 0 ? t2 : t2 + "F"));
        res.put(0x0057, other.toByteArray());
        byte[] block = keys.pinBlock("pin", Card.pin(), pan);
        if (block != null && !Card.pin().isEmpty()) {
            res.put(TAG_PIN, block);
        }
        return 0x00;
    }

    private static byte[] reply(byte type, int code, Map<Integer, byte[]> fields) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(type);
        b.write(code);
        if (fields != null) {
            byte[] tlv = Tlv.encode(fields);
            b.write(tlv, 0, tlv.length);
        }
        return b.toByteArray();
    }

    /** 0x02, seed, length, head length, head (version "1", no encryption), body length, body, 0x03, XOR. */
    static byte[] frame(byte[] seed, byte[] body) {
        Map<Integer, byte[]> h = new LinkedHashMap<Integer, byte[]>();
        h.put(0xFF00, "1".getBytes(StandardCharsets.US_ASCII));
        h.put(0xFF01, new byte[] { 0 });
        byte[] head = Tlv.encode(h);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x02);
        b.write(seed, 0, 2);
        put16(b, 2 + 2 + head.length + body.length);
        put16(b, head.length);
        b.write(head, 0, head.length);
        put16(b, body.length);
        b.write(body, 0, body.length);
        b.write(0x03);
        byte[] all = b.toByteArray();
        byte x = 0;
        for (byte a : all) {
            x ^= a;
        }
        b.write(x);
        return b.toByteArray();
    }

    /** The next whole frame, or null when it fails its XOR or tail check. */
    private static byte[] readFrame(InputStream in) throws IOException {
        int c;
        while ((c = in.read()) != 0x02) {
            if (c < 0) {
                throw new EOFException();
            }
        }
        byte[] start = { 0x02, (byte) next(in), (byte) next(in), (byte) next(in), (byte) next(in) };
        byte[] frame = new byte[5 + u16(start, 3) + 2];
        System.arraycopy(start, 0, frame, 0, 5);
        for (int i = 5; i < frame.length; i++) {
            frame[i] = (byte) next(in);
        }
        byte x = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            x ^= frame[i];
        }
        return frame[frame.length - 2] == 0x03 && x == frame[frame.length - 1] ? frame : null;
    }

    private static int next(InputStream in) throws IOException {
        int c = in.read();
        if (c < 0) {
            throw new EOFException();
        }
        return c;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    private static void put16(ByteArrayOutputStream b, int v) {
        b.write(v >> 8);
        b.write(v);
    }

    /** The reader's TLV: 2-byte tag, 2-byte length, value; and EMV BER-TLV for the chip's data. */
    static final class Tlv {
        static Map<Integer, byte[]> decode(byte[] b, int from) {
            Map<Integer, byte[]> m = new LinkedHashMap<Integer, byte[]>();
            int i = from;
            while (i < b.length) {
                if (i + 4 > b.length || i + 4 + u16(b, i + 2) > b.length) {
                    throw new IllegalArgumentException("TLV cut short");
                }
                int len = u16(b, i + 2);
                m.put(u16(b, i), Arrays.copyOfRange(b, i + 4, i + 4 + len));
                i += 4 + len;
            }
            return m;
        }

        static byte[] encode(Map<Integer, byte[]> m) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (Map.Entry<Integer, byte[]> e : m.entrySet()) {
                put16(b, e.getKey());
                put16(b, e.getValue().length);
                b.write(e.getValue(), 0, e.getValue().length);
            }
            return b.toByteArray();
        }

        static void emv(ByteArrayOutputStream b, String tag, byte[] value) {
            byte[] t = Keys.unhex(tag);
            b.write(t, 0, t.length);
            b.write(value.length);
            b.write(value, 0, value.length);
        }
    }
}
