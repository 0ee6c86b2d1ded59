package oracle.oc4j.rmi.tunnelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.oc4j.rmi.RmiServerResetException;

import org.junit.After;
import org.junit.Test;

import standin.OrmiHttpTunnel;
import standin.OrmiServer;
import standin.Sample;

/**
 * ORMI over http:// through InitialContext against the stand-in's tunnel on a free
 * loopback port (it serves only POSTs to /APP.rmiTunnel and only its own challenge scheme).
 */
public class TunnelledRmiTransportTest {
    private OrmiServer m_server;
    private OrmiHttpTunnel m_tunnel;

    private int start(int port, String scheme) throws Exception {
        Map users = new HashMap();
        users.put("admin", "welcome");
        m_server = new OrmiServer(users, new File[0]);
        // Port 0 lets the system choose; the server itself is not started on a port of its own
        // here.
        m_tunnel = new OrmiHttpTunnel(m_server, port, scheme);
        return m_tunnel.getPort();
    }

    @After
    public void stop() throws Exception {
        m_tunnel.stop();
        m_server.stop();
    }

    private static Context context(int port, String password) throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "oracle.j2ee.rmi.RMIInitialContextFactory");
        env.put(Context.PROVIDER_URL, "http://127.0.0.1:" + port + "/shop");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialContext(env);
    }

    @Test
    public void lookupAndCallWithBasicAndWithKeyExchange() throws Exception {
        // Each pass stops the pair from the previous pass before building a new one, so only the
        // last pair is left for @After.
        for (String scheme : new String[] { "Basic", "KeyExchange" }) {
            if (m_tunnel != null)
                stop();
            Context context = context(start(0, scheme), "welcome");
            // Binding the scheme's name and reading it back shows that naming writes also cross
            // the tunnel.
            context.bind("greeting", scheme);
            Sample sample = (Sample) context.lookup("sample");
            assertEquals(5, sample.add(2, 3));
            assertEquals("kid", sample.nameOf(sample.child("kid")));
            assertEquals(scheme, context.lookup("greeting"));
            context.close();
        }
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        try {
            // The refusal surfaces on the first operation, list, as an AuthenticationException.
            context(start(0, "KeyExchange"), "wrong").list("");
            fail("wrong password accepted");
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void aRestartedServerFailsTheNextCallOrLookupThenServesAgain() throws Exception {
        int port = start(0, "Basic");
        Context context = context(port, "welcome");
        Sample sample = (Sample) context.lookup("sample");
        assertEquals(5, sample.add(2, 3));
        stop();
        // Restarted on the same port; the old proxy's next call fails once with
        // RmiServerResetException, and a new lookup then works.
        start(port, "Basic");
        try {
            sample.add(2, 3);
            fail("call crossed a restart");
        } catch (RmiServerResetException expected) {
        }
        assertEquals(7, ((Sample) context.lookup("sample")).add(3, 4));
        stop();
        start(port, "Basic");
        // After a second restart the first lookup fails with a NamingException, and the following
        // lookup and list succeed again.
        try {
            context.lookup("sample");
            fail("lookup crossed a restart");
        } catch (NamingException expected) {
        }
        assertEquals(9, ((Sample) context.lookup("sample")).add(4, 5));
        assertTrue(context.list("").hasMore());
    }
}
