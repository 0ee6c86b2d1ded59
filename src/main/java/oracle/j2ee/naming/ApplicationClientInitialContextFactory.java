/*
 * Builds the naming context that an application client uses to reach the server. It first returns
 * any context registered through setContext for the calling thread's group or for one of that
 * group's ancestors. Otherwise it reads the client descriptor, either from the environment or from
 * the classpath, optionally layered with the proprietary descriptor. It then copies naming and
 * security settings between the environment and the system properties, and connects over IIOP for
 * corbaname provider URLs or over RMI otherwise. The server context is wrapped together with a
 * sub-context built from the descriptor, and descriptor bytes are cached per URL in a static map
 * shared by all instances.
 */
package oracle.j2ee.naming;

import com.dorbevel.io.IOUtils;
import com.dorbevel.server.ApplicationClientContext;
import com.dorbevel.server.auth.OC4JLoginModule;
import com.dorbevel.server.deployment.ApplicationClientArchive;
import com.dorbevel.server.rmi.RMIContext;
import com.oracle.naming.J2EEContext;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import oracle.j2ee.iiop.IIOPInitialContextFactory;
import oracle.j2ee.rmi.RMIInitialContextFactory;
import oracle.oc4j.deployment.ApplicationClientResourceFinder;

import org.xml.sax.SAXException;

