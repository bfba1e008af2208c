package stubs.server;

import static stubs.server.AccountCommands.map;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StandInServer.Fail;

/**
 * Stand-in back end: the merchant's card transactions (TRX_QUERY), its settlement statement
 * (QUERY_SETTLE) and its same-day ("T+0") withdrawals, all read from the transactions that the POS
 * host records (State.trxs). A consume is listed with its own status (SUCCESS, FAIL, or REPEAL once
 * voided; its void is not listed apart). The rules:
 * <ul>
 * <li>A day's approved consumes are settled the next day (T+1): a consume of a day before today is
 * listed as SETTLED, and that day's settlement sum is its approved consumes less what was withdrawn
 * on that day.</li>
 * <li>Today's approved consumes can be withdrawn at once: the balance is their sum less today's
 * withdrawals. A withdrawal needs the account open (audited merchant with a settlement card), is at
 * least 10.00 yuan and at most the balance, goes to the settlement card and lowers the balance by its
 * amount.</li>
 * <li>Fee: 0.5 % of the amount rounded up to the fen, at least 2.00 yuan, taken out of what the card
 * receives.</li>
 * </ul>
 */
final class TradeCommands {
    static final int PAGE_SIZE = 15;

    /** One withdrawal: when (yyyyMMdd, HHmmss), amount and fee in fen, the card it went to. */
    static final class Withdrawal {
        String date;
        String time;
        long amountFen;
        long feeFen;
        String card;
    }

    private TradeCommands() {
    }

    static void register(StandInServer s, State st) {
        // withdrawals by merchant id, oldest first
        Map<String, List<Withdrawal>> withdrawals = new ConcurrentHashMap<>();
        s.on("TRX_QUERY", req -> {
            State.User u = req.user();
            if (!u.merchId.equals(req.get("merchId"))) {
                throw new Fail("001", "商户号不正确");
            }
            String from = day(req.get("startDate"));
            String to = day(req.get("endDate"));
            String today = today();
            List<Object> found = new ArrayList<>();
            for (State.Trx x : st.trxs) {
                if ("CONSUME".equals(x.type) && u.merchId.equals(x.merchId) && x.date.compareTo(from) >= 0
                        && x.date.compareTo(to) <= 0) {
                    String status = "SUCCESS".equals(x.status) && x.date.compareTo(today) < 0 ? "SETTLED" : x.status;
                    found.add(0, map("date", dateTime(x.date, x.time), "status", status, "amount", yuan(x.amountFen),
                            "cardType", "", "cardNo", x.maskedPan, "externalId", x.referNo, "authNo", x.authNo,
                            "batch", x.batchNo, "requestId", x.flowNo, "orderNo", x.orderNo, "cati", x.termNo,
                            "bankName", ""));
                }
            }
            return map("serverDate", today, "count", String.valueOf(found.size()),
                    "result", page(found, req.get("page"), req.get("pageSize")));
        });
        s.on("QUERY_SETTLE", req -> {
            State.User u = req.user();
            String from = day(req.get("startDate"));
            String to = day(req.get("endDate"));
            String today = today();
            // settled sum per day, newest first
            Map<String, Long> sums = new TreeMap<>((a, b) -> b.compareTo(a));
            for (State.Trx x : st.trxs) {
                if ("CONSUME".equals(x.type) && "SUCCESS".equals(x.status) && u.merchId.equals(x.merchId)
                        && x.date.compareTo(today) < 0 && x.date.compareTo(from) >= 0 && x.date.compareTo(to) <= 0) {
                    sums.merge(x.date, x.amountFen, Long::sum);
                }
            }
            for (Withdrawal w : wallet(withdrawals, u)) {
                sums.computeIfPresent(w.date, (d, sum) -> sum - w.amountFen);
            }
            List<Object> found = new ArrayList<>();
            for (Map.Entry<String, Long> e : sums.entrySet()) {
                found.add(map("date", dateTime(e.getKey(), null), "amount", yuan(e.getValue())));
            }
            return map("count", String.valueOf(found.size()), "result", page(found, req.get("page"), null));
        });
        s.on("QUERY_TD_STATUS", req -> map("open", open(merchant(req)) ? "1" : "0"));
        // the wallet tab's settlement account (LoanInitRequest): an empty pair without a settlement card
        s.on("T0019", req -> {
            State.User u = req.user();
            return map("bankName", u.bankCardNo.isEmpty() ? "" : bank(u), "accountNumber", u.bankCardNo);
        });
        s.on("QUERY_TD_CARDS", req -> {
            State.User u = merchant(req);
            List<Object> cards = new ArrayList<>();
            if (!u.bankCardNo.isEmpty()) {
                cards.add(map("card", Codec.encrypt(u.bankCardNo), "name", u.name, "bank", bank(u)));
            }
            return map("cards", cards);
        });
        s.on("QUERY_TD_BALANCE", req -> {
            State.User u = merchant(req);
            long fen = balance(st, wallet(withdrawals, u), u);
            return map("balance", String.format(Locale.US, "%,.2f", BigDecimal.valueOf(fen, 2)));
        });
        s.on("QUERY_TD_FEE", req -> {
            merchant(req);
            return map("fee", yuan(fee(amount(req.get("amount")))));
        });
        s.on("APPLY_TD", req -> {
            State.User u = merchant(req);
            long amount = amount(req.get("amount"));
            if (!open(u)) {
                throw new Fail("001", "未开通此功能");
            }
            if (amount < 1000) {
                throw new Fail("001", "每笔最低10.00元");
            }
            if (!u.bankCardNo.equals(Codec.decrypt(req.get("card")))) {
                throw new Fail("001", "出款卡不正确");
            }
            List<Withdrawal> wallet = wallet(withdrawals, u);
            synchronized (wallet) {
                if (amount > balance(st, wallet, u)) {
                    throw new Fail("001", "可提现余额不足");
                }
                Date now = new Date();
                Withdrawal w = new Withdrawal();
                w.date = new SimpleDateFormat("yyyyMMdd").format(now);
                w.time = new SimpleDateFormat("HHmmss").format(now);
                w.amountFen = amount;
                w.feeFen = fee(amount);
                w.card = u.bankCardNo;
                wallet.add(w);
            }
            return null;
        });
        s.on("QUERY_TD_RECORDS", req -> {
            State.User u = merchant(req);
            String from = day(req.get("startDate"));
            String to = day(req.get("endDate"));
            List<Object> found = new ArrayList<>();
            for (Withdrawal w : wallet(withdrawals, u)) {
                if (w.date.compareTo(from) >= 0 && w.date.compareTo(to) <= 0) {
                    found.add(0, map("tradeDate", dateTime(w.date, w.time), "amount", yuan(w.amountFen),
                            "status", "SUCCESS", "fee", yuan(w.feeFen), "msg", "", "bank", bank(u),
                            "card", w.card.substring(Math.max(0, w.card.length() - 4))));
                }
            }
            return map("count", String.valueOf(found.size()),
                    "records", page(found, req.get("pageIndex"), req.get("pageSize")));
        });
    }

