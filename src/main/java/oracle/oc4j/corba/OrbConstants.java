/*
 * Names the system properties that pick the ORB and RMI-IIOP implementation classes under their
 * standard CORBA and javax.rmi keys, plus server-specific keys for the client and server security
 * interop interceptors and the ORB logger.
 */
package oracle.oc4j.corba;

public abstract interface OrbConstants
{
  public static final String ORB_CLASS_PROPERTY = "org.omg.CORBA.ORBClass";
  public static final String ORB_SINGLETON_CLASS_PROPERTY = "org.omg.CORBA.ORBSingletonClass";
  public static final String PORTABLE_REMOTE_OBJECT_CLASS_PROPERTY = "javax.rmi.CORBA.PortableRemoteObjectClass";
  public static final String STUB_CLASS_PROPERTY = "javax.rmi.CORBA.StubClass";
  public static final String UTIL_CLASS_PROPERTY = "javax.rmi.CORBA.UtilClass";
  public static final String SEC_INTEROP_CLIENTINT_PROP = "interop.secinterceptor.client";
  public static final String SEC_INTEROP_SERVERINT_PROP = "interop.secinterceptor.server";
  public static final String ORB_LOGGER = "oc4j.orb.logger";
}
