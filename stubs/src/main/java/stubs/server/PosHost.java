package stubs.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import com.calmeto.mpos.support.LibMpos;
import com.calmeto.mpos.support.util.MesgUtil;

import stubs.reader.Keys;

/**
 * Stand-in back end: the POS host and the TMS host of the card jobs, each on a TCP port of 127.0.0.1 (the app's
 * mpos.port and mpos.tms.port). A connection carries one request and its answer, each a 2-byte big-endian length
 * and a message as the app's LibMpos packs it (BCD message type first); fields are read and written through
 * LibMpos, answers in ascending field order.
 * TMS port (code in field 18): 81 query → 91 (8 download number, 9 parameter version, 10 number of parameters),
 * 82 download → 92 (17: hex of the GBK "key=value\r\n" parameters, the master key among them), 83 notice → 93.
 * The terminal is the one whose serial (field 3) a registered merchant holds (State.User.termSns); each query
 * makes it a new master key.
 * POS port (code in field 39; every answer but sign-in carries a MAC in 64): 11 sign-in → 21 (62: new PIN and MAC
 * keys; 57 "01" asks for a TMS download first when the terminal has not loaded the last one), 12 consume → 22,
 * 14 void → 24, 17 balance → 27 (54 "10|02|156|C|balance in fen"), 18 confirm → 28 (the outcome of the consume, or
 * of the void of the consume, that 61 names). Key scheme and MAC: PosKeys. Cards: State.cards, or the card of the
 * properties mpos.card.pan (or mpos.card.track2), mpos.card.pin and mpos.card.balance (fen), known from its first use.
 * Codes: 00 approved; 01 unknown terminal, 02 not the current download (TMS); 03 unknown or not signed-in
 * terminal; A0 bad MAC; 14 unknown card; 55 wrong PIN; 51 balance too low; 25 original transaction not found;
 * 12 original already voided; 80 the confirmed transaction was declined. Consumes and voids are kept in
 * State.trxs, declined ones too.
 */
final class PosHost {
    private static final Charset GBK = Charset.forName("GBK");
    /** The software version the host holds for the readers (it offers them no update). */
    private static final String SOFTWARE_VERSION = "000001";
    /** The issuer field (44) of the answers: this host knows no issuer of the cards. */
    private static final String ISSUER = "00000000";
    /** The EMV application the readers get: the UnionPay debit/credit AID and its terminal parameters. */
    private static final String AID = tlv("9F06", "A000000333010101") + tlv("9F09", "0020")
            + tlv("DF11", "D84000A800") + tlv("DF12", "D84004F800") + tlv("DF13", "0010000000")
            + tlv("9F1B", "00000000") + tlv("DF15", "00000000") + tlv("DF16", "99") + tlv("DF17", "99")
            + tlv("DF14", "9F3704") + tlv("DF18", "01") + tlv("DF7B", "000000100000")
            + tlv("DF19", "000000100000") + tlv("DF20", "000000100000") + tlv("DF21", "000000100000");

    private final State st;
    private final ServerSocket pos;
    private final ServerSocket tms;
    private final ExecutorService pool;
    private final AtomicInteger references = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    PosHost(State st, int posPort, int tmsPort, ExecutorService pool) throws IOException {
        this.st = st;
        this.pool = pool;
        pos = new ServerSocket(posPort, 50, InetAddress.getLoopbackAddress());
        tms = new ServerSocket(tmsPort, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> listen(pos, false));
        pool.execute(() -> listen(tms, true));
    }

    int posPort() {
        return pos.getLocalPort();
    }

    int tmsPort() {
        return tms.getLocalPort();
    }

    void stop() throws IOException {
        pos.close();
        tms.close();
    }

