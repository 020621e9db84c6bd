/*
 * Stand-in for the place-lookup server that PlaceSearchForm asks at
 * http://prayer-lookup.example/lookup?place=NAME. It answers every place of its data file whose
 * city holds NAME, ignoring case, as "@AlSalah:" and the places joined by ';', the payload that
 * PayloadForm makes. The program reaches it as its HTTP proxy:
 *   java -cp target/classes com.evlalio.alsalah.stubs.LookupServer [port] [places file]
 * then start the emulator with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port.
 */
package com.evlalio.alsalah.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LookupServer implements HttpHandler {

    private final List<String> places = new ArrayList<String>();

    public LookupServer(String file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null;) {
                if (line.trim().length() > 0 && !line.startsWith("#")) places.add(line.trim());
            }
        } finally {
            in.close();
        }
    }

    /** The answer for a name: the places whose city holds it. */
    String lookup(String name) {
        StringBuilder answer = new StringBuilder("@AlSalah:");
        String wanted = name.trim().toLowerCase(Locale.ROOT);
        for (String place : places) {
            String city = place.split(",", -1)[4].trim().toLowerCase(Locale.ROOT);
            if (wanted.length() > 0 && city.contains(wanted)) {
                if (answer.length() > 9) answer.append(';');
                answer.append(place);
            }
        }
        return answer.toString();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = "";
        if (query != null && query.startsWith("place=")) name = URLDecoder.decode(query.substring(6), "UTF-8");
        byte[] body = lookup(name).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static HttpServer start(int port, String file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lookup", new LookupServer(file));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port, args.length > 1 ? args[1] : "stubs/places.txt");
        System.out.println("Place lookup on 127.0.0.1:" + port);
    }
}
