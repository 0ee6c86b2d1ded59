/*
 * Checks, before each client request goes out, whether a target that insists on TLS is being
 * reached over a plain socket, and stops such a request. send_request reads the request's socket,
 * then the CSIv2 mechanisms in the target's IOR. The other interception points do nothing.
 */
package oracle.oc4j.corba.iiop;

import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMech;
import com.sun.corba.ee.org.omg.CSIIOP.TLS_SEC_TRANS;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import oracle.oc4j.corba.orb.OrbManager;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;

/**
 * Transport-level client interceptor: a request to a target whose CSIv2 mechanisms all require
 * a protected (TLS) transport is refused when its connection is not an SSL socket.
 */
public class ClientConnectionInterceptor extends LocalObject implements ClientRequestInterceptor {

    private String m_name;
    private int m_order;

    public ClientConnectionInterceptor(String name, int order) {
        m_name = name;
        m_order = order;
    }

    public String name() {
        return m_name;
    }

    public void destroy() {
    }

    public void send_request(ClientRequestInfo ri) {
        Socket socket = OrbManager.getRequestSocket(ri);
        // When no socket is known, or the socket is already SSL, no check is needed.
        if (socket == null || socket instanceof SSLSocket)
            return;
        org.omg.CORBA.Object target = ri.effective_target();
        com.sun.corba.ee.spi.orb.ORB orb = (com.sun.corba.ee.spi.orb.ORB) ((ObjectImpl) target)._orb();
        CommonCSIV2TaggedComponentInfo info = new CommonCSIV2TaggedComponentInfo(orb);
        CompoundSecMech[] mechs = info.getSecurityMechanisms(orb.getIOR(target, false));
        // An IOR without CSIv2 mechanisms makes no TLS demand.
        if (mechs == null)
            return;
        for (int i = 0; i < mechs.length; i++) {
            TLS_SEC_TRANS ssl = info.getSSLInformation(mechs[i]);
            // A single mechanism that lacks TLS information or has target_requires 0 lets the
            // request through. With two mechanisms, one requiring TLS and one not, the request
            // proceeds.
            if (ssl == null || ssl.target_requires == 0)
                return;
        }
        // COMPLETED_NO tells the caller that the request was not sent.
        throw new NO_PERMISSION("The target requires SSL; the connection to " + socket.getInetAddress()
                                + ":" + socket.getPort() + " is not", 0, CompletionStatus.COMPLETED_NO);
    }

    public void send_poll(ClientRequestInfo ri) {
    }

    public void receive_reply(ClientRequestInfo ri) {
    }

    public void receive_exception(ClientRequestInfo ri) {
    }

    public void receive_other(ClientRequestInfo ri) {
    }
}
