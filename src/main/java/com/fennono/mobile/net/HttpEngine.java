/*
 * Sends a JSON body by HTTP POST through one shared engine and returns the reply as a string, or
 * null on any status but 200 or on an I/O error. getInstance creates the engine lazily under the
 * class lock, so every caller gets the same instance. Each post opens its own connection and
 * disconnects it in finally, whether the post succeeds or fails.
 */
package com.fennono.mobile.net;

import com.fennono.mobile.BrAgent;
import com.fennono.mobile.Configuration;
import com.fennono.mobile.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpEngine {

    private static HttpEngine instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an engine.
     */
    public static synchronized HttpEngine getInstance() {
        if (instance == null)
            instance = new HttpEngine();
        return instance;
    }

    /**
     * Posts the body as UTF-8 JSON with Configuration's connect timeout. Returns the reply's body,
     * or null when the post fails or the reply is not 200.
     */
    public String post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Configuration.getInstance().getConnectTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();
            // Any status but 200, including other 2xx codes, is treated like a failure and returns
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in chunks of up to 4096 bytes until read returns -1 at the end of
            // the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            CommonUtil.log(BrAgent.TAG, "post failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