    private void listen(ServerSocket server, boolean tmsPort) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s, tmsPort));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s, boolean tmsPort) {
        try (Socket socket = s) {
            socket.setSoTimeout(60000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readUnsignedShort();
            byte[] msg = new byte[length + 2];
            msg[0] = (byte) (length >> 8);
            msg[1] = (byte) length;
            in.readFully(msg, 2, length);
            int type = Integer.parseInt(Keys.hex(Arrays.copyOfRange(msg, 2, 4)));
            String text = LibMpos.unpackMessage(type, Keys.hex(msg), 1);
            if ((type >= 81) != tmsPort || !text.startsWith("0001")) {
                System.out.println("[stand-in] POS host: refused message " + type + " " + text);
                return;
            }
            Map<Integer, String> req = new TreeMap<>();
            for (String item : text.substring(4).split(";")) {
                int colon = item.indexOf(':');
                if (colon > 0) {
                    req.put(Integer.parseInt(item.substring(0, colon)), item.substring(colon + 1));
                }
            }
            byte[] out = answer(type, req, msg);
            if (out != null) {
                socket.getOutputStream().write(out);
                socket.getOutputStream().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] answer(int type, Map<Integer, String> req, byte[] msg) {
        switch (type) {
        case 81:
            return tmsQuery(req);
        case 82:
            return tmsDownload(req);
        case 83:
            return tmsNotice(req);
        case 11:
            return signIn(req);
        case 12:
        case 14:
        case 17:
        case 18:
            return transaction(type, req, msg);
        default:
            return null;
        }
    }

    private byte[] tmsQuery(Map<Integer, String> req) {
        Map<Integer, String> f = new TreeMap<>();
        State.Terminal t = terminalOfSerial(req.get(3));
        if (t == null) {
            return tms(91, f, "01");
        }
        t.download++;
        t.loaded = false;
        t.tmk = PosKeys.newKey();
        f.put(8, String.valueOf(t.download));
        f.put(9, version(t));
        f.put(10, String.valueOf(parameters(t).size()));
        return tms(91, f, "00");
    }

    private byte[] tmsDownload(Map<Integer, String> req) {
        Map<Integer, String> f = new TreeMap<>();
        State.Terminal t = terminalOfSerial(req.get(3));
        if (t == null) {
            return tms(92, f, "01");
        }
        if (!String.valueOf(t.download).equals(req.get(11)) || !version(t).equals(req.get(13))) {
            return tms(92, f, "02");
        }
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> e : parameters(t).entrySet()) {
            lines.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
        }
        f.put(17, Keys.hex(lines.toString().getBytes(GBK)));
        return tms(92, f, "00");
    }

    private byte[] tmsNotice(Map<Integer, String> req) {
        State.Terminal t = terminalOfSerial(req.get(3));
        if (t == null) {
            return tms(93, new TreeMap<>(), "01");
        }
        if (!String.valueOf(t.download).equals(req.get(8)) || !version(t).equals(req.get(9))) {
            return tms(93, new TreeMap<>(), "02");
        }
        t.loaded = true;
        return tms(93, new TreeMap<>(), "00");
    }

    private byte[] signIn(Map<Integer, String> req) {
        Map<Integer, String> f = echo(req, 11, 41, 42, 60);
        State.Terminal t = terminalOfNumber(req.get(41));
        if (t == null || !t.sn.equals(req.get(56)) || !t.merchant.merchId.equals(req.get(42))) {
            return decline(21, f, "03", null);
        }
        f.put(39, "00");
        if (t.tmk == null || !t.loaded) {
            f.put(57, "01");
        } else {
            t.tpk = PosKeys.newKey();
            t.tak = PosKeys.newKey();
            f.put(57, "00");
            f.put(62, Keys.hex(PosKeys.wrap(t.tmk, t.tpk)) + "|" + Keys.hex(PosKeys.wrap(t.tmk, t.tak)));
        }
        return pack(21, f, null);
    }

    private byte[] transaction(int type, Map<Integer, String> req, byte[] msg) {
        int answerType = type + 10;
        Map<Integer, String> f = echo(req, 3, 4, 11, 41, 42, 49, 60);
        State.Terminal t = terminalOfNumber(req.get(41));
        byte[] tak = t == null || !t.merchant.merchId.equals(req.get(42)) ? null : t.tak;
        if (tak == null) {
            return decline(answerType, f, "03", null);
        }
        byte[] mac = Keys.mac(tak, Arrays.copyOfRange(msg, 2, msg.length - 8));
        if (!req.containsKey(64) || !Arrays.equals(mac, Arrays.copyOfRange(msg, msg.length - 8, msg.length))) {
            return decline(answerType, f, "A0", tak);
        }
        if (type == 18) {
            return confirm(t, req, f, tak);
        }
        String pan = pan(req);
        State.Card card = pan == null ? null : card(pan);
        String rc = verdict(t, card, pan, req.get(52));
        if (pan != null) {
            f.put(2, pan);
        }
        if (type == 17) {
            if (!"00".equals(rc)) {
                return decline(answerType, f, rc, tak);
            }
            f.put(39, rc);
            f.put(54, "10|02|156|" + (card.balance < 0 ? "D" : "C") + "|" + String.format("%012d", Math.abs(card.balance)));
            log(type, t, rc);
            return pack(answerType, f, tak);
        }
        long amount = Long.parseLong(req.get(4));
        State.Trx orig = null;
        if (type == 12 && "00".equals(rc) && card.balance < amount) {
            rc = "51";
        } else if (type == 14 && "00".equals(rc)) {
            orig = original(t, "CONSUME", req.get(61), pan);
            rc = orig == null ? "25" : "REPEAL".equals(orig.status) ? "12" : "00";
        }
        if ("00".equals(rc)) {
            if (orig == null) {
                card.balance -= amount;
            } else {
                card.balance += orig.amountFen;
                orig.status = "REPEAL";
                amount = orig.amountFen;
            }
        }
        State.Trx x = record(type == 12 ? "CONSUME" : "VOID", t, req, pan, amount, rc);
        if (type == 14) {
            String[] o = sub(req.get(61));
            x.origBatchNo = o[0];
            x.origFlowNo = o.length > 1 ? o[1] : "";
        }
        f.put(37, x.referNo);
        if (!"00".equals(rc)) {
            return decline(answerType, f, rc, tak);
        }
        f.put(38, x.authNo);
        f.put(39, rc);
        f.put(44, ISSUER);
        f.put(46, Keys.hex("00".getBytes(GBK)));
        log(type, t, rc);
        return pack(answerType, f, tak);
    }

    /** 14 unknown card, 55 wrong PIN (the PIN block, hex or null for none, read with the terminal's PIN key), else 00. */
    private String verdict(State.Terminal t, State.Card card, String pan, String pinBlock) {
        String pin = pinBlock != null ? PosKeys.pin(t.tpk, MesgUtil.hex2byte(pinBlock), pan) : "";
        return card == null ? "14" : !card.pin.equals(pin) ? "55" : "00";
    }

    /**
     * A charge that the back end takes with a card read on a terminal (credit-card repayment): the signed-in terminal
     * of this number and merchant, the card checked as for a consume (the PIN block in hex; empty or 8 zero bytes for
     * none) and debited by the amount. The answer code: 00 done, 03, 14, 55 or 51.
     */
    synchronized String charge(String termNo, String merchId, String pan, String pinBlock, long amountFen) {
        State.Terminal t = terminalOfNumber(termNo);
        if (t == null || t.tpk == null || !t.merchant.merchId.equals(merchId)) {
            return "03";
        }
        State.Card card = pan == null ? null : card(pan);
        String rc = verdict(t, card, pan, pinBlock == null || pinBlock.matches("0*") ? null : pinBlock);
        if ("00".equals(rc) && card.balance < amountFen) {
            rc = "51";
        }
        if ("00".equals(rc)) {
            card.balance -= amountFen;
        }
        return rc;
    }

    /** The outcome of a consume (field 3 000000) or of the void of a consume (200000), named by field 61. */
    private byte[] confirm(State.Terminal t, Map<Integer, String> req, Map<Integer, String> f, byte[] tak) {
        boolean isVoid = "200000".equals(req.get(3));
        State.Trx x = isVoid ? original(t, "VOID", req.get(61), null) : original(t, "CONSUME", req.get(61), null);
        if (x == null || "FAIL".equals(x.status)) {
            return decline(28, f, x == null ? "25" : "80", tak);
        }
        f.put(39, "00");
        log(18, t, "00");
        return pack(28, f, tak);
    }

    /**
     * The last consume of this terminal with the batch|flow of field 61 (when a card is given: the last approved
     * consume of that card), or for "VOID" the last void of that consume.
     */
    private State.Trx original(State.Terminal t, String type, String batchFlow, String pan) {
        String[] o = sub(batchFlow);
        State.Trx found = null;
        for (State.Trx x : st.trxs) {
            boolean isVoid = "VOID".equals(type);
            String batch = isVoid ? x.origBatchNo : x.batchNo;
            String flow = isVoid ? x.origFlowNo : x.flowNo;
            if (type.equals(x.type) && t.termNo.equals(x.termNo) && o.length > 1 && o[0].equals(batch)
                    && o[1].equals(flow) && (pan == null || pan.equals(x.pan) && !"FAIL".equals(x.status))) {
                found = x;
            }
        }
        return found;
    }

    private State.Trx record(String type, State.Terminal t, Map<Integer, String> req, String pan, long amount,
            String rc) {
        Date now = new Date();
        State.Trx x = new State.Trx();
        x.type = type;
        x.status = "00".equals(rc) ? "SUCCESS" : "FAIL";
        x.respCode = rc;
        x.amountFen = amount;
        x.pan = pan;
        x.maskedPan = pan == null || pan.length() < 10 ? ""
                : pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
        x.date = new SimpleDateFormat("yyyyMMdd").format(now);
        x.time = new SimpleDateFormat("HHmmss").format(now);
        x.referNo = x.time + String.format("%06d", references.incrementAndGet() % 1000000);
        x.authNo = "00".equals(rc) ? String.format("%06d", random.nextInt(1000000)) : "";
        String[] batch = sub(req.get(60));
        x.batchNo = batch.length > 1 ? batch[1] : "";
        x.flowNo = req.get(11);
        x.termNo = t.termNo;
        x.termSn = t.sn;
        x.merchId = t.merchant.merchId;
        String[] order = sub(req.get(59));
        x.orderNo = order.length > 1 ? order[1] : "";
        st.trxs.add(x);
        return x;
    }

    /** The card of field 2, else of track 2 (field 35: ASCII with '=', or a chip's packed digits with 'D'). */
    private static String pan(Map<Integer, String> req) {
        String pan = req.get(2);
        String track = req.get(35);
        if ((pan == null || pan.isEmpty()) && track != null && !track.isEmpty()) {
            String ascii = new String(MesgUtil.hex2byte(track), StandardCharsets.ISO_8859_1);
            pan = (ascii.matches("\\d+[=D].*") ? ascii : track).split("[=D]")[0];
        }
        return pan == null || pan.isEmpty() ? null : pan;
    }

    private State.Card card(String pan) {
        State.Card c = st.cards.get(pan);
        String track = System.getProperty("mpos.card.track2", "");
        String known = System.getProperty("mpos.card.pan", track.split("[=D]")[0]);
        if (c == null && pan.equals(known)) {
            c = st.addCard(pan, System.getProperty("mpos.card.pin", ""), Long.getLong("mpos.card.balance", 0L));
        }
        return c;
    }

    /** The terminal of this serial while a registered merchant holds it; numbered on first sight. */
    private State.Terminal terminalOfSerial(String sn) {
        State.Terminal t = sn == null ? null : st.terminals.get(sn);
        for (State.User u : st.users.values()) {
            if (u.termSns.contains(sn)) {
                if (t == null) {
                    t = new State.Terminal();
                    t.sn = sn;
                    t.termNo = String.format("%08d", 10000001 + st.terminals.size());
                    st.terminals.put(sn, t);
                }
                t.merchant = u;
                return t;
            }
        }
        return null;
    }

    private State.Terminal terminalOfNumber(String termNo) {
        for (State.Terminal t : st.terminals.values()) {
            if (t.termNo.equals(termNo)) {
                return terminalOfSerial(t.sn);
            }
        }
        return null;
    }

    private static Map<String, String> parameters(State.Terminal t) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("终端号", t.termNo);
        p.put("商户号", t.merchant.merchId);
        p.put("商户名称", t.merchant.merchName);
        p.put("软件版本号", SOFTWARE_VERSION);
        p.put("参数版本号", version(t));
        p.put("POS初始批次号", "000001");
        p.put("年份", new SimpleDateFormat("yyyy").format(new Date()));
        p.put("商户编号", t.merchant.customerNo);
        p.put("终端主密钥密文", Keys.hex(Keys.encrypt(Keys.transportKey(t.sn), t.tmk)));
        p.put("IC参数01", AID);
        return p;
    }

    private static String version(State.Terminal t) {
        return String.format("%06d", t.download);
    }

    private static Map<Integer, String> echo(Map<Integer, String> req, int... fields) {
        Map<Integer, String> f = new TreeMap<>();
        for (int n : fields) {
            if (req.containsKey(n)) {
                f.put(n, req.get(n));
            }
        }
        Date now = new Date();
        f.put(12, new SimpleDateFormat("HHmmss").format(now));
        f.put(13, new SimpleDateFormat("MMdd").format(now));
        return f;
    }

    private byte[] tms(int type, Map<Integer, String> f, String code) {
        f.put(18, code);
        System.out.println("[stand-in] TMS " + (type - 10) + " -> " + code);
        return pack(type, f, null);
    }

    private byte[] decline(int type, Map<Integer, String> f, String rc, byte[] tak) {
        f.put(39, rc);
        f.put(56, Keys.hex(why(rc).getBytes(GBK)));
        System.out.println("[stand-in] POS " + (type - 10) + " -> " + rc);
        return pack(type, f, tak);
    }

    /** What a decline's code says. */
    static String why(String rc) {
        String why;
        switch (rc) {
        case "03": why = "无效终端或终端未签到"; break;
        case "A0": why = "MAC校验错"; break;
        case "14": why = "无效卡号"; break;
        case "55": why = "密码错误"; break;
        case "51": why = "余额不足"; break;
        case "25": why = "找不到原始交易"; break;
        case "12": why = "原交易已撤销"; break;
        default: why = "交易失败";
        }
        return why;
    }

    private void log(int type, State.Terminal t, String rc) {
        System.out.println("[stand-in] POS " + type + " terminal " + t.termNo + " -> " + rc);
    }

    /** The message packed by LibMpos, with the MAC under tak in its last 8 bytes (field 64) when tak is given. */
    private static byte[] pack(int type, Map<Integer, String> f, byte[] tak) {
        if (tak != null) {
            f.put(64, "0000000000000000");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Integer, String> e : f.entrySet()) {
            text.append(text.length() == 0 ? "" : ";").append(e.getKey()).append(':').append(e.getValue());
        }
        String packed = LibMpos.packMessage(type, text.toString(), 1);
        if (!packed.startsWith("0001")) {
            throw new IllegalStateException(packed.substring(4));
        }
        byte[] out = MesgUtil.hex2byte(packed.substring(4));
        if (tak != null) {
            System.arraycopy(Keys.mac(tak, Arrays.copyOfRange(out, 2, out.length - 8)), 0, out, out.length - 8, 8);
        }
        return out;
    }

    private static String[] sub(String value) {
        return value == null ? new String[0] : value.split("\\|");
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }
}
