package com.dorbevel.server.rmi;

/**
 * The server refused the connection for a reason other than a bad user name or password.
 */
public class RMILoginFailedException extends Exception
{
  /**
   * A ConnectionTypeValidation throws this for a connection type it refuses.
   */
  public RMILoginFailedException(String message)
  {
    super(message);
  }
}
