package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the portal server, not part of the app: a small working replacement on
 * 127.0.0.1:18080 for the JSON API the portal screens call (baseUrl .../portal/, baseurl_storeIn
 * .../storeIn/). It keeps users, passwords, SMS codes (each code it "sends" is printed on the console),
 * sessions (a cookie), user info, news, apps and types, install lists per store id, app versions
 * and the roles each user holds in other apps, starting from stubs/data/portal.json; it serves the
 * files that data names (APKs, icons, screenshots) under /files/ and the agreement page.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.PortalServer -Dexec.classpathScope=test
 */
public final class PortalServer {
    public static final int PORT = 18080;
    private static final String OK = "000000";
    private static final String SESSION = "PORTALSESSION";

    private final File dataDir;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final String base = "http://127.0.0.1:" + PORT + "/";

    private JSONObject users;
    private JSONObject portalVersion;
    private JSONArray news;
    private JSONArray appTypes;
    private final Map<String, JSONObject> apps = new HashMap<>();
    private List<String> installedAtStart;
    private JSONObject roles;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> installs = new HashMap<>();
    private final List<String> reports = new ArrayList<>();

    private PortalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        JSONObject data = JSON.parseObject(read(new File(dataDir, "portal.json")));
        users = data.getJSONObject("users");
        portalVersion = data.getJSONObject("portalVersion");
        news = data.getJSONArray("news");
        appTypes = data.getJSONArray("appTypes");
        for (Object app : data.getJSONArray("apps")) {
            apps.put(((JSONObject) app).getString("appId"), (JSONObject) app);
        }
        installedAtStart = data.getJSONArray("installed").toJavaList(String.class);
        roles = data.getJSONObject("roles");
        server = StubHttp.bind(PORT);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in with the data in stubs/data/ (paths relative to the project folder). */
    public static PortalServer start() throws IOException {
        return new PortalServer(new File("stubs/data"));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("portal stand-in on 127.0.0.1:" + PORT);
    }

    /** Sets the portal version it offers, as portalVersion.appVersion in the data does. */
    public synchronized void offerVersion(String version) {
        portalVersion.put("appVersion", version);
    }

