package stubs.server;

import static stubs.server.AccountCommands.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer.Fail;

/**
 * Stand-in back end: the merchant's real-name registration (submitted with four photos, kept with
 * its audit state, which the operator sets on State.User.registStatus), the check of its settlement
 * card's number, the binding of the reader serial it names, and the bank branches it picks from.
 */
final class RegistCommands {
    /** The photo parts of a submission, as RegistInfo.picInfo names them. */
    static final String[] PHOTOS = { "sfzzmPic", "sfzfmPic", "jsyhkPic", "frckzPic" };
    /** The form fields kept as they came. */
    private static final String[] KEPT = { "bankCardCode", "branchCode", "operProvince", "operCity", "operCounty",
            "operAddress", "termSn" };
    /** Bank branches: bank code, province, city, name, code. */
    private static final String[][] BRANCHES = {
            { "ICBC", "北京市", "北京市", "中国工商银行北京市分行营业部", "102100000017" },
            { "ICBC", "北京市", "北京市", "中国工商银行北京朝阳支行", "102100000025" },
            { "ICBC", "上海市", "上海市", "中国工商银行上海市分行营业部", "102290000018" },
            { "CCB", "北京市", "北京市", "中国建设银行北京朝阳支行", "105100000013" },
            { "CCB", "浙江省", "杭州市", "中国建设银行杭州西湖支行", "105331000011" },
            { "CMB", "广东省", "深圳市", "招商银行深圳福田支行", "308584000013" } };

    private RegistCommands() {
    }

    static void register(StandInServer s, State st) {
        s.on("GET_BRANCH", req -> {
            req.decrypted("usrNm");
            String key = req.get("key") == null ? "" : req.get("key");
            List<Object> found = new ArrayList<>();
            for (String[] b : BRANCHES) {
                if (b[0].equals(req.get("bankCode")) && b[1].equals(req.get("province")) && b[2].equals(req.get("city"))
                        && b[3].contains(key)) {
                    found.add(map("branchName", b[3], "branchCode", b[4]));
                }
            }
            return map("branchInfoList", found);
        });
        s.on("SUBMIT_AUTH_INFO", req -> {
            State.User u = user(st, req.decrypted("usrNm"));
            if (!"REGISTED".equals(u.registStatus) && !"FAIL".equals(u.registStatus)
                    && !"BINDPOSFAIL".equals(u.registStatus)) {
                throw new Fail("001", "资料已提交，请勿重复提交");
            }
            for (String p : PHOTOS) {
                if (req.files.get(p) == null || req.files.get(p).length == 0) {
                    throw new Fail("001", "照片信息不全");
                }
            }
            String card = req.decrypted("bankCardNo");
            if (!validCard(card)) {
                throw new Fail("001", "银行卡号有误");
            }
            String branch = branchName(req.get("bankCardCode"), req.get("branchCode"));
            String sn = req.get("termSn");
            if (sn == null || sn.isEmpty()) {
                throw new Fail("001", "请绑定设备");
            }
            for (State.User other : st.users.values()) {
                if (other != u && other.termSns.contains(sn)) {
                    throw new Fail("001", "该设备已被其他商户绑定");
                }
            }
            u.name = req.decrypted("name");
            u.idCardNo = req.decrypted("idCardNo");
            u.bankCardNo = card;
            u.bankCode = req.get("bankCardCode");
            // the reader named by an earlier submission gives way to this one
            u.termSns.remove(u.regist.getOrDefault("termSn", ""));
            if (!u.termSns.contains(sn)) {
                u.termSns.add(sn);
            }
            u.regist.clear();
            for (String k : KEPT) {
                u.regist.put(k, req.get(k) == null ? "" : req.get(k));
            }
            u.regist.put("branchName", branch);
            for (String p : PHOTOS) {
                u.regist.put(p, s.serveFile("/pic/" + u.merchId + "/" + p, req.files.get(p)));
            }
            u.registStatus = "AUDITING";
            return null;
        });
        // the record as submitted; "error" and "errorType" (photo parts, comma-separated) tell why an audit failed
        s.on("QUERY", req -> {
            State.User u = user(st, req.decrypted("usrNm"));
            Map<String, String> r = u.regist;
            List<Object> pics = new ArrayList<>();
            for (String p : PHOTOS) {
                if (r.containsKey(p)) {
                    pics.add(map("pType", p, "pLink", Codec.encrypt(r.get(p))));
                }
            }
            List<Object> errors = new ArrayList<>();
            for (String e : r.getOrDefault("errorType", "").split(",")) {
                if (!e.isEmpty()) {
                    errors.add(map("eType", e));
                }
            }
            return map("status", u.registStatus, "name", Codec.encrypt(u.name), "idCardNo", Codec.encrypt(u.idCardNo),
                    "bankCardNo", Codec.encrypt(u.bankCardNo), "bankCardName", u.bankCode,
                    "branchName", r.getOrDefault("branchName", ""), "branchCode", r.getOrDefault("branchCode", ""),
                    "operAddress", r.getOrDefault("operAddress", ""), "operProvince", r.getOrDefault("operProvince", ""),
                    "operCity", r.getOrDefault("operCity", ""), "operCounty", r.getOrDefault("operCounty", ""),
                    "termSn", r.getOrDefault("termSn", ""), "error", r.getOrDefault("error", ""),
                    "picInfo", pics, "errorType", errors);
        });
    }

    private static State.User user(State st, String phone) throws Fail {
        State.User u = st.users.get(phone);
        if (u == null) {
            throw new Fail("001", "该手机号未注册");
        }
        return u;
    }

    /** A bank card number: 12 to 19 digits, the last one its Luhn check digit. */
    private static boolean validCard(String no) {
        if (!no.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    private static String branchName(String bankCode, String branchCode) throws Fail {
        for (String[] b : BRANCHES) {
            if (b[0].equals(bankCode) && b[4].equals(branchCode)) {
                return b[3];
            }
        }
        throw new Fail("001", "支行不存在");
    }
}
