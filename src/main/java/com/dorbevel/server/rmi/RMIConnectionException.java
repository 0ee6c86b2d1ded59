package com.dorbevel.server.rmi;

import oracle.oc4j.rmi.OracleRemoteException;

/**
 * The connection to the server failed or was lost; the code tells the kind of failure.
 */
public class RMIConnectionException extends OracleRemoteException
{
  /**
   * The failure kind, kept apart from message and cause and fixed once constructed.
   */
  private final int m_code;

  public RMIConnectionException(String message, int code)
  {
    super(message);
    m_code = code;
  }

  public RMIConnectionException(String message, Throwable cause, int code)
  {
    super(message, cause);
    m_code = code;
  }
}
