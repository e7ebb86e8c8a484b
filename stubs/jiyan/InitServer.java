// Stand-in: the one-click init server that JiyanInit posts to (setting "jiyan.init.url"). A plain
// sign-in service on loopback: for the request's package name and carrier it answers the app info
// (appId, appKey, appSecret, derived from both) in {"code","msg","data"}; code "0" is success.
package jiyan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.UUID;

public class InitServer {
    public static final String PATH = "/ytx-api/v1.0.0/loginToken/getApp";
    private final HttpServer server;

    private InitServer(HttpServer server) {
        this.server = server;
    }

    /** Listens on a free loopback port. */
    public static InitServer start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    byte[] body = answer(read(exchange.getRequestBody())).getBytes("UTF-8");
                    exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(body);
                    os.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        server.start();
        return new InitServer(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    static String answer(String request) throws Exception {
        JSONObject in = new JSONObject(request);
        String pkg = in.optString("packageName");
        String carrier = in.optString("carrier");
        JSONObject out = new JSONObject();
        if (pkg.isEmpty() || !Arrays.asList("mobile", "unicom", "telecom").contains(carrier)) {
            return out.put("code", "10007").put("msg", "应用不存在").toString();
        }
        JSONObject data = new JSONObject();
        data.put("appId", derive(pkg, carrier, "id").substring(0, 12));
        data.put("appKey", derive(pkg, carrier, "key"));
        data.put("appSecret", derive(pkg, carrier, "secret"));
        return out.put("code", "0").put("msg", "success").put("data", data).toString();
    }

    private static String derive(String pkg, String carrier, String what) throws Exception {
        return UUID.nameUUIDFromBytes((pkg + "|" + carrier + "|" + what).getBytes("UTF-8")).toString().replace("-", "");
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toString("UTF-8");
    }
}
