/*
 * Checks how RMILocation.createRMILocation parses provider URLs into a transport, an application
 * name, a secure flag and a lookup flag. Plain socket URLs get a default port, and http(s) URLs
 * become tunnelled transports. URLs with a lookup: or opmn: prefix are flagged as lookups and name
 * a lookup strategy. Malformed URLs fail with NamingException. One test runs an RMIClient lookup
 * through a process-manager URL whose port has nothing listening.
 */
package com.dorbevel.server.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;

import oracle.j2ee.naming.SecurityContextHelper;

import org.junit.Test;

public class RMILocationTest {
    @Test
    public void socketUrlsGiveHostPortAndApplication() throws Exception {
        // Leading and trailing spaces are trimmed; the location reads /host:port.
        RMILocation plain = RMILocation.createRMILocation(" ormi://127.0.0.1:23800/shop ");
        assertEquals("/127.0.0.1:23800", plain.getTransport().getLocation());
        assertEquals("shop", plain.getApplication());
        assertFalse(plain.isSecureProtocol());
        assertFalse(plain.isLookupURL());

        RMILocation byDefault = RMILocation.createRMILocation("ormi://127.0.0.1");
        // With no port the parser fills in 23791, and with no path the application is null.
        assertEquals("/127.0.0.1:23791", byDefault.getTransport().getLocation());
        assertNull(byDefault.getApplication());

        RMILocation secure = RMILocation.createRMILocation("ormis://127.0.0.1/");
        // The secure scheme has its own default port, 23943, and a bare "/" path still gives a
        // null application rather than an empty one.
        assertEquals("/127.0.0.1:23943", secure.getTransport().getLocation());
        assertTrue(secure.isSecureProtocol());
        assertNull(secure.getApplication());
    }

    @Test
    public void httpUrlsAreTunnelledToTheApplicationsPath() throws Exception {
        // The tunnel URL is the application's path plus ".rmiTunnel"; an https URL with no port
        // gets 443.
        assertEquals("TunnelledRmiTransport [http://127.0.0.1:8080/shop.rmiTunnel]",
                     RMILocation.createRMILocation("http://127.0.0.1:8080/shop").getTransport().toString());
        RMILocation secure = RMILocation.createRMILocation("https://127.0.0.1/shop");
        assertTrue(secure.isSecureProtocol());
        assertEquals("TunnelledRmiTransport [https://127.0.0.1:443/shop.rmiTunnel]", secure.getTransport().toString());
    }

    @Test
    public void lookupAndProcessManagerUrlsNameTheirStrategy() throws Exception {
        RMILocation cluster = RMILocation.createRMILocation("lookup:ormi://127.0.0.1:23800/shop");
        assertTrue(cluster.isLookupURL());
        assertEquals("shop", cluster.getApplication());
        // The strategy names the inner URL without the application part.
        assertEquals("cluster lookup at ormi://127.0.0.1:23800", cluster.createLookupStrategy().toString());

        RMILocation opmn = RMILocation.createRMILocation("opmn:ormis://127.0.0.1/shop");
        assertTrue(opmn.isLookupURL());
        assertTrue(opmn.isSecureProtocol());
        // With no port or instance given, the strategy uses port 6003 and instance home, and takes
        // its protocol from the inner scheme.
        assertEquals("process manager at 127.0.0.1:6003, instance home, protocol ormis", opmn.createLookupStrategy().toString());
        // Here the host:port:instance form names port 7000 and instance blue explicitly.
        assertEquals("process manager at 127.0.0.1:7000, instance blue, protocol ormi",
                     RMILocation.createRMILocation("opmn:ormi://127.0.0.1:7000:blue/shop").createLookupStrategy().toString());
    }

    @Test
    public void aProcessManagerOutOfReachFailsALookupForTheThreadsUser() throws Exception {
        // Binding and closing port 0 yields a port that is very likely free, so connections to it
        // are refused.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        Hashtable env = new Hashtable();
        env.put(Context.PROVIDER_URL, "opmn:ormi://127.0.0.1:" + gone.getLocalPort() + ":home/shop");
        // Set only around this lookup and cleared in finally so later tests run without it.
        System.setProperty("AssociateUserToThread", "true");
        try {
            RMIClient client = new RMIClient(SecurityContextHelper.getInstance());
            client.lookup(client.getContext(env), "sample");
            fail("a lookup without a server answered");
        } catch (CommunicationException expected) {
        } finally {
            System.clearProperty("AssociateUserToThread");
        }
    }

    @Test
    public void unparsableUrlsAreRefused() {
        // Each must be refused: empty, a single slash, an unknown scheme, no host, a non-numeric
        // port, an extra port:instance pair on a plain socket URL, and a lookup prefix around
        // http.
        String[] urls = { "", "ormi:/127.0.0.1", "ftp://127.0.0.1/shop", "ormi://:23791/shop", "ormi://127.0.0.1:port",
                          "ormi://127.0.0.1:1:2/shop", "lookup:http://127.0.0.1/shop" };
        for (int i = 0; i < urls.length; i++) {
            try {
                RMILocation.createRMILocation(urls[i]);
                fail("accepted " + urls[i]);
            } catch (NamingException expected) {
            }
        }
    }
}
