// Stand-in for the gamepad vendor's client API, which cannot be had here: it answers the SDK's package-support and usage-report posts over HTTPS on this machine.
package clientapi;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves POST /clientapi/ on 127.0.0.1 with the certificate in stubs/clientapi/client-api.p12
 * (password "clientapi"), which the tests trust. Its table names the packages the vendor
 * supports, each with the connection modes it offers; every other package is forbidden.
 */
public class ClientApiServer {

    public static final String KEYSTORE = "stubs/clientapi/client-api.p12";
    private static final char[] PASSWORD = "clientapi".toCharArray();

    /** The vendor's gamepads, as the package-support answer lists them. */
    private static final String[][] GAMEPADS = {
            {"GameSir-G3s", "G3s", "05ac", "046f"},
            {"Gamesir-G2", "G2", "ffff", "046d"},
            {"Gamesir-T1", "T1", "05ac", "0560"},
    };

    private final Map<String, List<String>> packages;
    private final HttpsServer server;

    public ClientApiServer(int port, Map<String, List<String>> packages) throws Exception {
        this.packages = packages;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/clientapi/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            byte[] answer = answer(form(body.toString("UTF-8"))).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private JSONObject answer(Map<String, String> post) {
        JSONObject answer = new JSONObject();
        try {
            String command = post.get("command");
            if ("package_support".equals(command)) {
                List<String> modes = packages.get(post.get("package"));
                answer.put("status", 1);
                answer.put("forbidden", modes == null ? 1 : 0);
                answer.put("connect", new JSONArray(modes == null ? List.of() : modes));
                JSONArray gamepads = new JSONArray();
                for (String[] pad : GAMEPADS) {
                    gamepads.put(new JSONObject().put("driveName", pad[0]).put("keyName", pad[1]).put("vid", pad[2]).put("pid", pad[3]));
                }
                answer.put("gamesirList", gamepads);
            } else if ("report_usage".equals(command)) {
                boolean complete = !isEmpty(post.get("package")) && !isEmpty(post.get("device")) && !isEmpty(post.get("mode"));
                answer.put("status", complete ? 1 : 0);
            } else {
                answer.put("status", 0);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Runs the stand-in on port 443 for this app, offering HID, SPP and BLE. */
    public static void main(String[] args) throws Exception {
        new ClientApiServer(443, Map.of("com.pelnotec.twwl", List.of("hid", "spp", "ble")));
    }
}
