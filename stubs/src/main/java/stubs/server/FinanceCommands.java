package stubs.server;

import static stubs.server.AccountCommands.map;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stubs.server.StandInServer.Fail;

/**
 * Stand-in back end: credit cards kept for repayment (add, list, delete), repayments (the paying card
 * charged amount plus fee through the POS host, PosHost.charge) and their records, bank cards bound through an SMS code, the merchant's loan contact and loan applications.
 */
final class FinanceCommands {
    /** What the server keeps per merchant (merchId). */
    static final class Book {
        final List<Map<String, Object>> creditCards = new ArrayList<>();
        final List<Map<String, Object>> repayments = new ArrayList<>();
        final List<Map<String, Object>> boundCards = new ArrayList<>();
        final List<Map<String, Object>> loans = new ArrayList<>();
    }

    private FinanceCommands() {
    }

    static void register(StandInServer s, State st) {
        Map<String, Book> books = new ConcurrentHashMap<>();
        Map<String, Map<String, Object>> pendingCards = new ConcurrentHashMap<>();
        AtomicLong ids = new AtomicLong(1000);

        s.on("T0027", req -> {
            State.User u = req.user();
            String cardNo = req.get("creditCardNumber");
            if (cardNo == null || !cardNo.matches("\\d{14,16}")) {
                throw new Fail("001", "信用卡卡号不正确");
            }
            if (empty(req.get("issuingBank"))) {
                throw new Fail("001", "请选择发卡行");
            }
            String day = req.get("repaymentDay");
            if (day == null || !day.matches("\\d{1,2}") || Integer.parseInt(day) > 31) {
                throw new Fail("001", "还款日不正确");
            }
            Book b = book(books, u);
            synchronized (b) {
                b.creditCards.add(map("id", String.valueOf(ids.incrementAndGet()), "customerId", u.merchId,
                        "creditCardNumber", cardNo, "issuingBank", req.get("issuingBank"), "bankCode", req.get("bankCode"),
                        "cardHolder", req.get("cardholder"), "systemDay", now("yyyy-MM-dd"), "repaymentDay", day));
            }
            return null;
        });
        s.on("QUERY_CREDIT_CARDS", req -> {
            Book b = book(books, req.user());
            synchronized (b) {
                List<Object> cards = new ArrayList<>();
                for (Map<String, Object> c : b.creditCards) {
                    Map<String, Object> card = map();
                    card.putAll(c);
                    card.put("systemDay", now("yyyy-MM-dd"));
                    cards.add(card);
                }
                return map("creditsCardInfoList", cards);
            }
        });
        s.on("DELETE_CREDIT_CARD", req -> {
            Book b = book(books, req.user());
            synchronized (b) {
                if (!b.creditCards.removeIf(c -> c.get("id").equals(req.get("creditCardId")))) {
                    throw new Fail("001", "信用卡不存在");
                }
            }
            return null;
        });
        s.on("CREDIT_REPAY", req -> {
            State.User u = req.user();
            Book b = book(books, u);
            String amount = req.get("orderAmount");
            if (amount == null || !amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
                throw new Fail("001", "还款金额不正确");
            }
            if (empty(req.get("debitCardNumber")) || empty(req.get("track2"))) {
                throw new Fail("001", "未读取到付款卡");
            }
            synchronized (b) {
                Map<String, Object> card = find(b.creditCards, "creditCardNumber", req.get("creditCardNumber"));
                if (card == null) {
                    throw new Fail("001", "该信用卡未添加");
                }
                // the paying card is charged the amount and the fee, as the POS host charges a consume
                String rc = s.posHost.charge(req.get("posCATI"), u.merchId, req.get("debitCardNumber"), req.get("password"),
                        fen(amount) + (empty(req.get("fee")) ? 0 : fen(req.get("fee"))));
                b.repayments.add(map("createTime", now("yyyy-MM-dd HH:mm:ss"), "issuingBank", card.get("issuingBank"),
                        "creditCardNumber", card.get("creditCardNumber"), "status", "00".equals(rc) ? "SUCCESS" : "FAIL",
                        "amount", amount, "fee", req.get("fee"), "debitCardNumber", req.get("debitCardNumber"),
                        "posCATI", req.get("posCATI")));
                if (!"00".equals(rc)) {
                    throw new Fail(rc, PosHost.why(rc));
                }
            }
            return null;
        });
        s.on("QUERY_REPAY_RECORDS", req -> {
            Book b = book(books, req.user());
            String from = empty(req.get("fDate")) ? "0000" : req.get("fDate");
            String to = (empty(req.get("tDate")) ? "9999" : req.get("tDate")) + "~";
            String status = req.get("status");
            List<Object> rows = new ArrayList<>();
            synchronized (b) {
                for (int i = b.repayments.size() - 1; i >= 0; i--) {
                    Map<String, Object> r = b.repayments.get(i);
                    String time = (String) r.get("createTime");
                    if (time.compareTo(from) >= 0 && time.compareTo(to) < 0 && (empty(status) || status.equals(r.get("status")))) {
                        rows.add(map("createTime", time, "issuingBank", r.get("issuingBank"),
                                "creditCardNumber", r.get("creditCardNumber"), "status", r.get("status"), "amount", r.get("amount")));
                    }
                }
            }
            int size = number(req.get("pageSize"), 10);
            int first = (number(req.get("pageIndex"), 1) - 1) * size;
            List<Object> page = rows.subList(Math.min(first, rows.size()), Math.min(first + size, rows.size()));
            return map("totalCount", String.valueOf(rows.size()), "systemTime", now("yyyy-MM-dd HH:mm:ss"),
                    "creditsRepaymentDetailsList", new ArrayList<>(page));
        });

        s.on("QUERY_AUTH_CARD", req -> {
            Book b = book(books, req.user());
            synchronized (b) {
                return map("list", new ArrayList<>(b.boundCards));
            }
        });
        // the card holder's name and ID number must be the merchant's own; the SMS code goes to bindMobile
        s.on("AUTH_BANK_CARD", req -> {
            State.User u = merchant(st, req.get("customerNo"));
            String cardNo = req.decrypted("bankCardNo");
            String mobile = req.decrypted("bindMobile");
            if (!cardNo.matches("\\d{16,19}") || !mobile.matches("1\\d{10}") || empty(req.get("bankCode"))) {
                throw new Fail("001", "银行卡信息不正确");
            }
            String flowId = UUID.randomUUID().toString().replace("-", "");
            if (empty(u.name) || !u.name.equals(req.get("name")) || !u.idCardNo.equals(req.get("idCardNo"))) {
                return map("flowId", flowId, "auth2Status", "FAIL", "codeStatus", "NOT_SENT");
            }
            State.Flow flow = new State.Flow();
            flow.customerNo = u.merchId;
            flow.code = st.newCode(mobile);
            pendingCards.put(flowId, map("bankCode", req.get("bankCode"),
                    "bankCardNo", "**** **** **** " + cardNo.substring(cardNo.length() - 4), "bankCardType", "DEBIT", "name", u.name));
            st.flows.put(flowId, flow);
            return map("flowId", flowId, "auth2Status", "SUCCESS", "codeStatus", "SENT");
        });
        s.on("VERIFY_BANK_CODE", req -> {
            State.User u = merchant(st, req.get("customerNo"));
            String flowId = req.get("flowId") == null ? "" : req.get("flowId");
            State.Flow flow = st.flows.get(flowId);
            if (flow == null || !flow.customerNo.equals(u.merchId)) {
                throw new Fail("001", "认证流水不存在");
            }
            if (!flow.code.equals(req.get("verifyCode"))) {
                return map("flowId", flowId, "auth2Status", "SUCCESS", "codeStatus", "SENT", "remark", "验证码错误");
            }
            st.flows.remove(flowId);
            Book b = book(books, u);
            synchronized (b) {
                b.boundCards.add(pendingCards.remove(flowId));
            }
            return map("flowId", flowId, "auth2Status", "SUCCESS", "codeStatus", "VERIFIED");
        });

        s.on("QUERY_MERCHANT_INFO", req -> {
            State.User u = req.user();
            return map("name", u.name, "tel", u.phone);
        });
        s.on("LOAN_APPLY", req -> {
            State.User u = req.user();
            int amount = number(req.get("amount"), 0);
            if (empty(req.get("name")) || req.get("tel") == null || !req.get("tel").matches("1\\d{10}")
                    || amount < 1 || amount > 100) {
                throw new Fail("001", "贷款申请信息不正确");
            }
            Book b = book(books, u);
            synchronized (b) {
                b.loans.add(map("name", req.get("name"), "tel", req.get("tel"), "amount", amount,
                        "ip", req.get("ip"), "time", now("yyyy-MM-dd HH:mm:ss")));
            }
            return null;
        });
    }

    private static Book book(Map<String, Book> books, State.User u) {
        return books.computeIfAbsent(u.merchId, k -> new Book());
    }

    private static State.User merchant(State st, String merchId) throws Fail {
        for (State.User u : st.users.values()) {
            if (u.merchId.equals(merchId)) {
                return u;
            }
        }
        throw new Fail("001", "商户不存在");
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> r : rows) {
            if (r.get(key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    private static int number(String s, int otherwise) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : otherwise;
    }

    /** Yuan text ("200" or "200.00") in fen. */
    private static long fen(String yuan) throws Fail {
        if (!yuan.matches("\\d+(\\.\\d{1,2})?")) {
            throw new Fail("001", "金额不正确");
        }
        return new BigDecimal(yuan).movePointRight(2).longValue();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
