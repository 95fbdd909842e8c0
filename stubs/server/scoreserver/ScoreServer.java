package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server (not part of the game): keeps the submitted scores in memory
 * and serves the top list, on this machine only.
 *   GET /scores?score=N&country=NAME  keeps a score, answers OK
 *   GET /scores                       the list, best first: a line "score TAB country" each
 * Run: java stubs/server/scoreserver/ScoreServer.java [port]   (port 8088 unless given; the JAD's Score-URL names it)
 */
public final class ScoreServer {
   private final List<String[]> scores = new ArrayList<>();

   public static void main(String[] args) throws IOException {
      HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
      System.out.println("score server stand-in on http://localhost:" + server.getAddress().getPort() + "/scores");
   }

   /** Starts a server on the loopback address; port 0 takes a free one. */
   public static HttpServer start(int port) throws IOException {
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/scores", new ScoreServer()::handle);
      server.start();
      return server;
   }

   private void handle(HttpExchange exchange) throws IOException {
      String query = exchange.getRequestURI().getRawQuery();
      StringBuilder answer = new StringBuilder();
      synchronized (scores) {
         if (query != null) {
            String score = null;
            String country = null;
            for (String pair : query.split("&")) {
               String[] kv = pair.split("=", 2);
               String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
               if (kv[0].equals("score")) {
                  score = value;
               } else if (kv[0].equals("country")) {
                  country = value;
               }
            }
            if (score == null || country == null || !score.matches("\\d+")) {
               reply(exchange, 400, "score and country are needed");
               return;
            }
            scores.add(new String[] {score, country});
            scores.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
            answer.append("OK\n");
         } else {
            for (String[] entry : scores) {
               answer.append(entry[0]).append('\t').append(entry[1]).append('\n');
            }
         }
      }
      reply(exchange, 200, answer.toString());
   }

   private static void reply(HttpExchange exchange, int code, String body) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(code, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }
}
