// Stand-in for the game's leaderboard web service (the game's server, not rebuilt): an HTTP SOAP
// server on loopback that answers the five web methods from its own in-memory table per game.
package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LeaderboardServer {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** A registered player: the key that owns the name, and the score. */
    private static class Player {
        final String key;
        int score;

        Player(String key, int score) {
            this.key = key;
            this.score = score;
        }
    }

    /** Game -> name -> player, in order of registration. */
    private final Map<String, LinkedHashMap<String, Player>> games = new HashMap<>();
    private final HttpServer server;

    /** Serves on the host and port of url (the path is not checked). */
    public LeaderboardServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
    }

    public LeaderboardServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element method = children(body).get(0);
            Map<String, String> args = new HashMap<>();
            for (Element e : children(method)) {
                args.put(e.getLocalName(), e.getTextContent());
            }
            String name = method.getLocalName();
            answer = "<" + name + "Response xmlns=\"" + method.getNamespaceURI() + "\"><" + name + "Result>"
                    + answer(name, args) + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + e
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String method, Map<String, String> args) {
        LinkedHashMap<String, Player> table = games.computeIfAbsent(args.get("Gioco"), g -> new LinkedHashMap<>());
        String name = args.get("Username");
        Player player = name == null ? null : table.get(name);
        boolean owner = player != null && player.key.equals(args.get("Chiave"));
        switch (method) {
            case "ControllaUtenza":
                return player == null ? "0" : owner ? "1" : "2";
            case "RegistraRisultato":
                int score = Integer.parseInt(args.get("Risultato"));
                if (player == null) {
                    table.put(name, new Player(args.get("Chiave"), score));
                } else if (owner) {
                    player.score = score;
                }
                return rows(table, Integer.parseInt(args.get("QuantiRisultati")));
            case "OttieniClassifica":
                return rows(table, Integer.parseInt(args.get("QuantiRisultati")));
            case "PosizioneInClassifica":
                List<Map.Entry<String, Player>> ranking = ranking(table);
                for (int i = 0; i < ranking.size(); i++) {
                    if (ranking.get(i).getKey().equals(name)) return String.valueOf(i + 1);
                }
                return "-1";
            case "PunteggioInClassifica":
                return player == null ? "-1" : String.valueOf(player.score);
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /** The best rows as "§NAME: SCOREç", filled up to count with "-: 0". */
    private static String rows(LinkedHashMap<String, Player> table, int count) {
        List<Map.Entry<String, Player>> ranking = ranking(table);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String row = i < ranking.size() ? ranking.get(i).getKey() + ": " + ranking.get(i).getValue().score : "-: 0";
            s.append("<string>§").append(row.replace("&", "&amp;").replace("<", "&lt;")).append("ç</string>");
        }
        return s.toString();
    }

    /** Best score first; equal scores in order of registration. */
    private static List<Map.Entry<String, Player>> ranking(LinkedHashMap<String, Player> table) {
        List<Map.Entry<String, Player>> ranking = new ArrayList<>(table.entrySet());
        ranking.sort((a, b) -> b.getValue().score - a.getValue().score);
        return ranking;
    }

    /** The element children of parent, in order. */
    private static List<Element> children(Node parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }
}
