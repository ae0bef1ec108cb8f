// Stand-in for the game's server (its address can't be had here): a small HTTP server on
// 127.0.0.1 that answers what AppExt sends with the JSON fields APPHandler reads, serves an apk
// file for the downloads, and keeps a list of the requests it got. Started by StartApp and the tests.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    /** The version game/config announces; the app's own is 1000. */
    public volatile int version = Integer.getInteger("gameserver.version", 1000);
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final Set<String> usedCodes = new HashSet<>();

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give AppExt: http://127.0.0.1:port/ */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests whose path starts with the given one, e.g. "game/userinfo". */
    public List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests) {
                if (r.startsWith(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        switch (path) {
            case "game/config":
                body = json("{\"code\":1,\"data\":{\"version\":" + version + ",\"apk_url\":\"" + address()
                        + "files/buildhouse.apk\",\"is_force_update\":0,\"version_note\":\"新版本 " + version
                        + "\",\"watch\":1}}");
                break;
            case "game/userinfo":
                body = json(userInfo(params.getOrDefault("openid", ""), params.getOrDefault("code", "")));
                break;
            case "game/withdraw_show_list":
                body = json("{\"code\":1,\"data\":[{\"id\":1,\"money\":0.3},{\"id\":2,\"money\":1}]}");
                break;
            case "game/dividend":
                body = json("{\"code\":1,\"data\":{\"today\":12.5,\"total\":340}}");
                break;
            case "game/push":
                body = json("{\"code\":1,\"data\":[{\"title\":\"每日签到\",\"url\":\"" + address() + "push/1\"}]}");
                break;
            case "client/report":
                body = json("{\"code\":1}");
                break;
            default:
                if (path.startsWith("files/") && path.endsWith(".apk")) {
                    body = new byte[64 * 1024];
                    type = "application/vnd.android.package-archive";
                } else {
                    body = json("{\"code\":404}");
                    status = 404;
                }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An openid, or a one-time code not seen before, signs in; an empty or reused code is refused. */
    private synchronized String userInfo(String openid, String code) {
        if (openid.isEmpty()) {
            if (code.isEmpty() || !usedCodes.add(code)) {
                return "{\"code\":40029,\"msg\":\"invalid code\"}";
            }
            openid = "o" + Integer.toHexString(code.hashCode());
        }
        return "{\"code\":1,\"data\":{\"openid\":\"" + openid + "\",\"photo\":\"" + address()
                + "photo/" + openid + ".png\",\"nickname\":\"玩家" + openid + "\"}}";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
