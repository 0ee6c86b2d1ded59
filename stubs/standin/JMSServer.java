package standin;

import com.dorbevel.server.jms.DorbevelMessage;
import com.dorbevel.server.jms.JMSMessages;
import com.dorbevel.server.jms.JMSUtils;
import com.dorbevel.server.jms.SessionID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * Stand-in for the remote JMS server, which is another program that cannot be had here. It
 * speaks the protocol of the client's JMSRemoteServer on a loopback port: logins of the users on
 * its command line, in-memory queues and topics (named on its command line), durable
 * subscriptions, temporary destinations, transacted sends and receives that take effect at commit
 * and are undone by rollback, browse and peek by message id, knobs and stats as text. Its
 * refusals carry the texts of JMSMessageBundle. Selectors: only JMSMessageID = '...'.
 *
 * Usage: JMSServer port user:password ... queue:NAME ... topic:NAME ...   (port 0: a free one)
 */
public class JMSServer {
    public JMSServer(int port, String[] args) throws IOException {
        for (int i = 0; i < args.length; i++) {
            String[] kv = args[i].split(":", 2);
            if (kv[0].equals("queue") || kv[0].equals("topic"))
                m_dests.put(kv[1], new Dest(kv[1], kv[0].equals("queue"), null));
            else
                m_users.put(kv[0], kv[1]);
        }
        m_socket = new ServerSocket();
        m_socket.setReuseAddress(true);
        m_socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        m_acceptor = new Thread(this::accept, toString());
        m_acceptor.setDaemon(true);
        m_acceptor.start();
    }

    public int getPort() {
        return m_socket.getLocalPort();
    }

    // stop as a server that goes down: its connections break, its state is gone
    public synchronized void stop() throws IOException, InterruptedException {
        m_socket.close();
        for (Iterator it = m_conns.iterator(); it.hasNext(); )
            ((Conn) it.next()).socket.close();
        m_acceptor.join(); // the port is free once accept() has returned
    }

    public String toString() {
        return "JMSServer[127.0.0.1:" + getPort() + "]";
    }

    public static void main(String[] args) throws Exception {
        JMSServer server = new JMSServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println(server + " listening");
        server.m_acceptor.join();
    }

    private void accept() {
        try {
            while (true) {
                Socket s = m_socket.accept();
                new Thread(() -> serve(s), toString() + " " + s.getPort()).start();
            }
        } catch (IOException ex) {
            // closed by stop()
        }
    }

    private void serve(Socket s) {
        Conn c = new Conn(s);
        synchronized (this) {
            m_conns.add(c);
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            for (int i = 0; i < 3; i++)
                out.writeInt(in.readInt());
            out.flush();
            String user = JMSUtils.fold(in.readUTF()), pass = JMSUtils.fold(in.readUTF());
            if (pass == null || !pass.equals(m_users.get(user))) {
                System.err.println(JMSMessages.getMessage(m_users.containsKey(user) ? "J2EE JMS2503" : "J2EE JMS2502",
                                                          this, user, "***", "the stand-in's user list"));
                out.writeInt(0);
                out.flush();
                return;
            }
            out.writeInt(0xBABECAFE);
            JMSUtils.write(out, toString());
            out.flush();
            for (int cmd; (cmd = in.readInt()) != 1002; out.flush()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try {
                    if (!handle(cmd, in, new DataOutputStream(buf), c)) {
                        out.writeInt(-1);
                        return;
                    }
                    out.writeInt(1234);
                    buf.writeTo(out);
                } catch (JMSException ex) {
                    out.writeInt(4321);
                    JMSUtils.write(out, ex);
                }
            }
        } catch (IOException ex) {
            // the connection is gone
        } finally {
            JMSUtils.closeIt(s);
            disconnect(c);
        }
    }

