/*
 * Runs RMIInitialContextFactory through InitialContext against a fresh OrmiServer for every test,
 * started on a free loopback port before the test and stopped after it, so bindings do not carry
 * over between tests. The server accepts admin/welcome and other/secret and can load one extra
 * class, Parcel, compiled once for the class into a folder the client never sees. context() builds
 * a client for the "shop" tree with any login, and entries() turns a listing into a sorted map for
 * comparison. The tests cover naming seen from two clients, closing one context, ObjectInfo
 * equality, remote calls carrying the caller's Subject, release of dropped objects, class
 * download, and a server that stops or restarts.
 */
package oracle.j2ee.rmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.AuthenticationException;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dorbevel.server.rmi.ObjectInfo;

import standin.OrmiServer;
import standin.Sample;

/**
 * The ORMI client through InitialContext against the stand-in ORMI server on a free loopback port.
 */
public class RMIInitialContextFactoryTest {
    /**
     * The temporary folder holding the compiled Parcel class, given to every server of the run.
     */
    private static File s_classes;
    private OrmiServer m_server;
    private int m_port;

    @BeforeClass
    public static void compileServerOnlyClass() throws Exception {
        // Set as a system property for the whole JVM before any context is created.
        System.setProperty("subject.propagation", "true");
        s_classes = Files.createTempDirectory("server-classes").toFile();
        // Parcel.java sits among the test resources as source, not as a class, so the client's
        // class path lacks it and only the server's folder gets it.
        String source = new File(RMIInitialContextFactoryTest.class.getResource("/extra/Parcel.java").toURI()).getPath();
        // The compiler returns 0 on success; the null arguments leave the standard streams in use.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", s_classes.getPath(), source));
    }

    @Before
    public void startServer() throws Exception {
        // Kept so theClientConnectsAgainAfterTheServerRestarts can restart on the same port.
        m_port = start(0);
    }

    /**
     * Makes a new server on each call and returns the port it took; port 0 picks a free port,
     * while a given port, as on restart, is reused.
     */
    private int start(int port) throws Exception {
        Map users = new HashMap();
        users.put("admin", "welcome");
        users.put("other", "secret");
        m_server = new OrmiServer(users, new File[] { s_classes });
        return m_server.start(port);
    }

    @After
    public void stopServer() throws Exception {
        m_server.stop();
    }

