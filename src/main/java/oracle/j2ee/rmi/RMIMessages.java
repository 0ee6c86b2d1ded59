/*
 * Logs RMI server events through a logger bound to RMIMessageBundle, passing bundle keys as
 * message text so that the logger localises them. The info methods check the level before building
 * their argument arrays, which avoids that allocation when INFO is off.
 */
package oracle.j2ee.rmi;

import com.dorbevel.server.rmi.Credentials;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;
import oracle.j2ee.util.LoggingUtils;

public class RMIMessages
{
  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.rmi", RMIMessageBundle.class.getName());

  public static void warningReleaseErrorDuringShutdown(Throwable reason)
  {
    // With the single-parameter log overload, reason becomes placeholder {0} rather than an
    // attached exception, so its string form appears in the message but no stack trace does.
    m_logger.log(Level.WARNING, RMIMessageBundle.KEY_RELEASE_ERR_DURING_SHUTDOWN, reason);
  }

  static Logger getLogger()
  {
    return m_logger;
  }

  private static boolean isLoggable(Level level)
  {
    return m_logger.isLoggable(level);
  }

  public static void severeUnableToCreateSocket(String hostname, int port, Exception e)
  {
    // The port is boxed to fill placeholder {1}; the exception's message, which may be null, fills
    // {2}.
    Object[] args = { hostname, new Integer(port), e.getMessage() };

    m_logger.log(Level.SEVERE, RMIMessageBundle.KEY_RELEASE_ERR_CREATING_SOCKET, args);
    LoggingUtils.logSevereStackTrace(m_logger, e);

    // The same text is also formatted straight from the bundle and printed to stderr, so it
    // appears even when the logger filters SEVERE out.
    System.err.println(MessageFormat.format(RMIMessageBundle.getBundle(RMIMessageBundle.class.getName()).getString(RMIMessageBundle.KEY_RELEASE_ERR_CREATING_SOCKET), args));
  }

  public static void infoLoginFailedWithBadPassword(String contextName, Credentials credentials)
  {
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, RMIMessageBundle.KEY_BAD_PASSWORD, new Object[] { contextName, credentials.getUsername() });
  }

  public static void infoLoginFailedWithUnknownUser(String contextName, Credentials credentials)
  {
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, RMIMessageBundle.KEY_UNKNOWN_USERNAME, new Object[] { contextName, credentials.getUsername() });
  }

  public static void infoLoginNotPermitted(String contextName, Credentials credentials)
  {
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, RMIMessageBundle.KEY_MAY_NOT_LOGIN, new Object[] { contextName, credentials.getUsername() });
  }

  public static void infoRemoteBindFailed(String name, Object value, Throwable reason)
  {
    // reason fills placeholder {2} as a string, so no stack trace is recorded.
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, RMIMessageBundle.KEY_REMOTE_BIND_FAILED, new Object[] { name, value, reason });
  }
}