    // one request: read all its fields, then act; false for an unknown command
    private synchronized boolean handle(int cmd, DataInputStream in, DataOutputStream out, Conn c)
            throws IOException, JMSException {
        switch (cmd) {
        case 1000:
            c.clientID = JMSUtils.fold(in.readUTF());
            c.connID = in.readUTF();
            c.user = JMSUtils.fold(in.readUTF());
            break;
        case 1001:
            break;
        case 1003:
            opt(out, "port=" + getPort() + "\nqueues=" + names(true, false) + "\ntopics=" + names(false, false) + "\n");
            break;
        case 1004: {
            StringBuilder sb = new StringBuilder("connections=" + m_conns.size() + "\nconsumers=" + m_cons.size()
                    + "\nsent=" + m_sent + "\nreceived=" + m_received + "\n");
            for (Iterator it = m_dests.values().iterator(); it.hasNext(); ) {
                Dest d = (Dest) it.next();
                if (d.queue)
                    sb.append(d.name).append(".messages=").append(d.msgs.size()).append("\n");
            }
            opt(out, sb.toString());
            break;
        }
        case 2000: {
            boolean forAPI = in.readBoolean();
            List all = names(true, !forAPI);
            all.addAll(names(false, !forAPI));
            opt(out, all);
            break;
        }
        case 2001:
            opt(out, new ArrayList(m_durables.keySet()));
            break;
        case 2002: {
            String name = in.readUTF();
            boolean isQ = in.readBoolean();
            in.readInt();
            if (m_dests.containsKey(name))
                throw new JMSException(JMSMessages.getMessage("J2EE JMS2301", this, name, c.connID));
            m_dests.put(name, new Dest(name, isQ, c));
            break;
        }
        case 2003: {
            String name = in.readUTF();
            Dest d = (Dest) m_dests.get(name);
            if (d == null || d.owner != c)
                throw new InvalidDestinationException(JMSMessages.getMessage("J2EE JMS2302", this, name, c.connID));
            for (Iterator it = m_cons.values().iterator(); it.hasNext(); )
                if (((Cons) it.next()).dest == d)
                    throw new IllegalStateException(JMSMessages.getMessage("J2EE JMS2101", d.name));
            m_dests.remove(name);
            break;
        }
        case 3000:
        case 3001: {
            Tx tx = (Tx) m_txs.remove(readSession(in));
            if (tx != null && cmd == 3000)
                for (Iterator it = tx.sends.iterator(); it.hasNext(); ) {
                    Object[] send = (Object[]) it.next();
                    publish((Dest) send[0], (DorbevelMessage) send[1], c);
                }
            else if (tx != null)
                undo(tx);
            break;
        }
        case 3002:
            tx(readSession(in), c).prepared = true;
            break;
        case 3003: {
            List ids = new ArrayList();
            for (Iterator it = m_txs.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                if (((Tx) e.getValue()).prepared)
                    ids.add(e.getKey());
            }
            opt(out, ids.isEmpty() ? null : ids.toArray(new SessionID[ids.size()]));
            break;
        }
        case 4000: {
            String dName = in.readUTF(), name = JMSUtils.fold(in.readUTF()), sel = JMSUtils.fold(in.readUTF());
            boolean noLocal = in.readBoolean();
            Dest d = dest(dName, c);
            if (sel != null && !SELECTOR.matcher(sel).matches())
                throw new InvalidSelectorException(this + ": selector not supported here: " + sel);
            Sub sub = null;
            if (!d.queue && name != null) {
                String key = c.clientID + "/" + name;
                sub = (Sub) m_durables.get(key);
                if (sub != null && sub.active)
                    throw new IllegalStateException(JMSMessages.getMessage("J2EE JMS2303", this, "durable subscription " + key));
                if (sub == null || sub.dest != d) {
                    if (sub != null)
                        sub.dest.subs.remove(sub);
                    m_durables.put(key, sub = new Sub(d, noLocal, c));
                    d.subs.add(sub);
                }
                sub.owner = c;
                sub.active = true;
            } else if (!d.queue)
                d.subs.add(sub = new Sub(d, noLocal, c));
            int id = m_nextCons++;
            m_cons.put(new Integer(id), new Cons(c, d, sub, sel));
            out.writeInt(id);
            break;
        }
        case 4001: {
            Integer id = new Integer(in.readInt());
            cons(id, c);
            closeCons(id);
            break;
        }
        case 4002: {
            String key = c.clientID + "/" + in.readUTF();
            Sub sub = (Sub) m_durables.get(key);
            if (sub == null)
                throw new InvalidDestinationException(JMSMessages.getMessage("J2EE JMS2305", this, key, c.clientID));
            if (sub.active)
                throw new IllegalStateException(JMSMessages.getMessage("J2EE JMS2303", this, "durable subscription " + key));
            m_durables.remove(key);
            sub.dest.subs.remove(sub);
            break;
        }
        case 5000: {
            String dName = in.readUTF(), name = JMSUtils.fold(in.readUTF());
            Tx tx = (Tx) m_txs.get(readSession(in));
            String sel = JMSUtils.fold(in.readUTF());
            Dest d = dest(dName, c);
            List ids = new ArrayList();
            for (Iterator it = source(d, name, c).iterator(); it.hasNext(); ) {
                DorbevelMessage m = (DorbevelMessage) it.next();
                if (matches(sel, m))
                    ids.add(m.getJMSMessageID());
            }
            // the session's own sends, not yet committed, are seen by it
            for (Iterator it = tx == null ? Arrays.asList().iterator() : tx.sends.iterator(); it.hasNext(); ) {
                Object[] send = (Object[]) it.next();
                if (send[0] == d && matches(sel, (DorbevelMessage) send[1]))
                    ids.add(((DorbevelMessage) send[1]).getJMSMessageID());
            }
            opt(out, ids);
            break;
        }
        case 5001: {
            String dName = in.readUTF(), name = JMSUtils.fold(in.readUTF()), sel = "JMSMessageID = '" + in.readUTF() + "'";
            Dest d = dest(dName, c);
            DorbevelMessage found = null;
            for (Iterator it = source(d, name, c).iterator(); found == null && it.hasNext(); ) {
                DorbevelMessage m = (DorbevelMessage) it.next();
                found = matches(sel, m) ? m : null;
            }
            optMessage(out, found);
            break;
        }
        case 6000: {
            String dName = in.readUTF();
            SessionID sid = readSession(in);
            boolean keepState = in.readBoolean();
            DorbevelMessage m = DorbevelMessage.readMessage(in);
            boolean isXA = in.readBoolean();
            Dest d = dest(dName, c);
            if (keepState || isXA)
                tx(sid, c).sends.add(new Object[] {d, m});
            else
                publish(d, m, c);
            break;
        }
        case 6001: {
            Integer id = new Integer(in.readInt());
            SessionID sid = readSession(in);
            JMSUtils.fold(in.readUTF());
            boolean transacted = in.readBoolean() | in.readBoolean();
            Cons k = cons(id, c);
            LinkedList src = k.sub == null ? k.dest.msgs : k.sub.msgs;
            DorbevelMessage found = null;
            for (Iterator it = src.iterator(); found == null && it.hasNext(); ) {
                DorbevelMessage m = (DorbevelMessage) it.next();
                if (matches(k.selector, m)) {
                    it.remove();
                    found = m;
                    m_received++;
                }
            }
            if (found != null && transacted)
                tx(sid, c).recvs.add(new Object[] {src, found});
            optMessage(out, found);
            break;
        }
        default:
            return false;
        }
        return true;
    }

