/*
 * Stand-in for the game's score server, which can't be had here. It listens on this machine's
 * loopback, port 8585, and takes the form POST that ScoreSubmitter sends to /omgs. A form with
 * action=scorein and all of user, site, score (a number), id_game and msisdn is kept, printed and
 * answered with OK; any other form is answered with ERROR. The game reaches it through the JVM's
 * proxy properties (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8585).
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    public static final int PORT = 8585;

    /** Each accepted score as {user, site, score, msisdn}, oldest first. */
    public static final List<String[]> accepted = Collections.synchronizedList(new ArrayList<String[]>());

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/omgs", ScoreServer::handle);
        server.start();
        System.out.println("Score server stand-in listening on 127.0.0.1:" + PORT + "/omgs");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String reply = "ERROR";
        if ("scorein".equals(form.get("action")) && isNumber(form.get("score"))
                && present(form, "user") && present(form, "site") && present(form, "id_game")
                && present(form, "msisdn")) {
            String[] entry = {form.get("user"), form.get("site"), form.get("score"), form.get("msisdn")};
            accepted.add(entry);
            System.out.println("Score: name=" + entry[0] + " service=" + entry[1] + " score=" + entry[2]
                    + " phone=" + entry[3]);
            reply = "OK";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), "ISO-8859-1");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
        }
        return form;
    }

    private static boolean present(Map<String, String> form, String key) {
        String value = form.get(key);
        return value != null && value.length() > 0;
    }

    private static boolean isNumber(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
    }
}
