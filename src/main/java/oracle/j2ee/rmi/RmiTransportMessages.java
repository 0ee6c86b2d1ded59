/*
 * Logs the tunneled RMI transport on its own logger, using the same message bundle. At FINEST the
 * request and reply bodies are added as hex dumps, while at lower detail only the URL is logged at
 * FINE. The response method may replace the connection's stream with a buffered copy, so callers
 * must read from the stream it returns.
 */
package oracle.j2ee.rmi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;
import oracle.j2ee.util.LoggingUtils;
import oracle.oc4j.util.HexDisplay;

public class RmiTransportMessages
{
  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.rmi.transport", RMIMessageBundle.class.getName());

  public static void warningReleaseErrorDuringShutdown(Throwable reason)
  {
    m_logger.log(Level.WARNING, RMIMessageBundle.KEY_RELEASE_ERR_DURING_SHUTDOWN, reason);
  }

  public static Logger getLogger()
  {
    return m_logger;
  }

  private static boolean isLoggable(Level level)
  {
    return m_logger.isLoggable(level);
  }

  public static void fineTunneledRequest(URL url, byte[] bytes)
  {
    // When FINEST is off, the FINE call is still made and the logger decides whether FINE is
    // enabled.
    if (isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, RMIMessageBundle.KEY_TUNNELED_REQUEST_SENT_FULL, new Object[] { url, HexDisplay.format(bytes) });
    else
      m_logger.log(Level.FINE, RMIMessageBundle.KEY_TUNNELED_REQUEST_SENT, url);  }

  /**
   * At FINEST the whole body is read into memory and the connection stream is closed, then an
   * in-memory copy is returned so the caller can still read every byte.
   */
  public static InputStream fineTunneledResponse(URLConnection connection) throws IOException {
    if (!isLoggable(Level.FINEST))
    {
      m_logger.log(Level.FINE, RMIMessageBundle.KEY_TUNNELED_RESPONSE_RECVD, connection.getURL());

      return connection.getInputStream();
    }
    InputStream inputStream = connection.getInputStream();

    byte[] buffer = new byte[1024];
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      // Stops when read returns zero or -1, and the finally block closes the stream even when a
      // read throws.
      for (int count = inputStream.read(buffer); count > 0; count = inputStream.read(buffer)) {
        baos.write(buffer, 0, count);
      }
    } finally {
      inputStream.close();
    }
    m_logger.log(Level.FINEST, RMIMessageBundle.KEY_TUNNELED_RESPONSE_RECVD_FULL, new Object[] { connection.getURL(), HexDisplay.format(baos.toByteArray()) });

    return new ByteArrayInputStream(baos.toByteArray());
  }

  public static void fineTunneledAuthorizationHeader(String authorizationHeader)
  {
    // only the authorization scheme is logged, the credentials are masked
    String maskedHeader = authorizationHeader;
    if (authorizationHeader != null)
    {
      int space = authorizationHeader.indexOf(' ');
      // For example, "Basic abc123" becomes "Basic ****", a header with no space becomes "****",
      // and a null header is logged as null.
      maskedHeader = (space < 0 ? "" : authorizationHeader.substring(0, space + 1)) + "****";
    }
    m_logger.log(Level.FINE, RMIMessageBundle.KEY_TUNNELED_AUTH_HEADER, maskedHeader);
  }

  public static void warnTunnelSSlConfigFailure(GeneralSecurityException e)
  {
    // toString adds the exception class to the message text, and the stack trace is logged as a
    // separate record.
    m_logger.log(Level.WARNING, RMIMessageBundle.KEY_TUNNELED_SSL_CONFIG_BAD, e.toString());
    LoggingUtils.logWarningStackTrace(m_logger, e);
  }
}