    /**
     * Each call gives a new InitialContext for the "shop" tree with that login; the password is
     * checked at the first operation rather than at creation, as the refused context below shows.
     */
    private Context context(String user, String password) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, RMIInitialContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, "ormi://127.0.0.1:" + m_port + "/shop");
        env.put(Context.SECURITY_PRINCIPAL, user);
        env.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialContext(env);
    }

    /**
     * A Binding is also a NameClassPair, so the check keeps the bound object for listBindings and
     * the class name for list; the TreeMap sorts by name, which keeps the toString comparison
     * below stable.
     */
    private static Map entries(NamingEnumeration e) throws NamingException {
        Map result = new TreeMap();
        while (e.hasMore()) {
            Object entry = e.next();
            result.put(((NameClassPair) entry).getName(),
                       entry instanceof Binding ? ((Binding) entry).getObject() : ((NameClassPair) entry).getClassName());
        }
        return result;
    }

    @Test
    public void namingLoginBindingsAndListsSeenByASecondClient() throws Exception {
        Context refused = context("admin", "wrong");
        try {
            // list reports the refusal as an AuthenticationException, while lookup wraps it as the
            // root cause of another NamingException.
            refused.list("");
            fail("wrong password accepted");
        } catch (AuthenticationException expected) {
        }
        try {
            refused.lookup("sample");
            fail("wrong password accepted");
        } catch (NamingException e) {
            assertTrue(e.getRootCause() instanceof AuthenticationException);
        }

        Context admin = context("admin", "welcome");
        Context other = context("other", "secret");
        admin.bind("greeting", "hello");
        // The compound name creates the subcontexts config and db along the way, and the other
        // client then gets config back as a Context.
        admin.bind("config/db/url", "jdbc:shop");
        assertEquals("hello", other.lookup("greeting"));
        Context config = (Context) other.lookup("config");
        assertEquals("jdbc:shop", config.lookup("db/url"));
        try {
            admin.lookup("missing");
            fail("found a missing name");
        } catch (NameNotFoundException expected) {
        }
        Map names = entries(other.list(""));
        // Sorted by name; sample shows its implementation class, while listBindings gives a Sample
        // proxy, as checked a few lines down.
        assertEquals("{config=javax.naming.Context, greeting=java.lang.String, sample=standin.SampleImpl}", names.toString());
        Map bindings = entries(other.listBindings("config"));
        assertEquals("jdbc:shop", ((Context) bindings.get("db")).lookup("url"));
        assertTrue(entries(other.listBindings("")).get("sample") instanceof Sample);

        try {
            // bind refuses a name already bound, whereas rebind replaces the value and rename
            // moves it.
            admin.bind("greeting", "again");
            fail("bound twice");
        } catch (NameAlreadyBoundException expected) {
        }
        admin.rebind("greeting", "hi");
        assertEquals("hi", other.lookup("greeting"));
        admin.rename("greeting", "salute");
        assertEquals("hi", other.lookup("salute"));
        admin.unbind("salute");
        try {
            other.lookup("salute");
            fail("unbound name still found");
        } catch (NameNotFoundException expected) {
        }

        // Without a provider URL the factory fails, and its message names the key
        // java.naming.provider.url.
        Hashtable noUrl = new Hashtable();
        noUrl.put(Context.INITIAL_CONTEXT_FACTORY, RMIInitialContextFactory.class.getName());
        try {
            new InitialContext(noUrl);
            fail("no provider URL accepted");
        } catch (NamingException e) {
            assertTrue(e.getMessage().contains(Context.PROVIDER_URL));
        }
    }

    @Test
    public void aClosedContextIsNoLongerListedWhileAnotherStaysOpen() throws Exception {
        Context admin = context("admin", "welcome");
        // A copy of admin's environment with only the user changed, so both contexts reach the
        // same server and tree.
        Hashtable env = new Hashtable(admin.getEnvironment());
        env.put(Context.SECURITY_PRINCIPAL, "other");
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        // Made by the factory directly, with no InitialContext around it.
        Context other = new RMIInitialContextFactory().getInitialContext(env);
        assertTrue(entries(other.list("")).containsKey("sample"));
        other.close();
        try {
            // Once closed, the context answers list with NotContextException, while admin keeps
            // working.
            other.list("");
            fail("a closed context was listed");
        } catch (NotContextException expected) {
        }
        assertTrue(entries(admin.list("")).containsKey("sample"));
    }

    @Test
    public void objectInfosThatNameNoInterfacesCompareAndPrint() {
        ObjectInfo first = new ObjectInfo();
        ObjectInfo second = new ObjectInfo();
        // initObjectInfo takes id, checksum, type and interfaces; the two infos differ only in
        // checksum, 1 against 2, yet compare equal, and null interfaces print as null.
        first.initObjectInfo(7, 1, 0, null);
        second.initObjectInfo(7, 2, 0, null);
        assertEquals(first, second);
        assertFalse(first.equals(null));
        assertEquals("ObjectInfo [type=0, id=7, checksum=1, interfaces=null]", first.toString());
    }

    @Test
    public void remoteCallsCarryValuesExceptionsObjectsAndTheSubject() throws Exception {
        final Sample sample = (Sample) context("admin", "welcome").lookup("sample");
        assertEquals(5, sample.add(2, 3));
        // A List and a char cross the wire; the three items joined with '-' give a-b-c.
        assertEquals("a-b-c", sample.join(Arrays.asList("a", "b", "c"), '-'));
        // The server trims " 12 " and returns the long 12.
        assertEquals(12L, sample.parse(" 12 "));
        try {
            // The checked Sample.Refused comes back to the caller with the server's message.
            sample.parse("twelve");
            fail("refusal lost");
        } catch (Sample.Refused e) {
            assertEquals("not a number: twelve", e.getMessage());
        }
        Sample child = sample.child("kid");
        assertEquals("kid", child.getName());
        // A remote object passed back as an argument arrives on the server as the same child,
        // whose name is kid.
        assertEquals("kid", sample.nameOf(child));

        Subject subject = new Subject();
        subject.getPrincipals().add(new X500Principal("CN=alice"));
        // The call runs inside Subject.doAs, so the server must report the CN=alice principal; the
        // next check, made outside doAs, expects no principals.
        String[] principals = (String[]) Subject.doAs(subject, new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                return sample.principals();
            }
        });
        assertArrayEquals(new String[] { "CN=alice" }, principals);
        assertEquals(0, sample.principals().length);

        // Twelve children are made and dropped at once; the loop calls System.gc every 50 ms for
        // up to 20 seconds until the server has counted at least 11 releases, since a collection
        // on request is not guaranteed.
        for (int i = 0; i < 12; i++)
            sample.child("dropped" + i);
        long deadline = System.currentTimeMillis() + 20000;
        while (m_server.getReleasedCount() < 11 && System.currentTimeMillis() < deadline) {
            System.gc();
            Thread.sleep(50);
        }
        assertTrue("released " + m_server.getReleasedCount(), m_server.getReleasedCount() >= 11);
    }

    @Test
    public void aClassOnlyTheServerHasIsFetchedFromIt() throws Exception {
        try {
            // Confirms Parcel is not on the client's class path before asking the server for one.
            Class.forName("Parcel");
            fail("the client has the class");
        } catch (ClassNotFoundException expected) {
        }
        Object parcel = ((Sample) context("admin", "welcome").lookup("sample")).make("Parcel");
        assertEquals("Parcel", parcel.getClass().getName());
        assertTrue(parcel.toString().startsWith("Parcel made by the server at "));
        // The instance's class was defined by a loader whose simple name is RMIClassLoader, not by
        // the client's own class path.
        assertEquals("RMIClassLoader", parcel.getClass().getClassLoader().getClass().getSimpleName());
    }

    @Test
    public void aWaitingCallIsAnsweredWhenTheServerGoesAway() throws Exception {
        Sample sample = (Sample) context("admin", "welcome").lookup("sample");
        // After 300 ms this thread stops the server while pause(30000) is still waiting; any
        // exception it meets is dropped.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                    m_server.stop();
                } catch (Exception e) {
                }
            }
        }.start();
        long start = System.currentTimeMillis();
        try {
            sample.pause(30000);
            fail("call outlived the server");
        } catch (RemoteException e) {
            // The waiting call ends with a RemoteException mentioning "Server stopped", and the
            // check below requires this within 20 seconds, well before the 30-second pause would
            // end.
            assertTrue(e.getMessage(), e.getMessage().contains("Server stopped"));
        }
        assertTrue(System.currentTimeMillis() - start < 20000);
    }

    @Test
    public void theClientConnectsAgainAfterTheServerRestarts() throws Exception {
        Context context = context("admin", "welcome");
        context.bind("kept", "before");
        // The old server is stopped and, after 300 ms, a new one is started on the same port; the
        // same context must reach it.
        m_server.stop();
        Thread.sleep(300);
        start(m_port);
        assertEquals(5, ((Sample) context.lookup("sample")).add(2, 3));
        try {
            // The new server starts with a fresh tree, so "kept" is gone.
            context.lookup("kept");
            fail("the restarted server kept a binding");
        } catch (NameNotFoundException expected) {
        }
    }
}
