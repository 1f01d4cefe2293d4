// Replacement of the offer-wall server at Const.BASE_URL, which cannot be had here, written from the
// client's requests alone. It knows each app's secret, offers and money (apps.json beside it), checks
// appId and the request's hash, serves action=offer and records action=events.
package offerwall.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallServer {
    private final HttpServer server;
    private final JSONObject apps;
    /** The parameters of every request whose hash was good, and every event item recorded. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    public OfferWallServer(int port) throws IOException, JSONException {
        apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/apps.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/di.php", this::handle);
        server.start();
    }

    /** The base URL to point offerwall.url at. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/di.php?";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> params = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            answer = answer(params);
        } catch (Exception e) {
            answer = "error=bad request";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(Map<String, String> p) throws Exception {
        JSONObject app = apps.optJSONObject(String.valueOf(p.get("appId")));
        if (app == null) return "error=unknown app";
        String secret = app.getString("secret");
        String signed = p.get("appId") + ":" + p.get("appVer") + ":" + p.get("country") + ":" + p.get("andID") + ":"
                + p.get("lang") + ":" + p.get("devName") + ":" + p.get("os") + ":" + p.get("devType") + ":"
                + p.get("flags") + ":" + secret + ":" + p.get("rand");
        if (!md5(signed).equals(p.get("hash"))) return "error=bad signature";
        requests.add(p);

        if ("offer".equals(p.get("action"))) {
            String json = new JSONObject().put("offer", app.getJSONArray("offer")).put("money", app.getJSONArray("money")).toString();
            return "hash=" + md5(json + secret) + "&json=" + json;
        }
        if ("events".equals(p.get("action"))) {
            JSONArray items = new JSONArray(p.get("items"));
            for (int i = 0; i < items.length(); i++) {
                System.out.println("OfferWallServer: " + p.get("appId") + " event " + items.get(i));
                events.add(items.getJSONObject(i));
            }
            return "hash=" + md5(items + secret);
        }
        return "error=unknown action";
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
