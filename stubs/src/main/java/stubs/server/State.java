package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in back end: everything the server remembers, in memory, shared by all its commands
 * (and later by the POS/TMS side).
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
    }

    /** A bank-card binding waiting for its SMS code. */
    public static class Flow {
        public String customerNo;
        public String code;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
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
