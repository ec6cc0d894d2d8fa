/*
 * Records live only in this object's list; answer and getRecords lock the same instance, so each
 * request is handled whole before records are read, and the deep copies handed out don't change
 * with later updates.
 */
package usageserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's usage server (HttpApi.API_URL + /getretrofitdata.php): keeps each
 * "insert" as a record and marks the device's (imei) latest record for update_pdf,
 * update_electric and update_cost. Answers with the fields HttpApi.HttpBinResponse reads.
 * Run: java usageserver.UsageServer [port], then point the app at it with -Dsolar.api_url.
 */
public class UsageServer {
    private final List<JsonObject> records = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new UsageServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Usage server on http://127.0.0.1:" + port + "/getretrofitdata.php");
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getretrofitdata.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Copies of the records kept so far, oldest first. */
    public synchronized List<JsonObject> getRecords() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject record : records) copy.add(record.deepCopy());
        return copy;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        JsonObject body = null;
        String tag = null, imei = null;
        int status = 200;
        String message;
        try {
            body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            tag = body.has("tag") ? body.get("tag").getAsString() : null;
            imei = body.has("imei") ? body.get("imei").getAsString() : null;
        } catch (RuntimeException e) {
            body = null; // not a JSON object with text fields: the message below says so
        }
        if (!exchange.getRequestMethod().equals("POST") || body == null) {
            status = 400;
            message = "expected a POST with a JSON object body";
        } else if ("insert".equals(tag)) {
            JsonObject record = body.deepCopy();
            // Ids run 1, 2, 3 in insert order, one more than the list position, as records are
            // never removed.
            record.addProperty("id", records.size() + 1);
            records.add(record);
            message = "inserted record " + records.size();
            System.out.println("record " + records.size() + ": " + record);
        } else if ("update_pdf".equals(tag) || "update_electric".equals(tag) || "update_cost".equals(tag)) {
            JsonObject latest = null;
            // The loop keeps the last match, so after two inserts for one imei only the second is
            // flagged; a missing imei matches none and gets 404.
            for (JsonObject record : records) {
                if (record.has("imei") && record.get("imei").getAsString().equals(imei)) latest = record;
            }
            if (latest == null) {
                status = 404;
                message = "no record for device " + imei;
            } else {
                latest.addProperty(tag, true);
                message = tag + " marked on record " + latest.get("id");
                System.out.println("record " + latest.get("id") + ": " + latest);
            }
        } else {
            status = 400;
            message = "unknown tag " + tag;
        }

        JsonObject headers = new JsonObject();
        for (String name : exchange.getRequestHeaders().keySet()) {
            headers.addProperty(name, exchange.getRequestHeaders().getFirst(name));
        }
        JsonObject args = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                args.addProperty(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        response.addProperty("origin", exchange.getRemoteAddress().getAddress().getHostAddress());
        response.add("json", body);
        response.add("headers", headers);
        response.add("args", args);
        response.add("form", new JsonObject());
        response.addProperty("response_message", message);
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
