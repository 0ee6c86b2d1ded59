/*
 * Splits each command-line entry at its first two colons into instance, protocol and the host:port
 * rest. Each request under /servers has its query pairs decoded, and the rests whose instance and
 * protocol match are written in the order given. Where none match, the answer is 200 with an empty
 * body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the process manager, which is another program that cannot be had here. It
 * answers the servers query of the client library (GET /servers?instance=I&protocol=P&application=A)
 * with the servers given on its command line for that instance and protocol, one host:port a line.
 *
 * Usage: ProcessManagerServer port instance:protocol:host:port ...
 */
public class ProcessManagerServer {
    private final HttpServer m_server;
    private final List m_servers = new ArrayList();

    public ProcessManagerServer(int port, String[] servers) throws IOException {
        for (int i = 0; i < servers.length; i++)
            m_servers.add(servers[i].split(":", 3));
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/servers", this::answer);
        m_server.start();
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map query = new HashMap();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        StringBuilder answer = new StringBuilder();
        for (Object entry : m_servers) {
            String[] server = (String[]) entry;
            if (server[0].equals(query.get("instance")) && server[1].equals(query.get("protocol")))
                answer.append(server[2]).append('\n');
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        String[] servers = new String[args.length - 1];
        System.arraycopy(args, 1, servers, 0, servers.length);
        ProcessManagerServer server = new ProcessManagerServer(Integer.parseInt(args[0]), servers);
        System.out.println("process manager stand-in listening on 127.0.0.1:" + server.getPort());
    }
}
