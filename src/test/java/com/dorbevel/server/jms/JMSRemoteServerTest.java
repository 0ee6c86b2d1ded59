/*
 * Drives JMSRemoteServer against an in-process JMSServer on a loopback port, with a fresh server
 * and client for each test. CONF gives the server one user, one queue and one topic. The client
 * logs in as alice and registers as client-1 before each test. The send and receive helpers pick
 * the mode by identity: m_auto means non-transacted, and any other SessionID is a transacted
 * session whose work takes effect only on commit. Tests cover login, queue and topic delivery,
 * transactions, browsing, temporaries, durables, knob and stat text, and reconnection after the
 * server is replaced on the same port. m_server is volatile because one test replaces it from
 * another thread.
 */
package com.dorbevel.server.jms;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.JMSServer;

// the remote-server client against the stand-in JMS server
public class JMSRemoteServerTest {
    static {
        // Set in a static block so it applies before any client exists; a 50 ms reconnect wait
        // lets a few attempts fail during the 120 ms restart delay in the reconnect test.
        System.setProperty("oc4j.jms.reconnectWait", "50");
    }
    /**
     * Entries read as user:password, queue:name and topic:name, matching the login and
     * destinations used below.
     */
    private static final String[] CONF = {"alice:secret", "queue:jms/Q", "topic:jms/T"};
    /**
     * Compared with != below, so only this exact instance is non-transacted; another
     * SessionID("auto", false) would count as transacted.
     */
    private final SessionID m_auto = new SessionID("auto", false);
    private volatile JMSServer m_server;
    private JMSRemoteServer m_client;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reports.
        m_server = new JMSServer(0, CONF);
        m_client = connect("alice", "secret");
        m_client.registerConnection("client-1", "conn-1", "alice");
    }

    @After
    public void stop() throws Exception {
        // Closes the client before stopping the server.
        m_client.closeConnection();
        m_server.stop();
    }

    private JMSRemoteServer connect(String user, String pass) throws JMSException {
        return new JMSRemoteServer(InetAddress.getLoopbackAddress(), m_server.getPort(), user, pass);
    }

    private int consumer(String dest, String durable) throws JMSException {
        return m_client.createConsumer(dest, durable, null, false);
    }

    private void send(String dest, SessionID sess, String body) throws JMSException {
        // The third argument is true for every session except m_auto.
        m_client.enqMessage(dest, sess, sess != m_auto, new DorbevelMessage(body), false);
    }

    private Object receive(int cons, SessionID sess) throws JMSException {
        DorbevelMessage msg = m_client.deqMessage(cons, sess, null, sess != m_auto, false);
        // deqMessage yields null when nothing is waiting, and an empty queue then gives null here.
        return msg == null ? null : msg.getBody();
    }

    @Test
    public void loginAndRegister() throws Exception {
        assertEquals("JMSServer[127.0.0.1:" + m_server.getPort() + "]", m_client.getJMSProviderName());
        // A successful ping returns null.
        assertNull(m_client.ping());
        try {
            connect("alice", "wrong");
            fail();
        } catch (JMSSecurityException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("unable to authenticate user \"alice\"."));
        }
        JMSRemoteServer other = connect("alice", "secret");
        try {
            // A connection that is logged in but not registered is refused.
            other.getKnobs();
            fail();
        } catch (JMSException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("is not yet registered."));
        }
        other.closeConnection();
        try {
            // After closeConnection even registration fails, as the remote server counts as
            // closed.
            other.registerConnection("client-2", "conn-2", "alice");
            fail();
        } catch (JMSException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("remote server is closed."));
        }
    }

    @Test
    public void sendAndReceive() throws Exception {
        // Queue: messages come out in send order, each to one receive, then null.
        int q = consumer("jms/Q", null);
        send("jms/Q", m_auto, "one");
        send("jms/Q", m_auto, "two");
        assertEquals("one", receive(q, m_auto));
        assertEquals("two", receive(q, m_auto));
        assertNull(receive(q, m_auto));
        // Topic: each of the two subscribers gets its own copy of the message.
        int t1 = consumer("jms/T", null), t2 = consumer("jms/T", null);
        send("jms/T", m_auto, "news");
        assertEquals("news", receive(t1, m_auto));
        assertEquals("news", receive(t2, m_auto));
        m_client.closeConsumer(t1);
        try {
            receive(t1, m_auto);
            fail();
        } catch (JMSException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("unknown consumer ID \"" + t1 + "\"."));
        }
        try {
            // An unknown name fails at consumer creation with InvalidDestinationException.
            consumer("jms/none", null);
            fail();
        } catch (InvalidDestinationException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("destination \"jms/none\" is unknown"));
        }
    }

    @Test
    public void transactedWorkTakesEffectAtCommit() throws Exception {
        SessionID tx = new SessionID("tx-1", false);
        int q = consumer("jms/Q", null);
        send("jms/Q", tx, "held");
        // The transacted send stays invisible until commit.
        assertNull(receive(q, m_auto));
        m_client.commit(tx);
        assertEquals("held", receive(q, tx));
        // tx received "held" and then rolled back, so the message returns to the queue and a plain
        // receive gets it again.
        m_client.rollback(tx);
        assertEquals("held", receive(q, m_auto));
        send("jms/Q", tx, "dropped");
        m_client.rollback(tx);
        // The rollback dropped "dropped", so the commit that follows has nothing to deliver.
        m_client.commit(tx);
        assertNull(receive(q, m_auto));
    }

    @Test
    public void browseTemporariesDurablesKnobsAndStats() throws Exception {
        DorbevelMessage msg = new DorbevelMessage("browsed");
        m_client.enqMessage("jms/Q", m_auto, false, msg, false);
        // The message id is read from msg after enqMessage, so the send sets it on the object
        // passed in.
        String id = msg.getJMSMessageID();
        assertEquals(Arrays.asList(id), m_client.listMessages("jms/Q", null, m_auto, null));
        // A selector matching that id keeps the message; one naming an unknown id gives an empty
        // list.
        assertEquals(Arrays.asList(id), m_client.listMessages("jms/Q", null, m_auto, "JMSMessageID = '" + id + "'"));
        assertEquals(Collections.EMPTY_LIST, m_client.listMessages("jms/Q", null, m_auto, "JMSMessageID = 'ID:x'"));
        assertEquals("browsed", m_client.peekMessage("jms/Q", null, id).getBody());
        assertNull(m_client.peekMessage("jms/Q", null, "ID:x"));

        m_client.createTemporary("tmp-1", true, 1);
        assertEquals(Arrays.asList("jms/Q", "tmp-1", "jms/T"), m_client.getDestinations(false));
        // false includes temporaries in the listed order, while true leaves them out.
        assertEquals(Arrays.asList("jms/Q", "jms/T"), m_client.getDestinations(true));
        m_client.deleteTemporary("tmp-1");
        try {
            m_client.deleteTemporary("tmp-1");
            fail();
        } catch (InvalidDestinationException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("temporary destination \"tmp-1\" does not exist"));
        }

        // Creates a durable subscription and closes it at once; "kept" is sent while it is
        // inactive and is still held for it.
        m_client.closeConsumer(consumer("jms/T", "sub-1"));
        send("jms/T", m_auto, "kept");
        // Durables are named by client id and subscription name.
        assertEquals(Arrays.asList("client-1/sub-1"), m_client.getDurables());
        assertEquals(1, m_client.listMessages("jms/T", "sub-1", m_auto, null).size());
        int d = consumer("jms/T", "sub-1");
        assertEquals("kept", receive(d, m_auto));
        try {
            m_client.unsubscribe("sub-1");
            fail();
        } catch (IllegalStateException ex) {
            // Unsubscribing while consumer d is open is refused; closing d first allows it.
            assertTrue(ex.getMessage(), ex.getMessage().contains("cannot recreate or unsubscribe active"));
        }
        m_client.closeConsumer(d);
        m_client.unsubscribe("sub-1");
        assertEquals(Collections.EMPTY_LIST, m_client.getDurables());

        assertTrue(m_client.getKnobs(), m_client.getKnobs().contains("queues=[jms/Q]\ntopics=[jms/T]"));
        // sent=2 counts "browsed" and "kept"; received=1 is "kept" (peeks and listings do not
        // count); jms/Q still holds "browsed".
        assertTrue(m_client.getStats(), m_client.getStats().contains("sent=2\nreceived=1\njms/Q.messages=1"));
    }

    @Test
    public void reconnectsAfterTheServerRestarts() throws Exception {
        final int port = m_server.getPort();
        // gone is closed before the restart, so the reconnect must not remake it.
        int gone = consumer("jms/Q", null), q = consumer("jms/Q", null);
        SessionID tx = new SessionID("tx-2", false);
        send("jms/Q", tx, "committed");
        m_client.commit(tx);
        m_client.closeConsumer(gone);
        m_server.stop();
        m_server = new JMSServer(port, CONF);
        // re-registers and remakes consumer q, whose id the new server gives anew
        send("jms/Q", m_auto, "after");
        assertEquals("after", receive(q, m_auto));
        // nothing was open in tx since its commit, so nothing was lost
        m_client.commit(tx);
        m_client.closeConsumer(q);
        // consumers=0 shows that gone was not remade and q was closed on the new server.
        assertTrue(m_client.getStats(), m_client.getStats().contains("consumers=0"));

        // the server is still down at the first attempt, up at a later one
        m_server.stop();
        // The server comes back 120 ms later; getKnobs keeps retrying every 50 ms until it
        // succeeds, and join makes sure the assignment has happened.
        Thread restart = new Thread(() -> {
            try {
                Thread.sleep(120);
                m_server = new JMSServer(port, CONF);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        restart.start();
        assertTrue(m_client.getKnobs().startsWith("port=" + port));
        restart.join();
        // connections=1 means only this client's reconnected connection exists on the new server.
        assertTrue(m_client.getStats().startsWith("connections=1"));
    }

    @Test
    public void consumerIdsStayTheirOwnAcrossReconnects() throws Exception {
        final int port = m_server.getPort();
        int a = consumer("jms/Q", null), b = consumer("jms/Q", null);
        m_server.stop();
        m_server = new JMSServer(port, CONF);
        // meets the broken connection: reconnects, remaking a and b, then closes a, not b
        m_client.closeConsumer(a);
        send("jms/Q", m_auto, "one");
        assertEquals("one", receive(b, m_auto));
        m_server.stop();
        m_server = new JMSServer(port, CONF);
        send("jms/Q", m_auto, "two");    // b is remade with a's old id
        int t = consumer("jms/T", null); // the new server's next id is b's own
        assertEquals("two", receive(b, m_auto));
        // If the client passed its own ids unchanged after two renumberings, closing t would hit
        // b; consumers=1 shows only b remains.
        m_client.closeConsumer(t);
        assertTrue(m_client.getStats(), m_client.getStats().contains("consumers=1"));
    }
}
