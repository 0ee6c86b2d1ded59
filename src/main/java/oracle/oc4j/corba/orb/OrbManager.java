/*
 * Provides a process-wide holder for a client ORB, plus static entry points that reach into the
 * ORB implementation's internals: request sockets, tagged components, CSIv2 mechanism lists, TLS
 * transport components, end-point info and SSL factories. Each public static method forwards to a
 * protected instance hook on the single installed manager, so a subclass installed with setManager
 * changes behavior without callers changing. Only getClientOrb and getClientProperties create the
 * default manager on demand; the other static methods assume one is already installed. The ORB is
 * built lazily from the properties that getClientProperties writes into the system properties.
 */
package oracle.oc4j.corba.orb;

import com.sun.corba.ee.impl.encoding.CDRInputObject;
import com.sun.corba.ee.impl.encoding.EncapsInputStream;
import com.sun.corba.ee.impl.ior.iiop.IIOPProfileTemplateImpl;
import com.sun.corba.ee.impl.legacy.connection.EndPointInfoImpl;
import com.sun.corba.ee.impl.orb.ORBImpl;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMech;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMechList;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMechListHelper;
import com.sun.corba.ee.org.omg.CSIIOP.TLS_SEC_TRANS;
import com.sun.corba.ee.org.omg.CSIIOP.TAG_CSI_SEC_MECH_LIST;
import com.sun.corba.ee.org.omg.CSIIOP.TLS_SEC_TRANSHelper;
import com.sun.corba.ee.spi.ior.IOR;
import com.sun.corba.ee.spi.ior.iiop.IIOPProfile;
import com.sun.corba.ee.spi.legacy.connection.Connection;
import com.sun.corba.ee.spi.legacy.interceptor.RequestInfoExt;

import java.net.Socket;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import oracle.oc4j.corba.iiop.ClientIIOPSSLSocketFactory;
import oracle.oc4j.corba.iiop.IIOPClientInitializer;
import oracle.oc4j.corba.iiop.security.ClientSecurityMechanismSelector;

import org.omg.CORBA.ORB;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ClientRequestInfo;

/*
 * Exposes selective public access to artifacts of the underlying ORB implementation.
 * Subclasses installed through setManager may override the protected hooks.
 */


public class OrbManager {
    /**
     * The single manager that every static method delegates to; setManager replaces it wholesale.
     */
    private static OrbManager s_Manager = null;
    private static final String ORB_MANAGER = "com.oracle.CORBA.OrbManager";
    private static Logger m_logger = Logger.getLogger("oc4j.orb.logger");

    /**
     * Client ORB cached by getORBReference after its first initialization.
     */
    private ORB m_orb;
    
    public static ORB getClientOrb() {
        // Lazily installs the default manager, so the first call needs no setup.
        if (s_Manager == null) {
            createManager();
        }
        return s_Manager.getORBReference();
    }

    private static void createManager() {
        // The named class is only loaded as a check. Whether it loads or throws, a plain
        // OrbManager is installed when none is set, and a load failure is logged at INFO.
        String orbManagerImpl = System.getProperty(ORB_MANAGER);
        if (orbManagerImpl != null) {
            try {
                // this just checks to see if the class can be loaded
                Class.forName(orbManagerImpl);
                if (s_Manager == null) {
                    // now lets just use the default
                    s_Manager = new OrbManager();
                }

            } catch (Exception e) {
                m_logger.log(Level.INFO, "Exception creating orb manager: ",e);
                m_logger.info("Could not initialize configured OrbManager.   Defaulting to " + OrbManager.class.getName());
                if (s_Manager == null) {
                    s_Manager = new OrbManager();
                }
            }
        } else {
            s_Manager = new OrbManager();
        }

    }

    public static void setManager(OrbManager manager) {
        s_Manager = manager;
    }

    protected ORB getORBReference() {
        if (m_orb == null) {
            // Built once with no arguments and the client properties; later calls return the same
            // ORB even if the properties change afterwards.
            m_orb = ORB.init(new String[0], getClientProperties());
        }
        return m_orb;
    }

    /**
     * get all the properties needed by the ORB.   They are set on the system properties,
     * which are returned.
     * 
     * @return Properties
     */
    public static Properties getClientProperties() {
        // System.getProperties returns the live JVM property set, so every setting below becomes
        // visible process-wide and also feeds ORB.init.
        Properties props = System.getProperties();
        if (s_Manager == null) {
            createManager();
        }
        // first set the socket factory property
        s_Manager.setSocketFactoryProperty(props);
        s_Manager.setORBClassProperty(props);
        s_Manager.setORBSingletonClassProperty(props);
        // mandatory init and stubdelegate are added here...
        setORBProperty("org.omg.PortableInterceptor.ORBInitializerClass." + IIOPClientInitializer.class.getName(),
                       IIOPClientInitializer.class.getName(), props);
        setORBProperty("javax.rmi.CORBA.StubClass", "com.sun.corba.ee.impl.javax.rmi.CORBA.StubDelegateImpl", props);
        setORBProperty("javax.rmi.CORBA.UtilClass", "com.sun.corba.ee.impl.javax.rmi.CORBA.Util", props);
        
        return props;
    }

