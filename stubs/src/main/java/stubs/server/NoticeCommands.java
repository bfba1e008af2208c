package stubs.server;

import static stubs.server.AccountCommands.map;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer.Fail;

/**
 * Stand-in back end: the app's update check and the merchant's messages. The latest release comes
 * from system properties that a test or the run sets: standin.update.version (none: no update),
 * standin.update.flag ("1" forced, other values optional; "2" if unset), standin.update.info and
 * standin.update.apk (the file served as the release's APK). Messages are the ones push() left for
 * a merchant, newest first, 10 a page.
 */
public final class NoticeCommands {
    private NoticeCommands() {
    }

    static void register(StandInServer s, State st) {
        s.on("CHECK_VERSION", req -> {
            String latest = System.getProperty("standin.update.version");
            if (latest == null || compareVersions(latest, req.get("version")) <= 0) {
                return map("updateFlag", "0", "appVersion", req.get("version"), "updateInfo", "", "fileMD5", "",
                        "uploadUrl", "");
            }
            byte[] apk;
            try {
                apk = Files.readAllBytes(Paths.get(System.getProperty("standin.update.apk", "")));
            } catch (Exception e) {
                throw new Fail("001", "安装包不存在");
            }
            return map("updateFlag", System.getProperty("standin.update.flag", "2"), "appVersion", latest,
                    "updateInfo", System.getProperty("standin.update.info", ""), "fileMD5", md5(apk),
                    "uploadUrl", s.serveFile("/apk/mpos-" + latest + ".apk", apk));
        });
        s.on("QUERY_JMESSAGE_LIST", req -> {
            State.User u = null;
            for (State.User m : st.users.values()) {
                if (m.merchId.equals(req.get("customerNo"))) {
                    u = m;
                }
            }
            if (u == null) {
                throw new Fail("001", "商户不存在");
            }
            List<Map<String, String>> all = new ArrayList<>(u.messages);
            Collections.reverse(all);
            int page = req.get("pageIndex") != null && req.get("pageIndex").matches("\\d+")
                    ? Math.max(1, Integer.parseInt(req.get("pageIndex"))) : 1;
            int from = Math.min(all.size(), (page - 1) * 10);
            return map("count", all.size(), "list", all.subList(from, Math.min(all.size(), from + 10)));
        });
    }

    /** Leaves a message for the merchant, as the operator's push does; the next message query lists it. */
    public static void push(State.User merchant, String title, String content) {
        synchronized (merchant.messages) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("messageNo", merchant.merchId + "-" + (merchant.messages.size() + 1));
            m.put("title", title);
            m.put("content", content);
            m.put("pushTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            m.put("type", "0");
            merchant.messages.add(m);
        }
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
