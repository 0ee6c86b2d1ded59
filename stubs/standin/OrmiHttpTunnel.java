/*
 * Runs a loopback HTTP server whose one handler, post, reads the whole body first, finds the
 * Session for the cookie in m_sessions under that map's lock, then works under the Session's own
 * lock, so the POSTs of one session are served one at a time. A new Session is made only when the
 * request carries no cookie. A Session has no connection until accepted checks the Authorization
 * header with OrmiServer.login; only then is a TunnelledOrmiConnection made and kept for that
 * session's later POSTs. An IOException or RMILoginFailedException while serving drops the cookie
 * from the map and answers 500 with the exception's text.
 */
package standin;

import com.dorbevel.server.rmi.RMILoginFailedException;
import com.dorbevel.server.rmi.TunnelledOrmiConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.oc4j.rmi.tunnelling.TunnelledRmiTransport;
import oracle.oc4j.security.CryptoException;
import oracle.oc4j.security.ExchangingEncryptor;

/**
 * Stand-in for the application server's web listener end of the ORMI HTTP tunnel, on
 * loopback, for a standin.OrmiServer: clients POST their ORMI messages to
 * /APPLICATION.rmiTunnel. A client without accepted credentials gets 401 with a session cookie
 * and a challenge, Basic or KeyExchange (the public key of the ExchangingEncryptor that then
 * decrypts the password); once the server accepts the user and password, that POST's connection
 * header is answered with the server's, and each later POST with the cookie with the answers to
 * the request it carries. A cookie it does not know (say, it was restarted) gets x-failover.
 *
 *   java -cp target/classes standin.OrmiServer PORT USER:PASSWORD... http=HTTPPORT:Basic|KeyExchange
 */
public class OrmiHttpTunnel
{
    private static final String COOKIE = "ORMISESSION";
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final OrmiServer m_server;
    private final boolean m_keyExchange;
    private final HttpServer m_http;
    private final Map m_sessions = new HashMap();
    private final SecureRandom m_random = new SecureRandom();

    public OrmiHttpTunnel(OrmiServer server, int port, String scheme) throws IOException
    {
        m_server = server;
        m_keyExchange = scheme.equalsIgnoreCase("KeyExchange");
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_http.createContext("/", this::post);
        m_http.start();
    }

    public int getPort()
    {
        return m_http.getAddress().getPort();
    }

    public void stop()
    {
        m_http.stop(0);
    }

    private static class Session
    {
        ExchangingEncryptor m_encryptor;
        TunnelledOrmiConnection m_connection;
    }

    private void post(HttpExchange exchange) throws IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if (!exchange.getRequestMethod().equals("POST") || !path.endsWith(".rmiTunnel"))
        {
            answer(exchange, 404, null);
            return;
        }
        String application = TunnelledRmiTransport.getDomain(path);
        String cookie = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
        Session session;
        synchronized (m_sessions)
        {
            session = (Session) m_sessions.get(cookie);
            if (session == null && cookie == null)
            {
                cookie = new BigInteger(128, m_random).toString(16);
                session = new Session();
                m_sessions.put(cookie, session);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + cookie + "; Path=/");
            }
        }
        if (session == null)
        {
            exchange.getResponseHeaders().set("x-failover", "unknown session");
            answer(exchange, 200, null);
            return;
        }
        try
        {
            synchronized (session)
            {
                if (session.m_connection != null)
                {
                    answer(exchange, 200, session.m_connection.serve(body));
                }
                else if (accepted(session, exchange.getRequestHeaders().getFirst("Authorization"), application))
                {
                    session.m_connection = new TunnelledOrmiConnection(m_server, exchange.getRemoteAddress().getAddress(), application);
                    answer(exchange, 200, session.m_connection.connect(body));
                }
                else
                {
                    String challenge = "Basic realm=\"" + application + "\"";
                    if (m_keyExchange)
                    {
                        session.m_encryptor = ExchangingEncryptor.create();
                        challenge = "KeyExchange key=\"" + Base64.getEncoder().encodeToString(session.m_encryptor.getLocalPublicKey()) + "\"";
                    }
                    exchange.getResponseHeaders().set("WWW-Authenticate", challenge);
                    answer(exchange, 401, null);
                }
            }
        }
        catch (IOException | RMILoginFailedException e)
        {
            synchronized (m_sessions)
            {
                m_sessions.remove(cookie);
            }
            answer(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /**
     * Whether the Authorization header names a user and password the server accepts.
     */
    private boolean accepted(Session session, String authorization, String application)
    {
        String user;
        String password;
        if (authorization == null)
            return false;
        if (m_keyExchange && authorization.startsWith("KeyExchange ") && session.m_encryptor != null)
        {
            Map parameters = new HashMap();
            for (Matcher matcher = PARAMETER.matcher(authorization); matcher.find();)
                parameters.put(matcher.group(1), matcher.group(2));
            user = (String) parameters.get("username");
            try
            {
                session.m_encryptor.setRemotePublicKey(Base64.getDecoder().decode((String) parameters.get("key")));
                password = session.m_encryptor.getDecryptedValue(Base64.getDecoder().decode((String) parameters.get("password")));
            }
            catch (CryptoException | RuntimeException e)
            {
                return false;
            }
        }
        else if (!m_keyExchange && authorization.startsWith("Basic "))
        {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), java.nio.charset.StandardCharsets.UTF_8);
            user = pair.substring(0, Math.max(0, pair.indexOf(':')));
            password = pair.substring(pair.indexOf(':') + 1);
        }
        else
        {
            return false;
        }
        return user != null && m_server.login(user, password, application) == null;
    }

    private static String cookie(String header)
    {
        if (header == null)
            return null;
        for (String pair : header.split(";"))
        {
            pair = pair.trim();
            if (pair.startsWith(COOKIE + "="))
                return pair.substring(COOKIE.length() + 1);
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0)
            exchange.getResponseBody().write(body);
        exchange.close();
    }
}
