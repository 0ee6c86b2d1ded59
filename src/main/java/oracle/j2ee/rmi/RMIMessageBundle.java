/*
 * Maps the RMI log message keys to their message texts; loggers bound to this bundle resolve the
 * key constants through getContents. Placeholders follow MessageFormat, where a doubled quote such
 * as ''{1}'' prints literal single quotes around the value.
 */
package oracle.j2ee.rmi;

import oracle.j2ee.util.LogMessageBundle;

public class RMIMessageBundle extends LogMessageBundle
{
  public static final String KEY_RELEASE_ERR_DURING_SHUTDOWN = "J2EE RMI0001";
  public static final String KEY_RELEASE_ERR_CREATING_SOCKET = "J2EE RMI0002";
  public static final String KEY_UNKNOWN_USERNAME = "J2EE RMI0003";
  public static final String KEY_BAD_PASSWORD = "J2EE RMI0004";
  public static final String KEY_MAY_NOT_LOGIN = "J2EE RMI0005";
  public static final String KEY_REMOTE_BIND_FAILED = "J2EE RMI0006";
  public static final String KEY_TUNNELED_REQUEST_SENT = "J2EE RMI1001";
  public static final String KEY_TUNNELED_REQUEST_SENT_FULL = "J2EE RMI1002";
  public static final String KEY_TUNNELED_RESPONSE_RECVD = "J2EE RMI1003";
  public static final String KEY_TUNNELED_RESPONSE_RECVD_FULL = "J2EE RMI1004";
  public static final String KEY_TUNNELED_AUTH_HEADER = "J2EE RMI1005";
  public static final String KEY_TUNNELED_SSL_CONFIG_BAD = "J2EE RMI1006";
  /**
   * Each row pairs a key with its text, and each key matches one constant above. Keys 0003 and
   * 0004 share identical text, so an unknown user and a wrong password produce the same message.
   */
  private static final Object[][] CONTENTS = { { "J2EE RMI0001", 
    "Caught exception releasing the object when the connection is going down: {0}" }, { "J2EE RMI0002", 
    "Error starting ORMI server {0} port {1}: {2}" }, { "J2EE RMI0003", 
    "Invalid username or password for {0} ({1}). Authentication failed." }, { "J2EE RMI0004", 
    "Invalid username or password for {0} ({1}). Authentication failed." }, { "J2EE RMI0005", 
    "Login permission not granted for {0} ({1})" }, { "J2EE RMI0006", 
    "Unable to bind {0} with value ''{1}'': {2}" }, { "J2EE RMI1001", 
    "Sending a tunneled RMI request to {0}" }, { "J2EE RMI1002", 
    "Sending a tunneled RMI request to {0}\n{1}" }, 
    { "J2EE RMI1003", "Received tunneled RMI reply from {0}" }, 
    { "J2EE RMI1004", "Received tunneled RMI reply from {0}\n{1}" }, 
    { "J2EE RMI1005", "Sending tunneled RMI authorization: {0}" }, 
    { "J2EE RMI1006", 
    "Unable to set up SSL Config for tunneling: {0}" } };

  /**
   * Returns the shared array itself, not a copy.
   */
  protected Object[][] getContents()
  {
    return CONTENTS;
  }
}