    private static void setORBInitializerClassProperty(Properties props) {
        props.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + IIOPClientInitializer.class.getName(),
                          IIOPClientInitializer.class.getName());

    }

    /**
     * Sets the value only when the key is absent, leaving caller-supplied settings untouched.
     */
    private static void setORBProperty(String key, String value, Properties props) {
        if (!props.containsKey(key))
            props.setProperty(key, value);
    }



    protected void setORBClassProperty(Properties props) {
        props.setProperty("org.omg.CORBA.ORBClass", ORBImpl.class.getName());
    }

    /**
     * subclasses will override this method to add code that initializes the ORB in a particular way.
     */
    protected void setORBSingletonClassProperty(Properties props) {

    }

    /**
     * sets the com.sun.corba.ee.legacy.connection.ORBSocketFactoryClass to the OC4J
     * client SSL socket factory class.
     * 
     * @param props
     */
    protected void setSocketFactoryProperty(Properties props) {
        props.setProperty("com.sun.corba.ee.legacy.connection.ORBSocketFactoryClass",
                          ClientIIOPSSLSocketFactory.class.getName());
    }

    /**
     * Returns the socket of the connection used by a client request.
     *
     * @param cri a client request
     *
     * @return a Socket, or null if the request has no connection
     */
    public static Socket getRequestSocket(ClientRequestInfo cri) {
        // Requires s_Manager to be installed already, because this path does not call
        // createManager; the same holds for every delegating static method below.
        return s_Manager.getSocket(cri);
    }

    protected Socket getSocket(ClientRequestInfo cri) {
        // The cast throws ClassCastException unless the request info comes from the
        // implementation's own interceptor machinery.
        Connection c = ((RequestInfoExt)cri).connection();
        if (c != null) {
            return c.getSocket();
        }
        return null;
    }



    public static TaggedComponent getTaggedComponent(Object o) {
        return s_Manager.getComponent(o);
    }

    protected TaggedComponent getComponent(Object o) {
        // The argument must be the implementation's TaggedComponent; it is converted to the
        // standard IOP form using the client ORB.
        com.sun.corba.ee.spi.ior.TaggedComponent tcomp = (com.sun.corba.ee.spi.ior.TaggedComponent)o;
        return tcomp.getIOPComponent(getORBReference());
    }

    public static Iterator getCsiSecMechList(Object ior) {
        return s_Manager.getMechList(ior);
    }

    protected Iterator getMechList(Object ior) {
        // Only the IOR's primary IIOP profile is examined, and the iterator yields just the
        // components whose id equals TAG_CSI_SEC_MECH_LIST.
        IIOPProfile prof = ((IOR)ior).getProfile();
        IIOPProfileTemplateImpl ptemp = (IIOPProfileTemplateImpl)prof.getTaggedProfileTemplate();
        return ptemp.iteratorById(TAG_CSI_SEC_MECH_LIST.value);

    }

    public static CompoundSecMech[] getCompoundSecMechList(byte[] b) {
        return s_Manager.getCompoundSecList(b);
    }

    protected CompoundSecMech[] getCompoundSecList(byte[] b) {
        // Wraps the bytes as a CDR encapsulation spanning the whole array. consumeEndian must read
        // the leading byte-order flag before the structure is decoded, or every later field would
        // be read with the wrong alignment and order.
        CDRInputObject in = new EncapsInputStream(getORBReference(), b, b.length);
        in.consumeEndian();
        CompoundSecMechList l = CompoundSecMechListHelper.read(in);
        return l.mechanism_list;
    }

    public static TLS_SEC_TRANS getTlsSecTransComponent(byte[] b) {
        return s_Manager.getTlsSecTrans(b);
    }

    protected TLS_SEC_TRANS getTlsSecTrans(byte[] b) {
        CDRInputObject in = new EncapsInputStream(getORBReference(), b, b.length);
        in.consumeEndian();
        // Decodes the encapsulation as a single TLS_SEC_TRANS structure, following the same
        // byte-order step as getCompoundSecList.
        return TLS_SEC_TRANSHelper.read(in);
    }

    public static void setSSLFactories(KeyManagerFactory k, TrustManagerFactory t) {
        s_Manager.setFactories(k, t);
    }

    protected void setFactories(KeyManagerFactory k, TrustManagerFactory t) {
        // The factories are stored on the socket factory class, not on this manager, so they apply
        // to the SSL sockets that class creates afterwards.
        ClientIIOPSSLSocketFactory.setFactories(k, t);
    }

    /*
     * creates an EndPointInfo (and/or its subtypes)
     *
     */

    public static Object createEndPointInfo(String type, int port, String hostname) {
        // Declared to return Object, so callers need not depend on the implementation's
        // EndPointInfo type.
        return s_Manager.createEndPointInfoImpl(type, port, hostname);
    }

    protected Object createEndPointInfoImpl(String type, int port, String hostname) {
        return new EndPointInfoImpl(type, port, hostname);
    }

    public static ClientSecurityMechanismSelector getSecurityMechanismSelector() {
        return s_Manager.getSecMechSelector();
    }
    
    protected ClientSecurityMechanismSelector getSecMechSelector() {
        // A new selector is created on each call; nothing is cached.
        return new ClientSecurityMechanismSelector();
    }

}