    /** The SMS code last sent to a phone (what the person reads on the console). */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The install and uninstall results the app reported, in order ("installed 1 2.0 on storeId"). */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private void report(String line) {
        reports.add(line);
        System.out.println("portal stand-in: " + line);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ex.getResponseHeaders().set("Connection", "close");
        try {
            if (path.startsWith("/files/") || path.equals("/clause.html")) {
                sendFile(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("/portal/")) {
                String body = StubHttp.body(ex);
                JSONObject in = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
                StubHttp.sendJson(ex, portal(ex, path.substring("/portal/".length()), in).toJSONString());
            } else if (path.startsWith("/storeIn/store/")) {
                Map<String, String> in = StubHttp.query(ex);
                in.putAll(StubHttp.params(StubHttp.body(ex)));
                StubHttp.sendJson(ex, store(path.substring("/storeIn/store/".length()), in).toJSONString());
            } else {
                StubHttp.sendText(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            StubHttp.sendText(ex, 500, "服务器错误");
        }
    }

    private JSONObject portal(HttpExchange ex, String api, JSONObject in) {
        switch (api) {
            case "login/in": return login(ex, in);
            case "verifycode/send": return sendCode(in.getString("loginName"));
            case "verifycode/verify": return verifyCode(in);
            case "register/new": return register(in);
            case "resetPassword/resetPassword": return resetPassword(in);
            case "version/queryPortalVersion": return portalVersion(in);
            case "platform/news": return news(in);
            default: break;
        }
        String user = sessions.get(cookie(ex));
        if (user == null) {
            return answer("W10001", "登录超时，请重新登录");
        }
        JSONObject info = users.getJSONObject(user);
        JSONObject userRoles = roles.getJSONObject(user);
        if (userRoles == null) {
            userRoles = new JSONObject();
            roles.put(user, userRoles);
        }
        switch (api) {
            case "userinfo/query": {
                JSONObject data = new JSONObject();
                data.put("mobile", user);
                data.put("realname", info.getString("realname"));
                data.put("nikeName", info.getString("nikeName"));
                return answer(OK, "查询成功").fluentPut("data", data);
            }
            case "userinfo/modify":
                if (!empty(in.getString("driverName"))) {
                    info.put("realname", in.getString("driverName"));
                }
                if (!empty(in.getString("nickname"))) {
                    info.put("nikeName", in.getString("nickname"));
                }
                return answer(OK, "修改成功");
            case "userinfo/changePassword":
                if (!info.getString("password").equals(in.getString("loginPass"))) {
                    return answer("U10002", "原密码错误");
                }
                if (empty(in.getString("loginNewPass")) || !in.getString("loginNewPass").equals(in.getString("loginNewPassCopy"))) {
                    return answer("U10003", "两次密码输入不一致");
                }
                info.put("password", in.getString("loginNewPass"));
                return answer(OK, "密码修改成功");
            case "role/loginVerifyRole":
            case "appEmpower/SelectEmpower": {
                JSONObject role = userRoles.getJSONObject(in.getString("appType"));
                return role == null ? answer("L10009", "请先登录该应用") : answer(OK, "已授权").fluentPut("data", role);
            }
            case "role/grantVerifyRole": {
                JSONObject app = appByPackage(in.getString("appType"));
                if (app == null) {
                    return answer("99099", "应用不存在");
                }
                String password = app.getJSONObject("accounts").getString(in.getString("loginId"));
                if (password == null || !password.equals(in.getString("loginPassword"))) {
                    return answer("L10010", "应用的用户名或密码错误");
                }
                JSONObject role = new JSONObject();
                role.put("loginId", in.getString("loginId"));
                role.put("loginPassword", in.getString("loginPassword"));
                userRoles.put(in.getString("appType"), role);
                return answer(OK, "授权成功").fluentPut("data", role);
            }
            case "appEmpower/stopEmpower":
                userRoles.remove(in.getString("appType"));
                return answer(OK, "已终止授权");
            default:
                return answer("99999", "接口不存在: " + api);
        }
    }

    private JSONObject login(HttpExchange ex, JSONObject in) {
        String name = in.getString("loginName");
        JSONObject info = name == null ? null : users.getJSONObject(name);
        if (info == null) {
            return answer("L10001", "用户不存在");
        }
        if (!info.getString("password").equals(in.getString("password"))) {
            return answer("L10002", "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, name);
        ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + token + "; Path=/");
        JSONObject appUser = new JSONObject();
        appUser.put("accessToken", token);
        appUser.put("username", name);
        appUser.put("uniqueField", name);
        appUser.put("mobileUserId", name);
        appUser.put("userId", name);
        appUser.put("domainId", in.getString("domainName"));
        appUser.put("identityValidation", "sms");
        appUser.put("domainName", in.getString("domainName"));
        appUser.put("personUuid", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString());
        appUser.put("orgName", info.getString("orgName"));
        JSONObject clpUser = new JSONObject();
        clpUser.put("isDriver", info.getString("isDriver"));
        clpUser.put("realname", info.getString("realname"));
        JSONObject data = new JSONObject();
        data.put("appUser", appUser);
        data.put("clpUser", clpUser);
        return answer(OK, "登录成功").fluentPut("data", data);
    }

    private JSONObject sendCode(String phone) {
        if (empty(phone)) {
            return answer("V10002", "手机号不能为空");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("portal stand-in: SMS code for " + phone + ": " + code);
        return answer(OK, "验证码已发送");
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private JSONObject verifyCode(JSONObject in) {
        if (!codeMatches(in.getString("mobileId"), in.getString("vcode"))) {
            return answer("V10001", "验证码错误");
        }
        if (!"reset".equals(in.getString("checkFlag"))) {
            // the reset step sends the same code again with the new password, so it stays until then
            codes.remove(in.getString("mobileId"));
        }
        return answer(OK, "验证通过");
    }

    private JSONObject register(JSONObject in) {
        String phone = in.getString("loginName");
        if (!codeMatches(phone, in.getString("smsCode"))) {
            return answer("V10001", "验证码错误");
        }
        if (users.containsKey(phone)) {
            return answer("R10001", "该手机号已注册");
        }
        JSONObject info = new JSONObject();
        info.put("password", in.getString("password"));
        info.put("realname", "");
        info.put("nikeName", "");
        info.put("isDriver", "0");
        info.put("orgName", "");
        users.put(phone, info);
        codes.remove(phone);
        return answer(OK, "注册成功");
    }

    private JSONObject resetPassword(JSONObject in) {
        String phone = in.getString("mobileId");
        if (!codeMatches(phone, in.getString("vcode"))) {
            return answer("V10001", "验证码错误");
        }
        if (!users.containsKey(phone)) {
            return answer("L10001", "用户不存在");
        }
        if (empty(in.getString("password")) || !in.getString("password").equals(in.getString("copyPassword"))) {
            return answer("U10003", "两次密码输入不一致");
        }
        users.getJSONObject(phone).put("password", in.getString("password"));
        codes.remove(phone);
        return answer(OK, "密码已重置");
    }

    private JSONObject portalVersion(JSONObject in) {
        if (newer(portalVersion.getString("appVersion"), in.getString("appVersion"))) {
            JSONObject data = new JSONObject(new LinkedHashMap<>(portalVersion));
            data.put("appUrl", base + portalVersion.getString("appUrl"));
            return answer(OK, "有新版本").fluentPut("data", data);
        }
        return answer("V00001", "已是最新版本");
    }

    private JSONObject news(JSONObject in) {
        int pageNo = Math.max(1, in.getIntValue("pageNo"));
        int pageSize = in.getIntValue("pageSize") > 0 ? in.getIntValue("pageSize") : 10;
        JSONArray page = new JSONArray();
        int index = 0;
        for (Object item : news) {
            JSONObject n = (JSONObject) item;
            if (in.get("type") != null && in.getIntValue("type") != n.getIntValue("type")) {
                continue;
            }
            if (index >= (pageNo - 1) * pageSize && index < pageNo * pageSize) {
                JSONObject out = new JSONObject(new LinkedHashMap<>(n));
                if (n.getString("picUrl") != null) {
                    out.put("picUrl", base + n.getString("picUrl"));
                }
                page.add(out);
            }
            index++;
        }
        return answer(OK, "查询成功").fluentPut("data", page);
    }

    private JSONObject store(String api, Map<String, String> in) {
        if (api.equals("appTypeList")) {
            return status("ok").fluentPut("typeList", appTypes);
        }
        if (api.equals("searchAppList")) {
            int pageSize = in.containsKey("pageSize") ? Integer.parseInt(in.get("pageSize")) : 20;
            JSONArray list = new JSONArray();
            for (JSONObject app : apps.values()) {
                if (list.size() < pageSize && (empty(in.get("appType")) || in.get("appType").equals(app.getString("type")))) {
                    list.add(appInfo(app, false));
                }
            }
            list.sort((a, b) -> ((JSONObject) a).getString("appId").compareTo(((JSONObject) b).getString("appId")));
            return status("ok").fluentPut("appList", list);
        }
        if (api.startsWith("appDetail/")) {
            JSONObject app = apps.get(api.substring("appDetail/".length()));
            return app == null ? status("fail").fluentPut("msg", "应用不存在") : status("ok").fluentPut("app", appInfo(app, true));
        }
        if (api.equals("reportAppVersion")) {
            JSONObject app = apps.get(in.get("subAppId"));
            if (app == null || empty(in.get("softToken"))) {
                return status("fail").fluentPut("msg", "应用不存在");
            }
            installList(in.get("softToken")).put(app.getString("appId"), in.get("version"));
            report("installed " + app.getString("appId") + " " + in.get("version") + " on " + in.get("softToken"));
            return status("ok");
        }
        Matcher m = Pattern.compile("([^/]+)/(installAppList|checkUpdate|unInstall)").matcher(api);
        if (!m.matches()) {
            return status("fail").fluentPut("msg", "接口不存在: " + api);
        }
        JSONObject installed = installList(m.group(1));
        switch (m.group(2)) {
            case "installAppList": {
                JSONArray list = new JSONArray();
                for (String appId : installed.keySet()) {
                    JSONObject item = appInfo(apps.get(appId), false);
                    item.put("curVersion", installed.getString(appId));
                    list.add(item);
                }
                return status("ok").fluentPut("appList", list);
            }
            case "checkUpdate": {
                JSONObject app = apps.get(in.get("subAppId"));
                if (app == null || !newer(app.getString("version"), in.get("version"))) {
                    return status("fail").fluentPut("msg", "已是最新版本");
                }
                return status("ok").fluentPut("pkgUrl", base + app.getString("pkgUrl")).fluentPut("forceUpdate", "false")
                        .fluentPut("widgetUpdateHints", app.getString("name") + " 有新版本 " + app.getString("version") + "，是否更新？");
            }
            default:
                installed.remove(in.get("subAppId"));
                report("uninstalled " + in.get("subAppId") + " on " + m.group(1));
                return status("ok");
        }
    }

    /** The apps installed under a store id (app id to version), the data's list at first. */
    private JSONObject installList(String storeId) {
        JSONObject list = installs.get(storeId);
        if (list == null) {
            list = new JSONObject(new LinkedHashMap<>());
            for (String appId : installedAtStart) {
                list.put(appId, apps.get(appId).getString("version"));
            }
            installs.put(storeId, list);
        }
        return list;
    }

    private JSONObject appInfo(JSONObject app, boolean detail) {
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[] {"appId", "name", "description", "pkgName", "version"}) {
            out.put(key, app.getString(key));
        }
        out.put("pkgUrl", base + app.getString("pkgUrl"));
        out.put("iconLoc", base + app.getString("iconLoc"));
        if (detail) {
            JSONArray shots = new JSONArray();
            for (Object shot : app.getJSONArray("screenshots")) {
                shots.add(base + shot);
            }
            out.put("screenshots", shots);
        }
        return out;
    }

    private JSONObject appByPackage(String pkgName) {
        for (JSONObject app : apps.values()) {
            if (app.getString("pkgName").equals(pkgName)) {
                return app;
            }
        }
        return null;
    }

    /** Serves a file of stubs/data/portal/, honouring a "Range: bytes=a-b" request (block downloads). */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(dataDir, "portal/" + name);
        if (name.isEmpty() || name.startsWith(".") || !file.isFile()) {
            StubHttp.sendText(ex, 404, "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/vnd.android.package-archive";
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) {
            StubHttp.send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            StubHttp.send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        StubHttp.send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
    }

    private static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    /** True when version a is later than b ("" or none counts as oldest). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = empty(b) ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject answer(String errorNo, String errorMsg) {
        return new JSONObject().fluentPut("errorNo", errorNo).fluentPut("errorMsg", errorMsg);
    }

    private static JSONObject status(String status) {
        return new JSONObject().fluentPut("status", status);
    }
}
