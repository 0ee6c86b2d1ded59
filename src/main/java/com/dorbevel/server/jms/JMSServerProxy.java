package com.dorbevel.server.jms;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

// the provider's one entry per JVM: its configuration properties,
// its privileged operations and its statistics nodes.
@SuppressWarnings("removal")
public class JMSServerProxy
{
  public static JMSServerProxy getProxy() {
    return s_proxy;
  }

  public PropertiesController getPropertiesController() {
    return m_props;
  }

  // run op privileged; its own exception comes out unwrapped
  public Object doSecureOp(final SecureOperation op)
    throws Exception
  {
    try {
      return AccessController.doPrivileged(new PrivilegedExceptionAction() {
          public Object run() throws Exception {
            return op.execute();
          }
        });
    }
    catch (PrivilegedActionException ex) {
      // Unwraps the checked exception so callers see the operation's own. Unchecked exceptions are
      // not wrapped by doPrivileged and pass straight through.
      throw ex.getException();
    }
  }

  public Object doSecureOpNoException(final SecureOperation op) {
    return AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          return op.executeNoException();
        }
      });
  }

  // a stats node named by its path
  public DummyStats createStats(String parentPath, String name, String type) {
    // For example, parent "jms" and name "queue1" give the path "jms/queue1".
    return new DummyStats(parentPath + "/" + name);
  }

  public boolean getDebug() {
    // True only when the system property jms.debug equals "true", ignoring case.
    return Boolean.getBoolean("jms.debug");
  }

  // the configuration: a system property of the name, of the type
  // of its default; else the default.
  public static final class PropertiesController
  {
    public Object getConfigProperty(String name) {
      Object def = s_defaults.get(name);
      String val = System.getProperty(name);
      // The system property is converted through the String constructor of the default's class,
      // e.g. -Doc4j.jms.reconnectAttempts=3 gives Integer 3. A name without a default returns null
      // even when set. An unparsable value throws RuntimeException.
      return (val == null || def == null) ? def : JMSUtils.make(def.getClass(), val);
    }
  }

  private final PropertiesController m_props = new PropertiesController();
  private static final JMSServerProxy s_proxy = new JMSServerProxy();
  private static final Map s_defaults = new HashMap();
  static {
    s_defaults.put("oc4j.jms.socketBufsize", new Integer(65536));
    s_defaults.put("oc4j.jms.reconnectAttempts", new Integer(5));
    s_defaults.put("oc4j.jms.reconnectWait", new Long(1000));
    s_defaults.put("oc4j.jms.debugWait", Boolean.FALSE);
  }
}
