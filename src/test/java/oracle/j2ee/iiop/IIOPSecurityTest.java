/*
 * Runs two IIOP servers: s_gssup requires user ann with password pw through CSIv2, and s_ssl
 * serves over SSL with a keystore that keytool generates when the class starts. The client trusts
 * that keystore through system properties that are set after both servers start and cleared at
 * class end. sample builds a context with or without a principal and credentials, and then narrows
 * through IIOPNamingTest. Tests cover a good login and the caller it produces, a wrong password,
 * missing credentials, a password kept out of credential text, and an SSL call with no caller.
 */
package oracle.j2ee.iiop;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.oc4j.corba.security.auth.login.PasswordCredential;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.IIOPServer;
import standin.IIOPSample;

/** CSIv2 user name and password, and IIOP over SSL, against the stand-in IIOP server. */
public class IIOPSecurityTest {
    private static IIOPServer s_gssup, s_ssl;

    @BeforeClass
    public static void start() throws Exception {
        // The keystore lives in a new temporary directory.
        File store = new File(Files.createTempDirectory("iiop").toFile(), "server.jks");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                                             "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "JKS",
                                             "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
            .redirectErrorStream(true).start();
        // Reading all output before waitFor keeps keytool from stalling on a full pipe; stderr is
        // merged into it.
        keytool.getInputStream().readAllBytes();
        // Any non-zero exit means no keystore, so the class setup fails here.
        assertEquals(0, keytool.waitFor());
        // The first server takes ann/pw and no keystore; the second takes no user and the
        // generated keystore.
        s_gssup = new IIOPServer(0, "app", "ann", "pw", -1, null, null);
        s_ssl = new IIOPServer(0, "app", null, null, 0, store.getPath(), "secret");
        System.setProperty("oc4j.iiop.trustStoreLoc", store.getPath());
        System.setProperty("oc4j.iiop.trustStorePass", "secret");
    }

    @AfterClass
    public static void stop() {
        s_gssup.stop();
        s_ssl.stop();
        System.clearProperty("oc4j.iiop.trustStoreLoc");
        System.clearProperty("oc4j.iiop.trustStorePass");
    }

    @After
    public void forgetCredentials() {
        // Clears any principal or credentials left in system properties so each test starts
        // without a login.
        System.clearProperty(Context.SECURITY_PRINCIPAL);
        System.clearProperty(Context.SECURITY_CREDENTIALS);
    }

    static IIOPSample sample(IIOPServer server, String user, String password) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, IIOPInitialContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, "corbaname::127.0.0.1:" + server.getPort() + "#app");
        // With a null user no security entries are added, which is how the tests make an anonymous
        // call.
        if (user != null) {
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return IIOPNamingTest.sample(new InitialContext(env).lookup("Sample"));
    }

    @Test
    public void userNameAndPassword() throws Exception {
        IIOPSample sample = sample(s_gssup, "ann", "pw");
        assertEquals("hello gssup", sample.greet("gssup", 1));
        // caller returns the name the server authenticated.
        assertEquals("ann", sample.caller());
        try {
            // A wrong password already fails at lookup, with a NamingException.
            sample(s_gssup, "ann", "wrong");
            fail();
        } catch (NamingException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Security context refused by the target"));
        }
    }

    @Test
    public void credentialTextHidesThePassword() {
        String text = new PasswordCredential("ann", "s3cret", "").toString();
        // The credential's text must not contain the password.
        assertFalse(text, text.contains("s3cret"));
    }

    @Test
    public void noCredentialsForATargetThatRequiresThem() {
        try {
            // A target that requires a user name and password refuses a lookup that gives neither.
            sample(s_gssup, null, null);
            fail();
        } catch (NamingException e) {
            assertEquals("The target requires a user name and password the caller did not give", e.getMessage());
        }
    }

    @Test
    public void overSSL() throws Exception {
        // The SSL server reports a positive SSL port.
        assertTrue(s_ssl.getPort(IIOPServer.SSL) > 0);
        IIOPSample sample = sample(s_ssl, null, null);
        assertEquals("hello ssl", sample.greet("ssl", 1));
        // Without credentials the server sees no caller.
        assertNull(sample.caller());
    }
}
