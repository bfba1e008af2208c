package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer.Fail;

/**
 * Stand-in back end: registration, login and logout, password change and
 * recovery, and the SMS codes behind them.
 */
final class AccountCommands {
    private AccountCommands() {
    }

    static void register(StandInServer s, State st) {
        // "regist": true means the phone is still free
        s.on("CHECK_PHONE", req -> map("regist", !st.users.containsKey(req.decrypted("phone"))));
        s.on("GET_MOBILE_CODE", req -> {
            st.issueCode(req.decrypted("phone"));
            return null;
        });
        s.on("REGIST", req -> {
            String phone = req.decrypted("phone");
            if (st.users.containsKey(phone)) {
                throw new Fail("001", "该手机号已注册");
            }
            takeCode(st, phone, req.get("randomCode"));
            st.newUser(phone, req.get("loginPwd"));
            return null;
        });
        s.on("LOGIN", req -> {
            State.User u = st.users.get(req.get("usrNm"));
            String pwd = Codec.decrypt(req.get("loginPwd"));
            // the app may send the MD5 of the password or the password itself
            if (u == null || pwd == null || !u.md5Pwd.equals(pwd.matches("[0-9a-f]{32}") ? pwd : Codec.md5(pwd))) {
                throw new Fail("001", "用户名或密码错误");
            }
            Map<String, Object> data = loginBean(u);
            data.put("sid", st.newSession(u.phone));
            data.put("registStatus", u.registStatus);
            return data;
        });
        s.on("LOGOUT", req -> {
            req.user();
            st.sessions.remove(req.get("sId"));
            return null;
        });
        s.on("CHECK_OLD_PASSWORD", req -> {
            checkPwd(req.user(), req.get("loginPwd"));
            return null;
        });
        s.on("MODIFY_PASSWORD", req -> {
            State.User u = req.user();
            checkPwd(u, req.get("oldPwd"));
            u.md5Pwd = req.get("newPwd");
            return null;
        });
        s.on("FIND_PASSWORD_CODE", req -> {
            st.issueCode(known(st, req.get("phone")).phone);
            return null;
        });
        s.on("VERIFY_FINDPASS_CODE", req -> {
            String phone = known(st, req.get("phone")).phone;
            String code = st.codes.get(phone);
            if (code == null || !code.equals(req.get("mobileCode"))) {
                throw new Fail("001", "验证码错误");
            }
            return null;
        });
        s.on("FIND_PASSWORD", req -> {
            State.User u = known(st, req.get("phone"));
            takeCode(st, u.phone, req.get("mobileCode"));
            u.md5Pwd = req.get("loginPwd");
            return null;
        });
        // bank-card binding: a new SMS code for a flow that AUTH_BANK_CARD opened
        s.on("RESEND_VERIFY_CODE", req -> {
            State.Flow flow = st.flows.get(req.get("flowId") == null ? "" : req.get("flowId"));
            if (flow == null || !flow.customerNo.equals(req.get("customerNo"))) {
                throw new Fail("001", "认证流水不存在");
            }
            flow.code = st.newCode("flow " + req.get("flowId"));
            return map("flowId", req.get("flowId"), "auth2Status", "SUCCESS", "codeStatus", "SENT");
        });
    }

    /** The LoginBean fields of a user; bankCardNo goes out 3DES-encrypted. */
    static Map<String, Object> loginBean(State.User u) {
        List<Object> terminals = new ArrayList<>();
        for (String sn : u.termSns) {
            terminals.add(map("termSn", sn));
        }
        List<Object> products = new ArrayList<>();
        for (String p : u.products) {
            products.add(map("productType", p));
        }
        return map("merchId", u.merchId, "merchName", u.merchName, "customerNo", u.customerNo,
                "customerName", u.name, "payFunction", u.payFunction, "name", u.name, "idCardNo", u.idCardNo,
                "bankCardNo", Codec.encrypt(u.bankCardNo), "bankName", u.bankCode,
                "terminals", terminals, "products", products);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static State.User known(State st, String phone) throws Fail {
        State.User u = phone == null ? null : st.users.get(phone);
        if (u == null) {
            throw new Fail("001", "该手机号未注册");
        }
        return u;
    }

    /** Checks the SMS code issued for the phone and uses it up. */
    private static void takeCode(State st, String phone, String code) throws Fail {
        if (code == null || !st.codes.remove(phone, code)) {
            throw new Fail("001", "验证码错误");
        }
    }

    private static void checkPwd(State.User u, String md5Pwd) throws Fail {
        if (!u.md5Pwd.equals(md5Pwd)) {
            throw new Fail("001", "原密码错误");
        }
    }
}