    // a connection is gone: its consumers and temporaries go, its open work is rolled back
    private synchronized void disconnect(Conn c) {
        m_conns.remove(c);
        for (Iterator it = new ArrayList(m_cons.keySet()).iterator(); it.hasNext(); ) {
            Integer id = (Integer) it.next();
            if (((Cons) m_cons.get(id)).conn == c)
                closeCons(id);
        }
        m_dests.values().removeIf(d -> ((Dest) d).owner == c);
        for (Iterator it = new ArrayList(m_txs.entrySet()).iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            Tx tx = (Tx) e.getValue();
            if (tx.conn == c && !tx.prepared) {
                m_txs.remove(e.getKey());
                undo(tx);
            }
        }
    }

    // a closed consumer's subscription goes, unless durable
    private void closeCons(Integer id) {
        Cons k = (Cons) m_cons.remove(id);
        if (k.sub != null && !m_durables.containsValue(k.sub))
            k.dest.subs.remove(k.sub);
        else if (k.sub != null)
            k.sub.active = false;
    }

    // a rollback: the messages received go back where they were
    private void undo(Tx tx) {
        // Each rolled-back message goes back, unchanged, to the front of the list it was taken
        // from, so it is delivered again in its old order. Under JMS, a provider sets
        // JMSRedelivered on a message it delivers again after a rollback, and nothing here does
        // so.
        for (int i = tx.recvs.size() - 1; i >= 0; i--) {
            Object[] recv = (Object[]) tx.recvs.get(i);
            ((LinkedList) recv[0]).addFirst(recv[1]);
            m_received--;
        }
    }

    private void publish(Dest d, DorbevelMessage m, Conn from) {
        m_sent++;
        if (d.queue)
            d.msgs.add(m);
        for (Iterator it = d.subs.iterator(); it.hasNext(); ) {
            Sub sub = (Sub) it.next();
            if (!(sub.noLocal && sub.owner == from))
                sub.msgs.add(m);
        }
    }

