package oracle.j2ee.rmi;

import com.dorbevel.server.rmi.Credentials;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;
import oracle.j2ee.util.LoggingUtils;

/**
 * Log helpers for the oracle.j2ee.rmi logger, whose messages are resolved through
 * RMIMessageBundle.
 */
public class RMIMessages
{
  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.rmi", RMIMessageBundle.class.getName());

  public static void warningReleaseErrorDuringShutdown(Throwable reason)
  {
    m_logger.log(Level.WARNING, "J2EE RMI0001", reason);
  }

  static Logger getLogger()
  {
    return m_logger;
  }

  private static boolean isLoggable(Level level)
  {
    return m_logger.isLoggable(level);
  }

  /**
   * Writes the message to the log and also to standard error, formatted with the same arguments,
   * so it is visible even when logging is not configured.
   */
  public static void severeUnableToCreateSocket(String hostname, int port, Exception e)
  {
    Object[] args = { hostname, new Integer(port), e.getMessage() };

    m_logger.log(Level.SEVERE, "J2EE RMI0002", args);
    LoggingUtils.logSevereStackTrace(m_logger, e);

    System.err.println(MessageFormat.format(RMIMessageBundle.getBundle(RMIMessageBundle.class.getName()).getString("J2EE RMI0002"), args));
  }

  public static void infoLoginFailedWithBadPassword(String contextName, Credentials credentials)
  {
    // The check avoids building the argument array when INFO is off; credentials must be non-null.
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, "J2EE RMI0004", new Object[] { contextName, credentials.getUsername() });
  }

  public static void infoLoginFailedWithUnknownUser(String contextName, Credentials credentials)
  {
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, "J2EE RMI0003", new Object[] { contextName, credentials.getUsername() });
  }

  public static void infoLoginNotPermitted(String contextName, Credentials credentials)
  {
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, "J2EE RMI0005", new Object[] { contextName, credentials.getUsername() });
  }

  /**
   * The bound value is logged as given, through its string form.
   */
  public static void infoRemoteBindFailed(String name, Object value, Throwable reason)
  {
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, "J2EE RMI0006", new Object[] { name, value, reason });
  }
}
