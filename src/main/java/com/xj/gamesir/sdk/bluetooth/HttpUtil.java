/*
 * A blocking helper that form-encodes name/value pairs, POSTs them over HttpURLConnection and
 * returns the body decoded as UTF-8; any failure is logged and turned into null.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class HttpUtil {

    /**
     * Posts the name/value pairs form-encoded and returns the answer's body, or null when there
     * is no answer. Blocking: call it off the main thread.
     */
    public static String Post(String url, List params, int connectTimeoutS, int readTimeoutS) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Object param : params) {
                // Each entry must be an android.util.Pair; any other type throws
                // ClassCastException, which the catch turns into null.
                Pair<?, ?> pair = (Pair<?, ?>) param;
                if (form.length() > 0) {
                    form.append('&');
                }
                // String.valueOf turns a null key or value into the text "null"; for example ("a
                // b", null) becomes a+b=null.
                form.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(pair.second), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts arrive in seconds, so 5 becomes 5000 ms; 0 means no timeout in
            // HttpURLConnection.
            connection.setConnectTimeout(connectTimeoutS * 1000);
            connection.setReadTimeout(readTimeoutS * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for error statuses (400 and up), so such answers also end as
            // null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the body, which stops the loop.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtil.e("GamesirListener", "post to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure, releasing the connection either way.
                connection.disconnect();
            }
        }
    }
}