public class ApplicationClientInitialContextFactory
  implements InitialContextFactory
{
  private static final String STANDARD_DESCRIPTOR_PATH = "META-INF/application-client.xml";
  private static final String PROPRIETARY_DESCRIPTOR_PATH = "META-INF/orion-application-client.xml";
  /**
   * Appended in parentheses to the not-found message thrown by getRequiredClasspathResource.
   */
  private static final String STANDARD_DESCRIPTOR_MISSING_ERROR = "see J2EE spec, application-client chapter for requirements and format of the file";
  /**
   * Maps each ThreadGroup to its Context. It stays null until the first setContext call, and while
   * it is null getInitialContext skips the group search.
   */
  private static Map m_contextGroups;
  /**
   * Holds the raw descriptor bytes keyed by resource URL. Entries are never removed, so each URL
   * is read at most once per class loader unless two threads miss at the same moment.
   */
  private static Map m_descriptorCache = Collections.synchronizedMap(new HashMap());

  /**
   * A second call with the same group replaces the earlier context. Threads in that group or in
   * any descendant group then get this context without any descriptor parsing or connection.
   */
  public static synchronized void setContext(ThreadGroup group, Context context)
  {
    if (m_contextGroups == null)
    {
      m_contextGroups = Collections.synchronizedMap(new HashMap());
    }

    m_contextGroups.put(group, context);
  }

  public Context getInitialContext(Hashtable environment)
    throws NamingException
  {
    Context context = null;
    // A null environment becomes an empty table, so the later get and put calls on it cannot fail.
    if (environment == null)
    {
      environment = new Hashtable();
    }

    if (m_contextGroups != null)
    {
      ThreadGroup group = Thread.currentThread().getThreadGroup();
      Context groupContext;
      // Walks up through the parent groups, and the nearest registered group wins. For example, a
      // thread in group C under B under A gets B's context when both A and B are registered.
      while (group != null) {
        if ((groupContext = (Context)m_contextGroups.get(group)) != null)
        {
          return groupContext;
        }

        group = group.getParent();
      }
    }

    ApplicationClientArchive descriptor = getArchive(environment);
    // Must run before hasIIOPProviderURL, because a provider URL set only as a system property is
    // copied into the environment here; without that step the check would throw.
    setSecurityProperties(environment);

    if (hasIIOPProviderURL(environment)) {
      context = getIiopContext(environment);
    }
    else
    {
      context = getRmiContext(descriptor, environment);
    }

    return getApplicationContext(context, descriptor);
  }

  private Context getApplicationContext(Context context, ApplicationClientArchive descriptor)
    throws NamingException
  {
    try
    {
      // Any InstantiationException raised while building the descriptor sub-context is rethrown as
      // a NamingException that keeps the original as its root cause.
      Context subContext = J2EEContext.create(descriptor, new ApplicationClientResourceFinder(context), context, descriptor.getMailSessions());

      return new ApplicationClientContext(context, subContext);
    } catch (InstantiationException e) {
      NamingException ex = new NamingException("Error reading application-client descriptor: " + e.getMessage());

      ex.setRootCause(e);
      throw ex;
    }
  }

  private Context getRmiContext(ApplicationClientArchive descriptor, Hashtable environment)
    throws NamingException
  {
    RMIContext rmiContext = null;
    String callbackHandlerName = descriptor.getCallbackHandler();

    // When the descriptor names a callback handler, login goes through the login module so that
    // the handler supplies the credentials. Otherwise the plain RMI factory uses whatever the
    // environment holds.
    if (callbackHandlerName != null) {
      rmiContext = getContext(Thread.currentThread().getContextClassLoader(), environment, callbackHandlerName);
    }
    else {
      rmiContext = (RMIContext)new RMIInitialContextFactory().getInitialContext(environment);
    }

    return rmiContext;
  }

  private Context getIiopContext(Hashtable env)
    throws NamingException
  {
    return new IIOPInitialContextFactory().getInitialContext(env);
  }

  private ApplicationClientArchive getArchive(Hashtable environment)
    throws NamingException
  {
    ApplicationClientArchive descriptor = new ApplicationClientArchive("the client");

    byte[] descriptorData = getRequiredClasspathResource(STANDARD_DESCRIPTOR_PATH, STANDARD_DESCRIPTOR_MISSING_ERROR, environment);

    byte[] deploymentData = null;
    // Descriptor text supplied in the environment also suppresses the proprietary descriptor, so
    // only the supplied text is parsed.
    if (environment.get("application-client.xml") == null)
    {
      deploymentData = getClasspathResource(PROPRIETARY_DESCRIPTOR_PATH);
    }

    try
    {
      // Both descriptors are parsed into the same archive, the standard one first with flag false
      // and the proprietary one second with flag true.
      descriptor.init(descriptorData, 0, descriptorData.length, false);
      if (deploymentData != null)
        descriptor.init(deploymentData, 0, deploymentData.length, true);
    }
    catch (InstantiationException e) {
      throw new NamingException(e.getMessage());
    } catch (IOException e) {
      throw new NamingException("IO error: " + e.getMessage());
    } catch (SAXException e) {
      throw new NamingException("Parsing error: " + e.getMessage());
    }

    return descriptor;
  }

  private void setSecurityProperties(Hashtable environment)
  {
    // A system property fills a key only when the environment lacks it, so values passed by the
    // caller take precedence.
    if ((environment.get("java.naming.security.principal") == null) && (System.getProperty("java.naming.security.principal") != null))
    {
      environment.put("java.naming.security.principal", System.getProperty("java.naming.security.principal"));
    }

    if ((environment.get("java.naming.security.credentials") == null) && (System.getProperty("java.naming.security.credentials") != null))
    {
      environment.put("java.naming.security.credentials", System.getProperty("java.naming.security.credentials"));
    }

    if ((environment.get("java.naming.provider.url") == null) && (System.getProperty("java.naming.provider.url") != null))
    {
      environment.put("java.naming.provider.url", System.getProperty("java.naming.provider.url"));
    }

    // The reverse copy sets a system property only when it is unset. When both sides already hold
    // a value, each keeps its own.
    defaultSystemProperty("java.naming.security.principal", environment);
    defaultSystemProperty("java.naming.security.credentials", environment);
    defaultSystemProperty("java.naming.provider.url", environment);

    // Any jmx-prefixed key present in the environment always overwrites the system property, while
    // absent keys leave it as it is.
    overrideSystemProperty("jmx.java.naming.security.principal", environment);
    overrideSystemProperty("jmx.java.naming.security.credentials", environment);
    overrideSystemProperty("jmx.java.naming.provider.url", environment);
  }

  protected byte[] getClasspathResource(String resourceName)
    throws NamingException
  {
    try
    {
      // The thread's context class loader is tried first and this class's own loader second. A
      // null result from both means the resource is missing and null is returned.
      URL deploymentURL = Thread.currentThread().getContextClassLoader().getResource(resourceName);

      if (deploymentURL == null) {
        deploymentURL = getClass().getClassLoader().getResource(resourceName);
      }

      if (deploymentURL == null) {
        return null;
      }

      Object descriptorData = m_descriptorCache.get(deploymentURL);

      if (descriptorData == null)
      {
        descriptorData = IOUtils.getContent(deploymentURL);
        m_descriptorCache.put(deploymentURL, descriptorData);
      }

      return (byte[])descriptorData;
    }
    catch (Throwable t) {
      NamingException ex = new NamingException("Error reading " + resourceName + ": " + t.getMessage());

      ex.setRootCause(t);
      throw ex;
    }
  }

  private byte[] getRequiredClasspathResource(String resourceName, String errorMessage, Hashtable environment)
    throws NamingException
  {
    // Descriptor text in the environment wins over the classpath. It is encoded with the platform
    // default charset.
    if (environment.get("application-client.xml") != null) {
      return ((String)environment.get("application-client.xml")).getBytes();
    }

    byte[] descriptorData = getClasspathResource(resourceName);

    if (descriptorData == null) {
      throw new NamingException(resourceName + " not found (" + errorMessage + ")");
    }

    return descriptorData;
  }

  public RMIContext getContext(ClassLoader loader, Hashtable environment, String callbackHandlerName)
    throws NamingException
  {
    try
    {
      // Each call uses a fresh module with a new Subject and an empty shared-state map, with the
      // environment passed as its options. login must succeed before getRMIContext is called.
      OC4JLoginModule module = new OC4JLoginModule();

      module.initialize(
        new Subject(), 
        getCallbackHandler(callbackHandlerName, loader), 
        new HashMap(), 
        environment);

      module.login();

      return module.getRMIContext();
    }
    catch (LoginException e)
    {
      throw new NamingException(e.getMessage());
    }
  }

  private CallbackHandler getCallbackHandler(String callbackHandlerName, ClassLoader loader)
    throws NamingException
  {
    if (callbackHandlerName == null) {
      return null;
    }
    try
    {
      // Loads and initialises the class through the given loader. newInstance then needs an
      // accessible no-argument constructor.
      Class aClass = Class.forName(callbackHandlerName, true, loader);
      return (CallbackHandler)aClass.newInstance();
    }
    catch (ClassNotFoundException e) {
      throw new NamingException("Callback handler class '" + callbackHandlerName + "' not found: " + e.getMessage());
    }
    catch (ClassCastException e)
    {
      throw new NamingException("Defined callback-handler class '" + callbackHandlerName + "' is not an instance of " + "a javax.security.auth.callback.CallbackHandler");
    } catch (InstantiationException e) {
      throw new NamingException("Error instantiating callback-handler '" + callbackHandlerName + "' instance: " + e.getMessage());
    } catch (IllegalAccessException e) {
      throw new NamingException("Error instantiating callback-handler '" + callbackHandlerName + "' instance: " + e.getMessage());
    }
  }

  private boolean hasIIOPProviderURL(Hashtable env)
    throws NamingException
  {
    String urlString = env == null ? null : (String)env.get("java.naming.provider.url");

    if (urlString == null)
    {
      // Without a provider URL there is no transport to choose, so the lookup fails here.
      throw new NamingException("Environment is missing a java.naming.provider.url attribute - nowhere to connect");
    }

    // For example, "corbaname:iiop:host:1050" and "opmn:corbaname:x" select IIOP, while any other
    // prefix selects RMI.
    return (urlString.startsWith("corbaname:")) || (urlString.startsWith("opmn:corbaname:"));
  }

  private void defaultSystemProperty(String propertyName, Map defaults)
  {
    if ((System.getProperty(propertyName) == null) && (defaults.get(propertyName) != null))
    {
      System.setProperty(propertyName, defaults.get(propertyName).toString());
    }
  }

  private void overrideSystemProperty(String propertyName, Map defaults) {
    if (defaults.get(propertyName) != null)
      System.setProperty(propertyName, defaults.get(propertyName).toString());
  }

  public static void main(String[] args)
  {
    // Only constructs an instance and discards it; no context is created.
    new ApplicationClientInitialContextFactory();
  }
}
