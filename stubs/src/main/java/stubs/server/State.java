package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in back end: everything the server remembers, in memory, shared by all its commands
 * and by the POS/TMS host.
 */
public class State {
    /** A registered user and the merchant behind it. Passwords are kept as MD5 hex. */
    public static class User {
        public String phone;
        public String md5Pwd;
        public String merchId;
        public String customerNo;
        public String merchName;
        public String name = "";
        public String idCardNo = "";
        public String bankCardNo = "";
        public String bankCode = "";
        public String payFunction = "0";
        public String registStatus = "REGISTED";
        public final List<String> termSns = new ArrayList<>();
        public final List<String> products = new ArrayList<>();
        /** The real-name record as submitted (plain fields) and the messages pushed to the merchant, oldest first. */
        public final Map<String, String> regist = new ConcurrentHashMap<>();
        public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    }

    /** A bank-card binding waiting for its SMS code. */
    public static class Flow {
        public String customerNo;
        public String code;
    }

    /** A card reader of a registered merchant, as the POS/TMS host knows it (PosHost). */
    public static class Terminal {
        public String sn;
        public String termNo;
        public User merchant;
        /** The plain master key, PIN key and MAC key the host last handed out (null before). */
        public byte[] tmk;
        public byte[] tpk;
        public byte[] tak;
        /** Number of the last parameter download; its parameter version is this number, 6 digits. */
        public int download;
        /** The terminal reported that it loaded that download (TMS notice). */
        public boolean loaded;
    }

    /** A bank card the POS host knows: its PIN ("" for none) and balance in fen. */
    public static class Card {
        public String pan;
        public String pin;
        public long balance;
    }

    /**
     * One card transaction the POS host answered (consume or void, approved or declined), for the transaction
     * queries. Statuses: SUCCESS (approved), FAIL (declined, respCode says why), REPEAL (a consume voided later).
     */
    public static class Trx {
        /** "CONSUME" or "VOID" */
        public String type;
        public String status;
        /** The host's answer (field 39). */
        public String respCode;
        public long amountFen;
        public String pan;
        /** First 6 and last 4 digits, e.g. 622202******1234. */
        public String maskedPan;
        /** Fields 37 and 38 of the answer (authNo "" when declined). */
        public String referNo;
        public String authNo;
        /** The terminal's batch (field 60 sub 1) and flow number (field 11). */
        public String batchNo;
        public String flowNo;
        /** Host clock, yyyyMMdd and HHmmss. */
        public String date;
        public String time;
        public String termNo;
        public String termSn;
        public String merchId;
        /** Field 59 sub 1. */
        public String orderNo;
        /** VOID: the batch and flow number of the consume it voids. */
        public String origBatchNo;
        public String origFlowNo;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Terminals by serial number. */
    public final Map<String, Terminal> terminals = new ConcurrentHashMap<>();
    /** Cards by number. */
    public final Map<String, Card> cards = new ConcurrentHashMap<>();
    /** Card transactions, oldest first. */
    public final List<Trx> trxs = new CopyOnWriteArrayList<>();
    /** Last SMS code issued per phone number. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Session id to phone number. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Map<String, Flow> flows = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long nextMerchant = 1;

    /** Makes and logs a fresh 6-digit SMS code (the log stands in for the text message). */
    public String newCode(String forWhom) {
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("[stand-in] SMS code for " + forWhom + ": " + code);
        return code;
    }

    /** A fresh code for the phone, remembered until it is used. */
    public String issueCode(String phone) {
        String code = newCode(phone);
        codes.put(phone, code);
        return code;
    }

    public synchronized User newUser(String phone, String md5Pwd) {
        User u = new User();
        long n = nextMerchant++;
        u.phone = phone;
        u.md5Pwd = md5Pwd;
        u.merchId = String.valueOf(88800000000L + n);
        u.customerNo = String.valueOf(20000000000L + n);
        u.merchName = phone;
        u.products.add("P01");
        users.put(phone, u);
        return u;
    }

    /** Makes a card known to the POS host (or replaces it). */
    public Card addCard(String pan, String pin, long balanceFen) {
        Card c = new Card();
        c.pan = pan;
        c.pin = pin == null ? "" : pin;
        c.balance = balanceFen;
        cards.put(pan, c);
        return c;
    }

    public String newSession(String phone) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, phone);
        return sid;
    }

    /** The user of a session, or null when the session id is unknown. */
    public User userOfSession(String sid) {
        String phone = sid == null ? null : sessions.get(sid);
        return phone == null ? null : users.get(phone);
    }
}
