/*
 * Chooses and opens the client transport for each ORB target. getEndPointInfo reads the target's
 * IOR and yields an SSL endpoint when a CSIv2 mechanism carries TLS addresses, or the plain IIOP
 * address otherwise. createSocket then opens a plain or SSL socket according to that endpoint's
 * type. The SSL context is built per socket from key and trust manager factories held in static
 * fields, which setFactories sets and getSSLContext reads under the same class lock.
 */
package oracle.oc4j.corba.iiop;

import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMech;
import com.sun.corba.ee.org.omg.CSIIOP.TLS_SEC_TRANS;
import com.sun.corba.ee.spi.ior.IOR;
import com.sun.corba.ee.spi.ior.iiop.IIOPAddress;
import com.sun.corba.ee.spi.ior.iiop.IIOPProfileTemplate;
import com.sun.corba.ee.spi.legacy.connection.ORBSocketFactory;
import com.sun.corba.ee.spi.transport.SocketInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import oracle.oc4j.corba.orb.OrbManager;
import oracle.oc4j.corba.security.IIOPSSLUtils;
import oracle.oc4j.corba.security.J2EEKeyManager;

import org.omg.CORBA.ORB;

/**
 * Client socket factory of the ORB: a target whose IOR advertises a TLS_SEC_TRANS transport is
 * reached over SSL at the port it names, any other over a plain socket. Key and trust managers
 * come from setFactories (IIOPSSLUtils.initKeyStore, run on the first SSL connection if no one
 * set them before).
 */
public class ClientIIOPSSLSocketFactory implements ORBSocketFactory {

    private static final String SSL = "SSL";
    private static Logger m_logger = Logger.getLogger("oc4j.orb.logger");
    private static KeyManagerFactory s_kmf;
    private static TrustManagerFactory s_tmf;
    /**
     * Set to true by setFactories; while it is false, each SSL connection calls
     * IIOPSSLUtils.initKeyStore.
     */
    private static boolean s_factoriesSet;

    public ClientIIOPSSLSocketFactory() {
    }

    public static synchronized void setFactories(KeyManagerFactory kmf, TrustManagerFactory tmf) {
        s_kmf = kmf;
        s_tmf = tmf;
        s_factoriesSet = true;
    }

    public ServerSocket createServerSocket(String type, int port) throws IOException {
        return new ServerSocket(port);
    }

    public SocketInfo getEndPointInfo(ORB orb, IOR ior, SocketInfo socketInfo) {
        IIOPAddress primary = ((IIOPProfileTemplate) ior.getProfile().getTaggedProfileTemplate()).getPrimaryAddress();
        CommonCSIV2TaggedComponentInfo info = new CommonCSIV2TaggedComponentInfo(orb);
        CompoundSecMech[] mechs = info.getSecurityMechanisms(ior);
        for (int i = 0; mechs != null && i < mechs.length; i++) {
            TLS_SEC_TRANS ssl = info.getSSLInformation(mechs[i]);
            // The first mechanism that has TLS addresses wins, and only its first address is used.
            if (ssl != null && ssl.addresses.length > 0) {
                String host = ssl.addresses[0].host_name;
                // The port is a signed short in the IOR, so & 0xffff restores ports above 32767:
                // -32536 becomes 33000. An empty host name falls back to the primary address's
                // host.
                return (SocketInfo) OrbManager.createEndPointInfo(SSL, ssl.addresses[0].port & 0xffff,
                                                                 host == null || host.length() == 0 ? primary.getHost() : host);
            }
        }
        return (SocketInfo) OrbManager.createEndPointInfo(IIOP_CLEAR_TEXT, primary.getPort(), primary.getHost());
    }

    public Socket createSocket(SocketInfo socketInfo) throws IOException {
        if (!SSL.equals(socketInfo.getType())) {
            Socket socket = new Socket(socketInfo.getHost(), socketInfo.getPort());
            // Plain sockets turn off Nagle's algorithm so that small request messages are sent at
            // once.
            socket.setTcpNoDelay(true);
            return socket;
        }
        try {
            return getSSLContext().getSocketFactory().createSocket(socketInfo.getHost(), socketInfo.getPort());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            m_logger.log(Level.FINE, "SSL set-up failed", e);
            throw (IOException) new IOException("SSL set-up failed: " + e).initCause(e);
        }
    }

    private static SSLContext getSSLContext() throws Exception {
        KeyManagerFactory kmf;
        TrustManagerFactory tmf;
        // setFactories holds the same class lock, so a concurrent call cannot leave one new and
        // one old factory in the pair read here.
        synchronized (ClientIIOPSSLSocketFactory.class) {
            if (!s_factoriesSet)
                IIOPSSLUtils.initKeyStore();
            kmf = s_kmf;
            tmf = s_tmf;
        }
        KeyManager[] keys = null;
        // Each X509 key manager is wrapped in J2EEKeyManager, and other key managers are kept as
        // they are. A null factory leaves keys null, which SSLContext.init treats as the installed
        // default.
        if (kmf != null) {
            keys = kmf.getKeyManagers();
            for (int i = 0; i < keys.length; i++)
                if (keys[i] instanceof X509KeyManager)
                    keys[i] = new J2EEKeyManager((X509KeyManager) keys[i]);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys, tmf == null ? null : tmf.getTrustManagers(), null);
        return context;
    }
}
