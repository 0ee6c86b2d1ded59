/*
 * Starts OrmiServer instances and a ProcessManagerServer per test as needed, each server with the
 * single user admin/welcome, and stops whichever were started. context() builds an
 * RMIInitialContextFactory environment with that login plus extra pairs, so each test varies only
 * the provider URL and the store or balancing keys. The SSL test makes throwaway PKCS12 stores
 * with the JDK's keytool. The cluster test joins two servers through the first server's list, and
 * the last test resolves an instance name through the process manager.
 */
package oracle.j2ee.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Test;

import standin.OrmiServer;
import standin.ProcessManagerServer;
import standin.Sample;

/**
 * ormis:// with the stores named in the environment,
 * lookup: URLs answered by request 228 of two stand-ins, load balancing on lookup, and
 * opmn: URLs answered by the process-manager stand-in.
 */
public class RMILookupAndSSLTest {
    private OrmiServer m_first;
    private OrmiServer m_second;
    private ProcessManagerServer m_manager;

    /**
     * Returns a server that is not yet started and has no extra class directories.
     */
    private static OrmiServer server() throws Exception {
        Map users = new HashMap();
        users.put("admin", "welcome");
        return new OrmiServer(users, new File[0]);
    }

    @After
    public void stop() throws Exception {
        // JUnit makes a new instance for each test, so a field is null when that test did not
        // start its server.
        if (m_first != null)
            m_first.stop();
        if (m_second != null)
            m_second.stop();
        if (m_manager != null)
            m_manager.stop();
    }

    private static Context context(String url, String... more) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, RMIInitialContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "welcome");
        // more holds keys and values in turn, key, value, key, value; an odd count would read past
        // the end.
        for (int i = 0; i < more.length; i += 2)
            env.put(more[i], more[i + 1]);
        return new InitialContext(env);
    }

    /**
     * Runs the keytool of the running JVM's java.home; error output is merged and read fully
     * before waitFor, so a full pipe cannot stall the tool, and a failure shows that output as the
     * assertion message.
     */
    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    /**
     * Creates an RSA key pair under alias name with subject CN=name, valid for two days, in
     * name.p12 with store and key password "secret", and returns that path.
     */
    private static String keyStore(File dir, String name) throws Exception {
        String store = new File(dir, name + ".p12").getPath();
        keytool("-genkeypair", "-alias", name, "-keyalg", "RSA", "-dname", "CN=" + name, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store, "-storepass", "secret", "-keypass", "secret");
        return store;
    }

    @Test
    public void ormisUsesTheTrustStoreOfTheEnvironment() throws Exception {
        File dir = Files.createTempDirectory("stores").toFile();
        String serverStore = keyStore(dir, "server");
        String cert = new File(dir, "server.cer").getPath();
        String trust = new File(dir, "trust.p12").getPath();
        // The server's certificate is exported and imported into trust.p12, so that store trusts
        // the server; the "other" store holds only its own unrelated key, not the server's
        // certificate.
        keytool("-exportcert", "-alias", "server", "-keystore", serverStore, "-storepass", "secret", "-file", cert);
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert, "-storetype", "PKCS12",
                "-keystore", trust, "-storepass", "secret");
        String untrusting = keyStore(dir, "other");

        m_first = server();
        m_first.start(0);
        // The plain port is started first; startSsl returns the SSL port, and the URL ends in "/"
        // so each context appends its tree name.
        String url = "ormis://127.0.0.1:" + m_first.startSsl(0, serverStore, "secret") + "/";

        // The rmi-prefixed keys point at the store without the server's certificate, so the first
        // lookup fails with CommunicationException.
        Context refused = context(url + "refused", "oc4j.rmi.trustStoreLoc", untrusting, "oc4j.rmi.trustStorePass", "secret");
        try {
            refused.lookup("sample");
            fail("a server the trust store does not trust was reached");
        } catch (CommunicationException expected) {
        }

        // The keys without a prefix work too, and remote objects returned over SSL can be called
        // and passed back.
        Sample sample = (Sample) context(url + "shop", "trustStoreLoc", trust, "trustStorePass", "secret").lookup("sample");
        assertEquals(5, sample.add(2, 3));
        assertEquals("kid", sample.nameOf(sample.child("kid")));
    }

    @Test
    public void lookupUrlConnectsToEveryServerOfTheClusterAndSpreadsLookups() throws Exception {
        m_second = server();
        // The second server starts first so its port can be given to the first.
        int second = m_second.start(0);
        m_first = server();
        int first = m_first.start(0);
        // The first server now lists the second as a member of its cluster.
        m_first.addClusterServer("127.0.0.1", second);
        m_first.naming("shop").bind("where", "first");
        m_second.naming("shop").bind("where", "second");
        // Bound only on the second server, so finding it through the first server's URL proves the
        // client reached the second.
        m_second.naming("shop").bind("only/second", "here");

        String url = "lookup:ormi://127.0.0.1:" + first + "/shop";
        assertEquals("here", context(url).lookup("only/second"));

        // With load balancing on lookup, at most 40 lookups of "where" must return both "first"
        // and "second"; the loop stops as soon as both have been seen.
        Context spread = context(url, "oracle.j2ee.rmi.loadBalance", "lookup");
        Set reached = new HashSet();
        for (int i = 0; i < 40 && reached.size() < 2; i++)
            reached.add(spread.lookup("where"));
        assertEquals(2, reached.size());
    }

    @Test
    public void opmnUrlReachesTheServersTheProcessManagerLists() throws Exception {
        m_first = server();
        int port = m_first.start(0);
        // The manager lists one entry: instance home with the ORMI server's host and port.
        m_manager = new ProcessManagerServer(0, new String[] { "home:ormi:127.0.0.1:" + port });
        String manager = "opmn:ormi://127.0.0.1:" + m_manager.getPort();

        // The URL names the manager, then, after the colon, the instance home and the tree shop.
        Sample sample = (Sample) context(manager + ":home/shop").lookup("sample");
        assertEquals("sample", sample.getName());
        try {
            // An instance the manager does not list fails as soon as the context is built.
            context(manager + ":elsewhere/shop");
            fail("an unknown instance gave servers");
        } catch (CommunicationException expected) {
        }
    }
}
