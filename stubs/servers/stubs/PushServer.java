package stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the push server, not part of the app and not the real server: it holds the
 * messages a person queues for a device and hands each one out once, on 127.0.0.1:18083.
 *
 *   queue:  POST /push/queue     deviceId, type ("notification" or "message"), title, body
 *   fetch:  GET  /push/messages?deviceId=...   -> {"messages":[{"id","type","title","body"}]}
 *
 * Each fetch prints the asking device's id, so a person knows which id to queue for.
 */
public final class PushServer {

    public static final int PORT = 18083;

    private final Map<String, List<Map<String, Object>>> queues = new HashMap<>();
    private int lastId;
    private HttpServer server;

    public PushServer start() throws IOException {
        server = StubHttp.bind(PORT);
        server.createContext("/push/queue", this::handleQueue);
        server.createContext("/push/messages", this::handleFetch);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Queues one message for a device and returns its id (also its notification id). */
    public synchronized int queue(String deviceId, String type, String title, String body) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", ++lastId);
        message.put("type", type);
        message.put("title", title);
        message.put("body", body);
        queues.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(message);
        return lastId;
    }

    private synchronized List<Map<String, Object>> take(String deviceId) {
        List<Map<String, Object>> messages = queues.remove(deviceId);
        return messages == null ? new ArrayList<>() : messages;
    }

    private void handleQueue(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubHttp.params(StubHttp.body(exchange));
        if (!"POST".equals(exchange.getRequestMethod()) || p.get("deviceId") == null) {
            StubHttp.sendText(exchange, 400, "POST deviceId, type, title, body");
            return;
        }
        int id = queue(p.get("deviceId"), p.getOrDefault("type", "message"),
                p.getOrDefault("title", ""), p.getOrDefault("body", ""));
        StubHttp.sendJson(exchange, "{\"id\":" + id + "}");
    }

    private void handleFetch(HttpExchange exchange) throws IOException {
        String deviceId = StubHttp.query(exchange).get("deviceId");
        System.out.println("push: poll from device " + deviceId);
        Map<String, Object> answer = new HashMap<>();
        answer.put("messages", take(deviceId));
        StubHttp.sendJson(exchange, JSON.toJSONString(answer));
    }

    public static void main(String[] args) throws IOException {
        new PushServer().start();
        System.out.println("push stand-in on http://127.0.0.1:" + PORT + "/push/");
    }
}
