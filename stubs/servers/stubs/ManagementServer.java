/*
 * Serves one HTTP context at the root, and handle routes each request by the parts of its path.
 * File downloads, the startup check built by startup, two report paths that only answer success,
 * and a form description are handled there; every other path goes to auth. Before routing, each
 * request rereads the properties file with the settings field merged over it, appends its first
 * path part and body to records, and adds accounts from the users setting without replacing
 * accounts already held. Records, users, tokens, bound devices and codes live only in memory and
 * are guarded by the instance lock. Tests read them back through received and signedIn.
 */
package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Small stand-in for the management server, not part of the app and not the real server, on
 * 127.0.0.1:18081. It answers the app's startup check from its settings, records the reports it
 * is sent and keeps the user accounts and access tokens of the user-auth calls.
 *
 *   POST /widgetStartup/postData/{softToken}  the ';' device report: the app (field 2) must be
 *        registered and its device sign (field 13, md5 of "appId:appKey") must match; the answer
 *        carries the startup settings (status, info, reportMethod, newAppUrl, ...)
 *   POST /anEvent/byFile/{softToken}, /anError/byFile/{softToken}  reports -> {"status":"success"}
 *   GET  /files/{name}  the files of stubs/data/management/ (the update package)
 *   POST /registe, /login/{id}, /ssoLogin/{id}, /bindUserRelation/{id}, /validateCode/{id},
 *        /bound/{id}, /validateBindCode/{id}, /logout/{id}; GET /{appId}/form   user auth
 *
 * Settings: stubs/data/management.properties (or the file given as the first argument), read at
 * every request; a test changes them for itself through the settings field, which wins.
 */
public final class ManagementServer {

    public static final int PORT = 18081;
    /**
     * Settings copied verbatim into the startup answer, each only when its value is non-empty;
     * status and widgetPlugins are handled separately in startup.
     */
    private static final String[] ANSWER_KEYS = {"info", "reportMethod", "pushMes", "mySpaceStatus",
        "mySpaceMoreApp", "widgetStatus", "widgetAdStatus", "appParam", "eraseData", "newAppUrl", "pkgType",
        "authType", "widgetWnds", "forceUpdate", "needConfirm", "auditType", "updateHints", "closeHints"};

    /** Settings over the file's, read at every request. */
    public final Properties settings = new Properties();
    private final File file;
    /**
     * Each entry is {first path part, raw body}, appended in arrival order by handle and filtered
     * by received.
     */
    private final List<String[]> records = new ArrayList<>();
    /**
     * User name to password, filled by registe and by the users setting.
     */
    private final Map<String, String> users = new HashMap<>();
    /**
     * Access token to user name; token() adds entries and only logout removes one.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Device id (the last path part) to the user bound by bindUserRelation; a later bind for the
     * same device replaces the user.
     */
    private final Map<String, String> bound = new HashMap<>();
    /**
     * Device id to the latest six-digit code from validateCode; a new request replaces the earlier
     * code.
     */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Null until start runs; stop depends on it.
     */
    private HttpServer server;

    public ManagementServer(File file) {
        this.file = file;
    }

    /**
     * Returns this so a test can construct and start the server in one expression.
     */
    public ManagementServer start() throws IOException {
        server = StubHttp.bind(PORT);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        // Delay 0 closes the listener without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Bodies received under a path's first part (widgetStartup, anEvent, anError, login ...). */
    public synchronized List<String> received(String kind) {
        // Builds a new list on each call, so the caller's list does not grow as later requests
        // arrive.
        List<String> bodies = new ArrayList<>();
        for (String[] record : records) {
            if (record[0].equals(kind)) {
                bodies.add(record[1]);
            }
        }
        return bodies;
    }

    public synchronized boolean signedIn(String token) {
        // True for any token issued and not yet logged out, including earlier tokens of a user who
        // logged in again.
        return tokens.containsKey(token);
    }

    /**
     * Builds a fresh Properties on every call: the file's values if the file exists, then the
     * settings field put over them, so a key set in the field wins and edits to the file apply
     * from the next request on.
     */
    private Properties settings() throws IOException {
        Properties current = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                // Read as UTF-8 rather than the ISO-8859-1 that Properties.load(InputStream)
                // assumes, so non-Latin values such as user names come through intact.
                current.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        current.putAll(settings);
        return current;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Path split after the leading slash: /login/abc gives [login, abc], while / gives one
        // empty string, which auth answers with unknown call.
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String body = StubHttp.body(exchange);
        // The last part serves as the device id for auth; for a one-part path such as /login it is
        // the call name itself.
        String id = path[path.length - 1];
        // Read outside the lock; each request works from its own snapshot of the settings.
        Properties s = settings();
        synchronized (this) {
            records.add(new String[] {path[0], body});
            // Accounts are name:password pairs joined by commas, and split(":", 2) lets a password
            // hold colons: alice:a:b gives alice with password a:b. putIfAbsent means a password
            // changed in the file does not replace an account already loaded.
            for (String account : s.getProperty("users", "").split(",")) {
                if (account.contains(":")) {
                    users.putIfAbsent(account.split(":")[0], account.split(":", 2)[1]);
                }
            }
        }
        System.out.println("management: " + exchange.getRequestURI().getPath() + " " + body);
        // Needs exactly two parts and a name not starting with a dot; files come from a management
        // folder beside the properties file.
        if (path[0].equals("files") && path.length == 2 && !id.startsWith(".")) {
            File data = new File(new File(file.getParentFile(), "management"), id);
            if (data.isFile()) {
                StubHttp.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(data.toPath()));
            } else {
                StubHttp.sendText(exchange, 404, "not found");
            }
        } else if (path.length == 3 && path[0].equals("widgetStartup")) {
            StubHttp.sendJson(exchange, startup(body.split(";", -1), s).toJSONString());
        } else if (path.length == 3 && (path[0].equals("anEvent") || path[0].equals("anError"))) {
            StubHttp.sendJson(exchange, "{\"status\":\"success\"}");
        } else if (path.length == 2 && path[1].equals("form")) {
            JSONObject info = new JSONObject();
            info.put("fields", JSONArray.parseArray(JSONArray.toJSONString(s.getProperty("form", "username,password").split(","))));
            StubHttp.sendJson(exchange, answer("success", info));
        } else {
            // A JSONObject from auth is wrapped as a success, and a String as an error with that
            // string as its info.
            Object answer = auth(path[0], id, StubHttp.params(body));
            StubHttp.sendJson(exchange, answer instanceof JSONObject ? answer("success", answer) : answer("error", answer));
        }
    }