    /** The session's user, when the 3DES customerNo names its merchant. */
    private static State.User merchant(StandInServer.Request req) throws Fail {
        State.User u = req.user();
        if (!u.merchId.equals(req.decrypted("customerNo"))) {
            throw new Fail("001", "商户号不正确");
        }
        return u;
    }

    private static List<Withdrawal> wallet(Map<String, List<Withdrawal>> withdrawals, State.User u) {
        return withdrawals.computeIfAbsent(u.merchId, k -> new CopyOnWriteArrayList<>());
    }

    private static boolean open(State.User u) {
        return "SUCCESS".equals(u.registStatus) && !u.bankCardNo.isEmpty();
    }

    /** The settlement card's bank: the branch named at registration, else the bank code. */
    private static String bank(State.User u) {
        return u.regist.getOrDefault("branchName", u.bankCode);
    }

    /** Today's approved consumes less today's withdrawals, in fen. */
    private static long balance(State st, List<Withdrawal> wallet, State.User u) {
        String today = today();
        long fen = 0;
        for (State.Trx x : st.trxs) {
            if ("CONSUME".equals(x.type) && "SUCCESS".equals(x.status) && u.merchId.equals(x.merchId)
                    && today.equals(x.date)) {
                fen += x.amountFen;
            }
        }
        for (Withdrawal w : wallet) {
            fen -= today.equals(w.date) ? w.amountFen : 0;
        }
        return fen;
    }

    /** 0.5 % rounded up to the fen, at least 2.00 yuan. */
    static long fee(long amountFen) {
        return Math.max(200, (amountFen * 5 + 999) / 1000);
    }

    /** A yuan amount ("12", "12.3", "12.34") in fen; refused when empty or not such an amount. */
    static long amount(String yuan) throws Fail {
        if (yuan == null || !yuan.matches("\\d{1,9}(\\.\\d{1,2})?")) {
            throw new Fail("001", "金额不正确");
        }
        return new BigDecimal(yuan).movePointRight(2).longValueExact();
    }

    /** yyyy-MM-dd (or yyyyMMdd) as yyyyMMdd; refused when it is neither. */
    static String day(String date) throws Fail {
        String d = date == null ? "" : date.replace("-", "");
        if (!d.matches("\\d{8}")) {
            throw new Fail("001", "日期格式不正确");
        }
        return d;
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** yyyyMMdd and HHmmss as "yyyy-MM-dd HH:mm:ss" (time null: the date alone). */
    static String dateTime(String date, String time) {
        String d = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        return time == null ? d
                : d + " " + time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
    }

    static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /** The 1-based page of the list (pageSize blank: 15 a page). */
    static List<Object> page(List<Object> all, String page, String pageSize) throws Fail {
        int size = pageSize == null || pageSize.isEmpty() ? PAGE_SIZE : number(pageSize);
        int from = (Math.max(number(page), 1) - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private static int number(String s) throws Fail {
        if (s == null || !s.matches("\\d{1,6}")) {
            throw new Fail("001", "分页参数不正确");
        }
        return Integer.parseInt(s);
    }
}
