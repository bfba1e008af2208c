package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in back end for the app's servers. One loopback HTTP server that the app reaches as its
 * HTTP proxy (http.proxyHost / http.proxyPort): each post to /mpos/app/interface.action, on any of
 * the three hosts, is dispatched on its "cmd" field to a command registered with on(), after its
 * "mac" field is checked. Replies are {"status":{"code","msg"},"data":...}, code "000" on success.
 * State lives in memory (State), shared with the POS and TMS hosts that run on two TCP ports beside it (PosHost).
 */
public class StandInServer {
    public static final String PATH = "/mpos/app/interface.action";

    /** A refusal: the reply carries this code and message. */
    public static class Fail extends Exception {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One command: returns the reply's data (null for {}), or throws Fail. */
    public interface Command {
        Object handle(Request req) throws Fail;
    }

    /** One posted form: its fields (multipart text parts included) and uploaded files. */
    public class Request {
        public final String host;
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        boolean multipart;

        Request(String host) {
            this.host = host;
        }

        public String get(String key) {
            return fields.get(key);
        }

        /** A field that the app sends 3DES-encrypted, in plain text. */
        public String decrypted(String key) throws Fail {
            String v = Codec.decrypt(get(key));
            if (v == null) {
                throw new Fail("001", "参数错误：" + key);
            }
            return v;
        }

        /** The user of the "sId" session. */
        public State.User user() throws Fail {
            State.User u = state.userOfSession(get("sId"));
            if (u == null) {
                throw new Fail("998", "会话失效，请重新登录");
            }
            return u;
        }
    }

    private static StandInServer running;

    private final State state = new State();
    private final Map<String, Command> commands = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private HttpServer http;
    PosHost posHost;
    private ExecutorService pool;
    /** Files served on GET, by path: an update's APK, uploaded photos. */
    private final Map<String, java.util.function.Supplier<byte[]>> files = new java.util.concurrent.ConcurrentHashMap<>();

    private StandInServer() {
        AccountCommands.register(this, state);
        RegistCommands.register(this, state);
        NoticeCommands.register(this, state);
        FinanceCommands.register(this, state);
        MallCommands.register(this, state);
        TradeCommands.register(this, state);
        ReceiptCommands.register(this, state);
    }

    /** Serves the bytes on GET at the path (from now on) and returns their URL on this server. */
    public String serveFile(String path, byte[] bytes) {
        return serveFile(path, () -> bytes);
    }

    /** Serves what the source gives at each GET of the path (nothing: 404) and returns the path's URL on this server. */
    public String serveFile(String path, java.util.function.Supplier<byte[]> source) {
        files.put(path, source);
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Adds (or replaces) the command answering a cmd. */
    public void on(String cmd, Command command) {
        commands.put(cmd, command);
    }

    /** Starts the server on 127.0.0.1, its POS and TMS hosts on any free ports, and returns the HTTP port. */
    public static synchronized int start(int port) throws IOException {
        return start(port, 0, 0);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) and returns its HTTP port. */
    public static synchronized int start(int port, int posPort, int tmsPort) throws IOException {
        if (running == null) {
            StandInServer s = new StandInServer();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.http.createContext("/", s::serve);
            s.pool = Executors.newCachedThreadPool();
            s.http.setExecutor(s.pool);
            s.posHost = new PosHost(s.state, posPort, tmsPort, s.pool);
            s.http.start();
            running = s;
        }
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            try {
                running.posHost.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public static synchronized StandInServer get() {
        return running;
    }

    public State state() {
        return state;
    }

    /** The POS host's port: the app's mpos.port. */
    public int posPort() {
        return posHost.posPort();
    }

    /** The TMS host's port: the app's mpos.tms.port. */
    public int tmsPort() {
        return posHost.tmsPort();
    }

    /**
     * HTTP port from the first argument, else -Dstandin.port, else 18080; POS and TMS ports from the second and
     * third, else -Dstandin.pos.port and -Dstandin.tms.port, else 28000 and 29000 (the app's default ports).
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "18080"));
        int pos = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("standin.pos.port", "28000"));
        int tms = Integer.parseInt(args.length > 2 ? args[2] : System.getProperty("standin.tms.port", "29000"));
        int http = start(port, pos, tms);
        System.out.println("stand-in back end on 127.0.0.1:" + http + ", POS host on port " + running.posPort()
                + ", TMS host on port " + running.tmsPort());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            java.util.function.Supplier<byte[]> source = "GET".equals(ex.getRequestMethod()) ? files.get(ex.getRequestURI().getPath()) : null;
            byte[] file = source == null ? null : source.get();
            if (file != null) {
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(file);
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Request req = new Request(ex.getRequestHeaders().getFirst("Host"));
            parse(req, ex.getRequestHeaders().getFirst("Content-Type"), body);
            byte[] out = gson.toJson(reply(req)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> reply(Request req) {
        String cmd = req.get("cmd");
        Map<String, String> status = new LinkedHashMap<>();
        Object data = null;
        try {
            Command command = commands.get(cmd);
            if (command == null) {
                throw new Fail("999", "unknown cmd: " + cmd);
            }
            if (!Codec.mac(req.fields, req.multipart).equals(req.get("mac"))) {
                throw new Fail("996", "签名错误");
            }
            data = command.handle(req);
            status.put("code", "000");
            status.put("msg", "成功");
        } catch (Fail f) {
            status.put("code", f.code);
            status.put("msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status.put("code", "995");
            status.put("msg", "系统错误");
        }
        System.out.println("[stand-in] " + req.host + " " + cmd + " -> " + status.get("code"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("data", data == null ? new HashMap<>() : data);
        return reply;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static void parse(Request req, String contentType, byte[] body) {
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.startsWith("multipart/") && b.find()) {
            req.multipart = true;
            // ISO-8859-1 keeps one char per byte, so file parts come back byte for byte
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!n.find()) {
                    continue;
                }
                String content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) {
                    req.files.put(n.group(1), bytes);
                } else {
                    req.fields.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
    }
}