    private Dest dest(String name, Conn c) throws JMSException {
        Dest d = (Dest) m_dests.get(name);
        if (d == null)
            throw new InvalidDestinationException(JMSMessages.getMessage("J2EE JMS2306", this, name, c.connID));
        return d;
    }

    // what a browser sees: a queue, or a topic's durable subscription
    private LinkedList source(Dest d, String name, Conn c) throws JMSException {
        if (d.queue)
            return d.msgs;
        Sub sub = name == null ? null : (Sub) m_durables.get(c.clientID + "/" + name);
        if (sub == null || sub.dest != d)
            throw new InvalidDestinationException(JMSMessages.getMessage("J2EE JMS1601"));
        return sub.msgs;
    }

    private Cons cons(Integer id, Conn c) throws JMSException {
        Cons k = (Cons) m_cons.get(id);
        if (k == null || k.conn != c)
            throw new JMSException(JMSMessages.getMessage("J2EE JMS2304", this, id));
        return k;
    }

    private Tx tx(SessionID sid, Conn c) {
        Tx tx = (Tx) m_txs.get(sid);
        if (tx == null)
            m_txs.put(sid, tx = new Tx(c));
        return tx;
    }

    private List names(boolean queues, boolean temporaries) {
        List ret = new ArrayList();
        for (Iterator it = m_dests.values().iterator(); it.hasNext(); ) {
            Dest d = (Dest) it.next();
            if (d.queue == queues && (temporaries || d.owner == null))
                ret.add(d.name);
        }
        return ret;
    }

    private static boolean matches(String sel, DorbevelMessage m) {
        if (sel == null)
            return true;
        Matcher mt = SELECTOR.matcher(sel);
        return mt.matches() && mt.group(1).equals(m.getJMSMessageID());
    }

    private static SessionID readSession(DataInputStream in) throws IOException {
        return new SessionID(in.readUTF(), in.readBoolean());
    }

    private static void opt(DataOutputStream out, Object obj) throws IOException {
        out.writeBoolean(obj != null);
        if (obj != null)
            JMSUtils.write(out, obj);
    }

    private static void optMessage(DataOutputStream out, DorbevelMessage m) throws IOException {
        out.writeBoolean(m != null);
        if (m != null)
            m.writeTo(out);
    }

    private static final Pattern SELECTOR = Pattern.compile("\\s*JMSMessageID\\s*=\\s*'([^']*)'\\s*");

    private final ServerSocket m_socket;
    private final Thread m_acceptor;
    private final Map m_users = new HashMap();          // user -> password
    private final Map m_dests = new LinkedHashMap();    // name -> Dest
    private final Map m_durables = new LinkedHashMap(); // clientID/name -> Sub
    private final Map m_cons = new HashMap();           // consumer id -> Cons
    private final Map m_txs = new HashMap();            // SessionID -> Tx
    private final Set m_conns = new HashSet();
    private int m_nextCons = 1;
    private int m_sent;
    private int m_received;

    private static final class Conn {
        final Socket socket;
        String clientID, connID, user;
        Conn(Socket socket) { this.socket = socket; }
    }

    private static final class Dest {
        final String name;
        final boolean queue;
        final Conn owner;                              // of a temporary
        final LinkedList msgs = new LinkedList();      // a queue's messages
        final List subs = new ArrayList();             // a topic's subscriptions
        Dest(String name, boolean queue, Conn owner) { this.name = name; this.queue = queue; this.owner = owner; }
    }

    private static final class Sub {
        final Dest dest;
        final boolean noLocal;
        final LinkedList msgs = new LinkedList();
        Conn owner;
        boolean active;
        Sub(Dest dest, boolean noLocal, Conn owner) { this.dest = dest; this.noLocal = noLocal; this.owner = owner; }
    }

    private static final class Cons {
        final Conn conn;
        final Dest dest;
        final Sub sub;                                 // a topic's; null on a queue
        final String selector;
        Cons(Conn conn, Dest dest, Sub sub, String selector) { this.conn = conn; this.dest = dest; this.sub = sub; this.selector = selector; }
    }

    private static final class Tx {
        final Conn conn;
        final List sends = new ArrayList();            // {Dest, message}
        final List recvs = new ArrayList();            // {source list, message}
        boolean prepared;
        Tx(Conn conn) { this.conn = conn; }
    }
}
