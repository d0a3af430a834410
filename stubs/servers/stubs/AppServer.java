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
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in, not part of the app: the local app server that the app list page (AppListTask) and
 * DownloadManager talk to on 127.0.0.1:8090. It serves the apps listed in
 * stubs/data/appserver/apps.json in pages of 20 starting at the item index asked for
 * (GET /app?index=), each with the size of the file it names, and serves those files from a byte
 * offset on (GET /download?name=&range=).
 */
public final class AppServer {

    public static final int PORT = 8090;

    private static final int PAGE_SIZE = 20;

    private AppServer() {
    }

    /** Starts the server on 127.0.0.1:8090 with the data of dataDir/appserver. */
    public static HttpServer start(File dataDir) throws IOException {
        File dir = new File(dataDir, "appserver").getCanonicalFile();
        HttpServer server = StubHttp.bind(PORT);
        server.createContext("/app", exchange -> page(exchange, dir));
        server.createContext("/download", exchange -> download(exchange, dir));
        server.start();
        return server;
    }

    private static void page(HttpExchange exchange, File dir) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, "apps.json").toPath()), StandardCharsets.UTF_8);
        JSONArray apps = JSON.parseArray(text);
        String index = StubHttp.query(exchange).get("index");
        int from = index == null || index.isEmpty() ? 0 : Integer.parseInt(index);
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < apps.size() && i < from + PAGE_SIZE; i++) {
            JSONObject app = apps.getJSONObject(i);
            app.put("size", new File(dir, app.getString("downloadUrl")).length());
            page.add(app);
        }
        StubHttp.sendJson(exchange, page.toJSONString());
    }

    private static void download(HttpExchange exchange, File dir) throws IOException {
        Map<String, String> query = StubHttp.query(exchange);
        File file = new File(dir, String.valueOf(query.get("name"))).getCanonicalFile();
        if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
            StubHttp.sendText(exchange, 404, "no such file");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = query.get("range");
        int from = range == null || range.isEmpty() ? 0 : (int) Math.min(Long.parseLong(range), data.length);
        StubHttp.send(exchange, 200, "application/vnd.android.package-archive",
                Arrays.copyOfRange(data, from, data.length));
    }

    /** Runs the server until killed; the argument is the data folder (default stubs/data). */
    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("app server on http://127.0.0.1:" + PORT + "/");
    }
}
