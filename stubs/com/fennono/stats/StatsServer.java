// Stand-in for the stats server behind https://stats.example (MobileStat.do, MobileFraud.do), which
// can't be had. An HTTPS server on port 443 of the address the name resolves to (pointed at this
// machine with jdk.net.hosts.file), with the key in javax.net.ssl.trustStore (made by the build).
// It keeps the requests it accepts; an array of requests each with an org_id and a gid is accepted.
package com.fennono.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsServer {

    /** Every request accepted so far, stats and fraud, as received. */
    public static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    // Fraud requests seen per gid.
    private static final Map<String, Integer> seen = new HashMap<>();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("stats.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/MobileStat.do", e -> answer(e, false));
        server.createContext("/MobileFraud.do", e -> answer(e, true));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * {"is_ok":true} for a well-formed array, else {"is_ok":false,"error":...}. A fraud answer adds,
     * per request, its gid, event and how many fraud requests this gid has sent so far.
     */
    private static void answer(HttpExchange exchange, boolean fraud) throws IOException {
        String reply;
        try {
            JSONArray array = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray results = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject request = array.getJSONObject(i);
                if (request.optString("org_id").isEmpty() || request.optString("gid").isEmpty())
                    throw new JSONException("request " + i + " lacks org_id or gid");
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject request = array.getJSONObject(i);
                received.add(request);
                if (fraud) {
                    String gid = request.getString("gid");
                    synchronized (seen) {
                        seen.merge(gid, 1, Integer::sum);
                        results.put(new JSONObject().put("gid", gid).put("event", request.optString("event"))
                                .put("times", seen.get(gid)));
                    }
                }
            }
            reply = new JSONObject().put("is_ok", true).put(fraud ? "results" : "count", fraud ? results : array.length()).toString();
        } catch (JSONException e) {
            reply = "{\"is_ok\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
