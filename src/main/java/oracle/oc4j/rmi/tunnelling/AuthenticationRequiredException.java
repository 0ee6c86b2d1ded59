package oracle.oc4j.rmi.tunnelling;

import java.io.IOException;

/**
 * The web server asked for authentication; the message is its challenge header.
 */
public class AuthenticationRequiredException extends IOException
{
  /**
   * The challenge becomes the message, so callers read it back with getMessage.
   */
  public AuthenticationRequiredException(String challenge)
  {
    super(challenge);
  }
}