    /**
     * The header must have at least 13 fields. An apps entry id:key matches when id equals
     * header[1] and md5 of "id:key" equals header[12]. For example, apps=A:k registers a report
     * whose second field is A and whose thirteenth is md5("A:k").
     */
    private JSONObject startup(String[] header, Properties s) {
        JSONObject answer = new JSONObject();
        boolean registered = false;
        for (String app : s.getProperty("apps", "").split(",")) {
            String[] idKey = app.split(":", 2);
            // The |= keeps scanning after a match; one matching entry is enough.
            registered |= header.length > 12 && idKey.length == 2 && idKey[0].equals(header[1])
                    && md5(idKey[0] + ":" + idKey[1]).equals(header[12]);
        }
        for (String key : ANSWER_KEYS) {
            if (!s.getProperty(key, "").isEmpty()) {
                answer.put(key, s.getProperty(key));
            }
        }
        JSONArray plugins = new JSONArray();
        // The setting "a,b" becomes [{name:a},{name:b}]; empty names from stray commas are
        // dropped, and the key is omitted when no name remains.
        for (String name : s.getProperty("widgetPlugins", "").split(",")) {
            if (!name.isEmpty()) {
                plugins.add(new JSONObject().fluentPut("name", name));
            }
        }
        if (!plugins.isEmpty()) {
            answer.put("widgetPlugins", plugins);
        }
        // Status comes from the status setting (default success) only for a registered app.
        // Otherwise it is error, and info is overwritten with error even when the info setting is
        // set, which is why this comes after the ANSWER_KEYS loop.
        answer.put("status", registered ? s.getProperty("status", "success") : "error");
        if (!registered) {
            answer.put("info", "error");
        }
        return answer;
    }

    /** A JSONObject is the info of a success; a String is the reason of an error. */
    private synchronized Object auth(String call, String device, Map<String, String> p) {
        String user = p.get("username");
        boolean passwordOk = user != null && p.get("password") != null && p.get("password").equals(users.get(user));
        switch (call) {
            case "registe":
                // Refuses a missing field or a name already held; a new user is signed straight in
                // with a fresh token.
                if (user == null || p.get("password") == null || users.containsKey(user)) {
                    return "用户名已存在或为空";
                }
                users.put(user, p.get("password"));
                return token(user);
            case "login":
                return passwordOk ? token(user) : "用户名或密码错误";
            case "ssoLogin":
                // Trades a valid token for a new one for the same user; the old token stays valid.
                return tokens.containsKey(p.get("accessToken")) ? token(tokens.get(p.get("accessToken"))) : "accessToken无效";
            case "bindUserRelation":
                if (!passwordOk) {
                    return "用户名或密码错误";
                }
                bound.put(device, user);
                return token(user);
            case "bound":
                // Reports whether the device has a bound user; username is taken from bound and is
                // null for an unbound device.
                return new JSONObject().fluentPut("bound", bound.containsKey(device)).fluentPut("username", bound.get(device));
            case "validateCode":
                // nextInt gives 0 to 999999 and %06d keeps leading zeros, so 4271 becomes 004271.
                // The code is printed so the person testing can enter it.
                codes.put(device, String.format("%06d", random.nextInt(1000000)));
                System.out.println("management: code for device " + device + ": " + codes.get(device));
                return new JSONObject();
            case "validateBindCode":
                // With a code parameter present, the stored code is removed whether or not it
                // matches, so each code can be tried once; without one, the && stops before remove
                // and the code stays.
                return p.get("code") != null && p.get("code").equals(codes.remove(device)) ? new JSONObject() : "验证码错误";
            case "logout":
                // Succeeds only for a held token and revokes just that token.
                return tokens.remove(p.get("accessToken")) != null ? new JSONObject() : "accessToken无效";
            default:
                return "unknown call";
        }
    }

    /**
     * 128 random bits in hex; BigInteger drops leading zeros, so a token can be shorter than 32
     * characters. Each call adds a token without removing the user's earlier ones.
     */
    private JSONObject token(String user) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, user);
        return new JSONObject().fluentPut("accessToken", token).fluentPut("username", user);
    }

    /**
     * The {status, info} envelope used by every auth and form reply.
     */
    private static String answer(String status, Object info) {
        return new JSONObject().fluentPut("status", status).fluentPut("info", info).toJSONString();
    }

    /**
     * Lower-case hex padded to 32 digits, since BigInteger drops leading zeros; the checked
     * exception from getInstance is rethrown unchecked.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        // The default path is relative to the working directory, and update files are then served
        // from a management folder beside it.
        new ManagementServer(new File(args.length > 0 ? args[0] : "stubs/data/management.properties")).start();
        System.out.println("management stand-in on http://127.0.0.1:" + PORT + "/");
    }
}
