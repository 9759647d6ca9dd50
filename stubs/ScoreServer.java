import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

// Stand-in for the game's score server (www.scores.example/backend), which cannot be had.
// It keeps the submitted scores in memory and answers the top-N request from them, one
// "rank. name score" line per score, best first, each ended by "~~".
// Start: java stubs/ScoreServer.java PORT; the game reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so its URLs stay as they are.
public class ScoreServer {

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]));
    }

    static HttpServer start(int port) throws IOException
    {
        final List<String[]> scores = new ArrayList<String[]>(); // name, email, score
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            synchronized (scores) {
                scores.add(new String[] {query.get("name"), query.get("email"), query.get("score")});
            }
            answer(exchange, "OK");
        });

        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            int top = Integer.parseInt(query(exchange).get("top"));
            List<String[]> best;
            synchronized (scores) {
                best = new ArrayList<String[]>(scores);
            }
            best.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < best.size() && i < top; i++) {
                lines.append(i + 1).append(". ").append(best.get(i)[0]).append(' ').append(best.get(i)[2]).append("~~");
            }
            answer(exchange, lines.toString());
        });

        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int is = pair.indexOf('=');
            query.put(pair.substring(0, is), URLDecoder.decode(pair.substring(is + 1), "UTF-8"));
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException
    {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
