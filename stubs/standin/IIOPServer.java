package standin;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;
import com.sun.corba.ee.spi.legacy.connection.ORBSocketFactory;
import com.sun.corba.ee.spi.transport.Acceptor;
import com.sun.corba.ee.spi.transport.SocketInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POAHelper;

/**
 * Stand-in for the application server's IIOP side (an RMI-IIOP naming server), which is another
 * program that cannot be had here. It starts an ORB on a loopback port with the ORB's own
 * TransientNameService and binds, under a context named after the application, the RMI-IIOP
 * object "Sample" (see Sample).
 *
 * Usage: IIOPServer port application
 */
public class IIOPServer {
    private final ORB m_orb;

    public IIOPServer(int port, String application) throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        props.setProperty("javax.rmi.CORBA.StubClass", "com.sun.corba.ee.impl.javax.rmi.CORBA.StubDelegateImpl");
        props.setProperty("javax.rmi.CORBA.UtilClass", "com.sun.corba.ee.impl.javax.rmi.CORBA.Util");
        props.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        props.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(port));
        props.setProperty("com.sun.corba.ee.legacy.connection.ORBSocketFactoryClass", LoopbackSocketFactory.class.getName());
        m_orb = ORB.init(new String[0], props);
        POAHelper.narrow(m_orb.resolve_initial_references("RootPOA")).the_POAManager().activate();

        NamingContext root = NamingContextHelper.narrow(new TransientNameService((com.sun.corba.ee.spi.orb.ORB) m_orb).initialNamingContext());
        NamingContext app = root.bind_new_context(new NameComponent[] { new NameComponent(application, "") });
        SampleImpl sample = new SampleImpl();
        javax.rmi.PortableRemoteObject.exportObject(sample);
        Tie tie = Util.getTie(sample);
        tie.orb(m_orb);
        app.rebind(new NameComponent[] { new NameComponent("Sample", "") }, tie.thisObject());
    }

    /** The port the ORB listens on for the given socket type (IIOP_CLEAR_TEXT or SSL). */
    public int getPort(String type) {
        for (Iterator it = ((com.sun.corba.ee.spi.orb.ORB) m_orb).getCorbaTransportManager().getAcceptors().iterator(); it.hasNext();) {
            Acceptor acceptor = (Acceptor) it.next();
            if (acceptor.getType().equals(type))
                return acceptor.getPort();
        }
        return -1;
    }

    public int getPort() {
        return getPort(ORBSocketFactory.IIOP_CLEAR_TEXT);
    }

    public void stop() {
        m_orb.shutdown(false);
        m_orb.destroy();
    }

    public static void main(String[] args) throws Exception {
        IIOPServer server = new IIOPServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("IIOP stand-in listening on 127.0.0.1:" + server.getPort() + ", application " + args[1]);
        server.m_orb.run();
    }

    /** The sample remote object. */
    public static class SampleImpl implements Sample {
        public String greet(String name, int times) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < times; i++)
                buf.append("hello ").append(name).append(i + 1 < times ? ", " : "");
            return buf.toString();
        }

        public int divide(int a, int b) throws SampleException {
            if (b == 0)
                throw new SampleException("division of " + a + " by zero");
            return a / b;
        }

        public String caller() {
            return null;
        }

        public EJBHome getEJBHome() {
            return null;
        }

        public Object getPrimaryKey() {
            return "Sample";
        }

        public void remove() {
        }

        public Handle getHandle() {
            return null;
        }

        public boolean isIdentical(javax.ejb.EJBObject other) throws RemoteException {
            return other != null && "Sample".equals(other.getPrimaryKey());
        }
    }

    /** Listens on the loopback address only; plain sockets for outgoing connections. */
    public static class LoopbackSocketFactory implements ORBSocketFactory {
        public ServerSocket createServerSocket(String type, int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }

        public SocketInfo getEndPointInfo(ORB orb, com.sun.corba.ee.spi.ior.IOR ior, SocketInfo socketInfo) {
            com.sun.corba.ee.spi.ior.iiop.IIOPAddress a =
                ((com.sun.corba.ee.spi.ior.iiop.IIOPProfileTemplate) ior.getProfile().getTaggedProfileTemplate()).getPrimaryAddress();
            return new com.sun.corba.ee.impl.legacy.connection.EndPointInfoImpl(IIOP_CLEAR_TEXT, a.getPort(), a.getHost());
        }

        public Socket createSocket(SocketInfo info) throws IOException {
            return new Socket(info.getHost(), info.getPort());
        }
    }
}
