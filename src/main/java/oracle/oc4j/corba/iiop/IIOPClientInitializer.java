/*
 * Registers the client-side request interceptors while the ORB starts. post_init first builds a
 * CDR encapsulation codec, then registers a connection interceptor and a security request
 * interceptor. The security interceptor is either the class named by the system property
 * interop.secinterceptor.client, built by reflection with the name "SecClientRequestInterceptor"
 * and the codec, or the default SecClientRequestInterceptor. Registration ends by storing a new
 * ClientSecurityServiceImpl as the static client security service in ClientCsiv2Manager. Errors
 * from obtaining the codec or from registering stop initialization as a RuntimeException that
 * carries only the message.
 */
package oracle.oc4j.corba.iiop;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.oc4j.corba.iiop.security.ClientCsiv2Manager;
import oracle.oc4j.corba.iiop.security.ClientSecurityService;
import oracle.oc4j.corba.iiop.security.ClientSecurityServiceImpl;
import oracle.oc4j.corba.iiop.security.SecClientRequestInterceptor;

import org.omg.CORBA.LocalObject;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * ORB initializer to register interceptors for the IIOP profile
 */
public class IIOPClientInitializer extends LocalObject 
    implements ORBInitializer {

    private Logger m_logger =
        (Logger.getLogger("oc4j.orb.logger"));
    

    public IIOPClientInitializer() {}

    public void pre_init(ORBInitInfo info) {
    }

    public void post_init(ORBInitInfo info) {

	Codec codec = null;
 	// The codec is built before anything is registered, so an unknown encoding aborts post_init
 	// with no interceptor added.
 	codec = getCodec(info);

        // register CSIV2 client interceptors
	try {
	    registerCSIv2Interceptors(info, codec);
	} catch (Exception e) {
	    if ( m_logger.isLoggable(Level.FINE)) {
		m_logger.log(Level.FINE, 
			     "Exception registering JTS interceptors", e);
	    }
	    // Only the message text is kept here; the cause and its stack trace appear only in the
	    // FINE log.
	    throw new RuntimeException(e.getMessage());
	}

    }

    /**
     * Registers the Security client interceptors.
     *
     * @param info the ORBInitInfo object passed to post_init
     * @param codec the codec to for talking between parts of the 
     *     interceptors
     * @exception DuplicateName when the interceptor has already 
     *     been registered
     */
    private void registerCSIv2Interceptors(ORBInitInfo info, Codec codec)
	throws DuplicateName {

	
  	ClientRequestInterceptor creq = null;

        /* Client Transport interceptor */
        ClientConnectionInterceptor cci = 
            new ClientConnectionInterceptor("ClientConnInterceptor", 1);

	// The connection interceptor is added whether or not the security interceptor below can be
	// built.
	info.add_client_request_interceptor(cci);

        String clientSecInterceptor = 
            System.getProperty("interop.secinterceptor.client");

        // With the property unset, the default interceptor is used and no reflection takes place.
        if( clientSecInterceptor == null ) {
            creq = new SecClientRequestInterceptor("SecClientRequestInterceptor", codec);
        } else { 
            // Use whatever interceptor is set as SecClientInterceptor
            try {
                creq = 
                    (ClientRequestInterceptor)createInterceptorFromProperty(
                        "SecClientRequestInterceptor",
                        clientSecInterceptor, codec);
            }catch(Exception e) {
                // Any failure falls back to the default interceptor, so a bad property value never
                // stops ORB startup. This covers a missing class, a missing constructor, a
                // constructor that throws, or a class that is not a ClientRequestInterceptor.
                if ( m_logger.isLoggable(Level.FINE)) {
                    m_logger.log(Level.FINE, 
                        "Exception registering security client request interceptor", e);
                    m_logger.log(Level.FINE, 
                        "Going to register default security client request interceptor");
                }
                
                creq = 
                    new SecClientRequestInterceptor("SecClientRequestInterceptor", codec);
            }
        }

 	 //register interceptors
	info.add_client_request_interceptor(creq);

        ClientSecurityService ss = new ClientSecurityServiceImpl();
        // The service is held in a single static field, so each run of post_init replaces the one
        // stored before.
        ClientCsiv2Manager.setClientSecurityService(ss);
    }

    private Object createInterceptorFromProperty(String name,
                                                 String clientSecInterceptor, Codec codec)
        throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
            

        Class cInterceptorClass = 
            Class.forName(clientSecInterceptor);

        Class[] paramTypes = new Class[2];
        paramTypes[0] = String.class;
        paramTypes[1] = Codec.class;

        Object[] params = new Object[2];
        params[0] = name;
        params[1] = codec;


        // getConstructor finds only a public constructor taking (String, Codec), in that order;
        // otherwise NoSuchMethodException is thrown.
        Constructor constructor = cInterceptorClass.getConstructor(paramTypes);

        return constructor.newInstance(params);
    }

    /**
     * Gets CDR encoding codec
     */
    private Codec getCodec(ORBInitInfo info) {
	CodecFactory cf = info.codec_factory();
	
	// Major 1, minor 2 selects version 1.2 of the CDR encapsulation encoding.
	byte major_version = 1;
	byte minor_version = 2;
		
	Encoding encoding = new Encoding(ENCODING_CDR_ENCAPS.value, 
					 major_version,
					 minor_version);
	try {
	    return cf.create_codec(encoding);
	} catch (UnknownEncoding unknownEncoding) {
	    if ( m_logger.isLoggable(Level.FINE)) {
		m_logger.log(Level.FINE, 
			     "Exception otaining codec", unknownEncoding);
	    }
	    throw new RuntimeException(unknownEncoding.getMessage());
	}

    }
}
