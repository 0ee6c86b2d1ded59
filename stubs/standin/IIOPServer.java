/*
 * Starts an ORB that listens only on the loopback address, activates its root POA, and binds the
 * exported SampleImpl tie as "Sample" inside a new naming context named after the application,
 * within the ORB's own TransientNameService. The constructor puts the user, password and SSL
 * context into static fields under a class lock around ORB.init. The Security initializer's Guard
 * and the LoopbackSocketFactory copy those fields when the ORB constructs them. Guard then adds
 * the CSIv2 component to each IOR and checks every remote request. It stores the authenticated
 * user in a thread-local that caller() reads back.
 */
package standin;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;
import com.sun.corba.ee.org.omg.CSI.CompleteEstablishContext;
import com.sun.corba.ee.org.omg.CSI.ContextError;
import com.sun.corba.ee.org.omg.CSI.EstablishContext;
import com.sun.corba.ee.org.omg.CSI.SASContextBody;
import com.sun.corba.ee.org.omg.CSI.SASContextBodyHelper;
import com.sun.corba.ee.org.omg.CSIIOP.AS_ContextSec;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMech;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMechList;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMechListHelper;
import com.sun.corba.ee.org.omg.CSIIOP.Confidentiality;
import com.sun.corba.ee.org.omg.CSIIOP.EstablishTrustInClient;
import com.sun.corba.ee.org.omg.CSIIOP.EstablishTrustInTarget;
import com.sun.corba.ee.org.omg.CSIIOP.Integrity;
import com.sun.corba.ee.org.omg.CSIIOP.SAS_ContextSec;
import com.sun.corba.ee.org.omg.CSIIOP.ServiceConfiguration;
import com.sun.corba.ee.org.omg.CSIIOP.TAG_CSI_SEC_MECH_LIST;
import com.sun.corba.ee.org.omg.CSIIOP.TAG_NULL_TAG;
import com.sun.corba.ee.org.omg.CSIIOP.TAG_TLS_SEC_TRANS;
import com.sun.corba.ee.org.omg.CSIIOP.TLS_SEC_TRANS;
import com.sun.corba.ee.org.omg.CSIIOP.TLS_SEC_TRANSHelper;
import com.sun.corba.ee.org.omg.CSIIOP.TransportAddress;
import com.sun.corba.ee.org.omg.GSSUP.InitialContextToken;
import com.sun.corba.ee.org.omg.GSSUP.InitialContextTokenHelper;
import com.sun.corba.ee.spi.legacy.connection.ORBSocketFactory;
import com.sun.corba.ee.spi.legacy.interceptor.ORBInitInfoExt;
import com.sun.corba.ee.spi.legacy.interceptor.RequestInfoExt;
import com.sun.corba.ee.spi.transport.Acceptor;
import com.sun.corba.ee.spi.transport.SocketInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableServer.POAHelper;

/**
 * Stand-in for the application server's IIOP side (an RMI-IIOP naming server with CSIv2
 * security), which is another program that cannot be had here. It starts an ORB on a loopback
 * port with the ORB's own TransientNameService and binds, under a context named after the
 * application, the RMI-IIOP object "Sample" (see IIOPSample).
 *
 * With -gssup user password its IORs carry a CSIv2 mechanism list (TAG_CSI_SEC_MECH_LIST) asking
 * for a GSSUP user name and password, and every request must carry a SAS EstablishContext with
 * them (else NO_PERMISSION). With -ssl port keystore password it also listens for SSL on that port,
 * advertises it as a TAG_TLS_SEC_TRANS transport, and accepts requests only over SSL.
 *
 * Usage: IIOPServer port application [-gssup user password] [-ssl sslport keystore storepassword]
 */
public class IIOPServer {
    public static final String SSL = "SSL";
    /** DER encoding of the GSSUP mechanism OID 2.23.130.1.1.1. */
    static final byte[] GSSUP_OID = { 0x06, 0x06, 0x67, (byte) 0x81, 0x02, 0x01, 0x01, 0x01 };
    private static final int SAS_ID = 15;
    private static final ThreadLocal s_caller = new ThreadLocal();
    /** Settings of the server being started, taken by the ORB-made initializer and socket factory. */
    private static String s_user, s_password;
    private static SSLContext s_ssl;

    private final ORB m_orb;

    public IIOPServer(int port, String application) throws Exception {
        this(port, application, null, null, -1, null, null);
    }

