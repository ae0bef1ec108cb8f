/*
 * Runs HTTP POST requests off the main thread and hands the response text to an Android Handler.
 * httpPost starts a new thread per call and runs post on it. It then packs the body, together with
 * the caller's eventId and cbId, into a Message whose what code the caller chooses, so the handler
 * can route the result to the right JS callback. A request that throws is only logged and sends no
 * message, so the handler hears nothing about it.
 */
package com.evredex.buildhouse.minigame.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class NetworkUtil {
    private static String TAG = "NetworkUtil";

    /* 子线程中POST请求url，结果(result, eventId, cbId)以消息what发给handler */
    public static void httpPost(final Handler handler, final String url, final int what, final int eventId, final int cbId) {
        // Each request gets its own thread, so concurrent requests can finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = post(url);
                    Message msg = handler.obtainMessage(what);
                    Bundle data = new Bundle();
                    data.putString("result", result);
                    data.putInt("eventId", eventId);
                    data.putInt("cbId", cbId);
                    msg.setData(data);
                    // The message is handled on the handler's looper thread, not on this worker.
                    handler.sendMessage(msg);
                } catch (IOException | URISyntaxException e) {
                    Log.e(TAG, "request failed: " + url, e);
                }
            }
        }).start();
    }

    private static String post(String url) throws IOException, URISyntaxException {
        // 参数中的JSON、中文等字符需转义
        URL u = new URL(url);
        // The multi-argument URI constructor percent-encodes illegal characters in the path and
        // query, and toASCIIString also encodes non-ASCII ones; a query holding JSON braces or
        // Chinese text becomes %XX sequences. Any fragment is dropped.
        URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null);
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
        conn.setRequestMethod("POST");
        // A stalled server fails with IOException after 10 s for the connect and 10 s for each
        // read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        // Parameters travel in the query string; opening and closing the output stream sends an
        // empty POST body.
        conn.getOutputStream().close();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
