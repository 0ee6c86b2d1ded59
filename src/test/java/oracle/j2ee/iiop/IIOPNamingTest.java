/*
 * Starts one IIOPServer on a free port for the whole class, serving a naming context called app.
 * context builds an InitialContext from IIOPInitialContextFactory and a provider URL, and sample
 * narrows a looked-up reference to IIOPSample. IIOPSecurityTest reuses sample. Tests cover lookup
 * and remote calls including an application exception, full URL names, the ORB and HandleDelegate
 * under java:comp, process-manager lookups by instance, and the rejection of a non-IIOP provider
 * URL.
 */
package oracle.j2ee.iiop;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.ejb.spi.HandleDelegate;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import oracle.oc4j.corba.iiop.ClientIIOPSSLSocketFactory;
import oracle.oc4j.corba.iiop.security.ClientCsiv2Manager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.IIOPServer;
import standin.ProcessManagerServer;
import standin.IIOPSample;
import standin.SampleException;

/** IIOP naming, also through opmn: URLs, against the stand-in IIOP server. */
public class IIOPNamingTest {
    private static IIOPServer s_server;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server choose a free port, which getPort reports.
        s_server = new IIOPServer(0, "app");
    }

    @AfterClass
    public static void stop() {
        s_server.stop();
    }

    static Context context(String url) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, IIOPInitialContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, url);
        return new InitialContext(env);
    }

    static IIOPSample sample(Object ref) {
        // A remote reference must be narrowed before the cast; a plain cast of the stub may fail.
        return (IIOPSample) PortableRemoteObject.narrow(ref, IIOPSample.class);
    }

    @Test
    public void lookupAndCall() throws Exception {
        // The part after # names the server's app context.
        Context ctx = context("corbaname::127.0.0.1:" + s_server.getPort() + "#app");
        IIOPSample sample = sample(ctx.lookup("Sample"));
        // greet repeats the greeting as many times as asked, joined by ", ".
        assertEquals("hello ann, hello ann", sample.greet("ann", 2));
        // 7 / 2 is integer division, giving 3.
        assertEquals(3, sample.divide(7, 2));
        try {
            // A remote divide by zero arrives as the declared SampleException with the server's
            // message.
            sample.divide(1, 0);
            fail();
        } catch (SampleException e) {
            assertEquals("division of 1 by zero", e.getMessage());
        }
        try {
            ctx.lookup("Missing");
            fail();
        } catch (NameNotFoundException e) {
        }
    }

    @Test
    public void urlLookupOrbAndHandles() throws Exception {
        String url = "corbaname::127.0.0.1:" + s_server.getPort() + "#app";
        Context ctx = context(url);
        // A full corbaname URL works as the name, independent of the context's provider URL.
        IIOPSample sample = sample(ctx.lookup(url + "/Sample"));
        assertEquals("hello url", sample.greet("url", 1));

        Object orb = ctx.lookup("java:comp/ORB");
        // The ORB is a single instance shared by every lookup.
        assertSame(orb, ctx.lookup("java:comp/ORB"));
        // Creating the context also installs an SSL-capable client socket factory and a CSIv2
        // client security service.
        assertTrue(((com.sun.corba.ee.spi.orb.ORB) orb).getORBData().getLegacySocketFactory() instanceof ClientIIOPSSLSocketFactory);
        assertNotNull(ClientCsiv2Manager.getClientSecurityService());

        HandleDelegate delegate = (HandleDelegate) ctx.lookup("java:comp/HandleDelegate");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The reference is written to a byte stream and read back; the copy is still callable.
        delegate.writeEJBObject(sample, out);
        out.close();
        IIOPSample back = sample(delegate.readEJBObject(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        assertEquals("hello handle", back.greet("handle", 1));
    }

    @Test
    public void processManagerLookup() throws Exception {
        // Entries read as instance:protocol:host:port; home points at the test server, while other
        // points at port 1, where nothing is expected to answer.
        ProcessManagerServer pm = new ProcessManagerServer(0, new String[] { "home:iiop:127.0.0.1:" + s_server.getPort(),
                                                                            "other:iiop:127.0.0.1:1" });
        try {
            Context ctx = context("opmn:corbaname::127.0.0.1:" + pm.getPort() + ":home#app");
            assertEquals("hello pm", sample(ctx.lookup("Sample")).greet("pm", 1));
            try {
                // No instance named none is registered, so creating the context fails.
                context("opmn:corbaname::127.0.0.1:" + pm.getPort() + ":none#app");
                fail();
            } catch (NamingException e) {
                assertEquals("No OC4J instances found", e.getMessage());
            }
        } finally {
            pm.stop();
        }
    }

    @Test
    public void providerUrlOfAnotherForm() {
        try {
            // A URL that is not corbaname is refused with a message giving the expected form.
            context("ormi://127.0.0.1:23791/app");
            fail();
        } catch (NamingException e) {
            assertTrue(e.getMessage().startsWith("Provider URL must be of the form"));
        }
    }
}