    public IIOPServer(int port, String application, String user, String password, int sslPort,
                      String keyStore, String storePassword) throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        props.setProperty("javax.rmi.CORBA.StubClass", "com.sun.corba.ee.impl.javax.rmi.CORBA.StubDelegateImpl");
        props.setProperty("javax.rmi.CORBA.UtilClass", "com.sun.corba.ee.impl.javax.rmi.CORBA.Util");
        props.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        props.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(port));
        props.setProperty("com.sun.corba.ee.legacy.connection.ORBSocketFactoryClass", LoopbackSocketFactory.class.getName());
        props.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + Security.class.getName(), "");
        if (keyStore != null)
            props.setProperty("com.sun.corba.ee.transport.ORBListenSocket", SSL + ":" + sslPort);
        synchronized (IIOPServer.class) {
            s_user = user;
            s_password = password;
            s_ssl = keyStore == null ? null : sslContext(keyStore, storePassword);
            m_orb = ORB.init(new String[0], props);
        }
        POAHelper.narrow(m_orb.resolve_initial_references("RootPOA")).the_POAManager().activate();

        NamingContext root = NamingContextHelper.narrow(new TransientNameService((com.sun.corba.ee.spi.orb.ORB) m_orb).initialNamingContext());
        NamingContext app = root.bind_new_context(new NameComponent[] { new NameComponent(application, "") });
        SampleImpl sample = new SampleImpl();
        javax.rmi.PortableRemoteObject.exportObject(sample);
        Tie tie = Util.getTie(sample);
        tie.orb(m_orb);
        app.rebind(new NameComponent[] { new NameComponent("Sample", "") }, tie.thisObject());
    }

    private static SSLContext sslContext(String keyStore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The port the ORB listens on for the given socket type (IIOP_CLEAR_TEXT or SSL). */
    public int getPort(String type) {
        return port(m_orb, type);
    }

    static int port(ORB orb, String type) {
        for (Iterator it = ((com.sun.corba.ee.spi.orb.ORB) orb).getCorbaTransportManager().getAcceptors().iterator(); it.hasNext();) {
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
        int gssup = Arrays.asList(args).indexOf("-gssup"), ssl = Arrays.asList(args).indexOf("-ssl");
        IIOPServer server = new IIOPServer(Integer.parseInt(args[0]), args[1], gssup < 0 ? null : args[gssup + 1],
                                           gssup < 0 ? null : args[gssup + 2], ssl < 0 ? -1 : Integer.parseInt(args[ssl + 1]),
                                           ssl < 0 ? null : args[ssl + 2], ssl < 0 ? null : args[ssl + 3]);
        System.out.println("IIOP stand-in listening on 127.0.0.1:" + server.getPort() + (ssl < 0 ? "" : ", SSL on " + server.getPort(SSL))
                           + ", application " + args[1] + (gssup < 0 ? "" : ", GSSUP user " + args[gssup + 1]));
        server.m_orb.run();
    }

    /** The sample remote object. */
    public static class SampleImpl implements IIOPSample {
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
            return (String) s_caller.get();
        }

        /**
         * No home is returned here, whereas by the EJB specification getEJBHome gives the object's
         * home interface.
         */
        public EJBHome getEJBHome() {
            return null;
        }

        public Object getPrimaryKey() {
            return "Sample";
        }

        /**
         * Nothing is removed and no exception is thrown here, whereas by the EJB specification
         * remove removes the EJB object.
         */
        public void remove() {
        }

        /**
         * No handle is returned here, whereas by the EJB specification getHandle gives a
         * serializable handle to the EJB object.
         */
        public Handle getHandle() {
            return null;
        }

        public boolean isIdentical(javax.ejb.EJBObject other) throws RemoteException {
            return other != null && "Sample".equals(other.getPrimaryKey());
        }
    }

    /** Listens on the loopback address only (SSL for the SSL type); plain sockets for outgoing connections. */
    public static class LoopbackSocketFactory implements ORBSocketFactory {
        private final SSLContext m_ssl = s_ssl;

        public ServerSocket createServerSocket(String type, int port) throws IOException {
            if (SSL.equals(type))
                return m_ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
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

    /** Registers the security interceptors of the server being started. */
    public static class Security extends LocalObject implements ORBInitializer {
        public void pre_init(ORBInitInfo info) {
        }

        public void post_init(ORBInitInfo info) {
            try {
                Codec codec = info.codec_factory().create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
                Guard guard = new Guard(((ORBInitInfoExt) info).getORB(), codec);
                info.add_ior_interceptor(guard);
                info.add_server_request_interceptor(guard);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Adds the CSIv2 mechanism list to IORs and checks incoming requests against it. */
    static class Guard extends LocalObject implements IORInterceptor, ServerRequestInterceptor {
        private final com.sun.corba.ee.spi.orb.ORB m_orb;
        private final Codec m_codec;
        private final String m_user = s_user, m_password = s_password;
        private final boolean m_ssl = s_ssl != null;

        Guard(com.sun.corba.ee.spi.orb.ORB orb, Codec codec) {
            m_orb = orb;
            m_codec = codec;
        }

        public String name() {
            return "StandinSecurity";
        }

        public void destroy() {
        }

        public void establish_components(IORInfo info) {
            if (m_user == null && !m_ssl)
                return;
            try {
                TaggedComponent transport = new TaggedComponent(TAG_NULL_TAG.value, new byte[0]);
                if (m_ssl) {
                    Any tls = m_orb.create_any();
                    TLS_SEC_TRANSHelper.insert(tls, new TLS_SEC_TRANS((short) (Integrity.value | Confidentiality.value | EstablishTrustInTarget.value),
                        (short) (Integrity.value | Confidentiality.value),
                        new TransportAddress[] { new TransportAddress("127.0.0.1", (short) port(m_orb, SSL)) }));
                    transport = new TaggedComponent(TAG_TLS_SEC_TRANS.value, m_codec.encode_value(tls));
                }
                short as = m_user == null ? 0 : (short) EstablishTrustInClient.value;
                CompoundSecMech mech = new CompoundSecMech(as, transport,
                    new AS_ContextSec(as, as, m_user == null ? new byte[0] : GSSUP_OID, "default".getBytes(StandardCharsets.UTF_8)),
                    new SAS_ContextSec((short) 0, (short) 0, new ServiceConfiguration[0], new byte[0][], 0));
                Any list = m_orb.create_any();
                CompoundSecMechListHelper.insert(list, new CompoundSecMechList(false, new CompoundSecMech[] { mech }));
                info.add_ior_component(new TaggedComponent(TAG_CSI_SEC_MECH_LIST.value, m_codec.encode_value(list)));
            } catch (org.omg.CORBA.UserException e) {
                throw new RuntimeException(e);
            }
        }

        public void receive_request_service_contexts(ServerRequestInfo ri) {
            s_caller.set(null);
            if (((RequestInfoExt) ri).connection() == null)
                return; // the server's own colocated calls
            if (m_ssl && !(((RequestInfoExt) ri).connection().getSocket() instanceof SSLSocket))
                throw new NO_PERMISSION("SSL required", 0, CompletionStatus.COMPLETED_NO);
            if (m_user == null)
                return;
            EstablishContext ec;
            InitialContextToken token;
            try {
                ServiceContext sc = ri.get_request_service_context(SAS_ID);
                ec = SASContextBodyHelper.extract(m_codec.decode_value(sc.context_data, SASContextBodyHelper.type())).establish_msg();
                byte[] gss = ec.client_authentication_token;
                int at = gss[1] == (byte) 0x81 ? 3 : gss[1] == (byte) 0x82 ? 4 : 2;
                at += 2 + gss[at + 1];
                token = InitialContextTokenHelper.extract(m_codec.decode_value(Arrays.copyOfRange(gss, at, gss.length), InitialContextTokenHelper.type()));
            } catch (Exception e) {
                throw new NO_PERMISSION("no GSSUP security context: " + e, 0, CompletionStatus.COMPLETED_NO);
            }
            String user = new String(token.username, StandardCharsets.UTF_8);
            SASContextBody reply = new SASContextBody();
            if (!user.equals(m_user) || !m_password.equals(new String(token.password, StandardCharsets.UTF_8))) {
                reply.error_msg(new ContextError(ec.client_context_id, 1, 1, new byte[0]));
                reply(ri, reply);
                throw new NO_PERMISSION("wrong user name or password", 0, CompletionStatus.COMPLETED_NO);
            }
            reply.complete_msg(new CompleteEstablishContext(ec.client_context_id, false, new byte[0]));
            reply(ri, reply);
            s_caller.set(user);
        }

        private void reply(ServerRequestInfo ri, SASContextBody body) {
            Any any = m_orb.create_any();
            SASContextBodyHelper.insert(any, body);
            try {
                ri.add_reply_service_context(new ServiceContext(SAS_ID, m_codec.encode_value(any)), true);
            } catch (org.omg.CORBA.UserException e) {
                throw new RuntimeException(e);
            }
        }

        public void receive_request(ServerRequestInfo ri) {
        }

        public void send_reply(ServerRequestInfo ri) {
        }

        public void send_exception(ServerRequestInfo ri) {
        }

        public void send_other(ServerRequestInfo ri) {
        }
    }
}
