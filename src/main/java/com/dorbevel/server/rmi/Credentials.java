package com.dorbevel.server.rmi;

/**
 * Who tried to log in.
 */
public interface Credentials
{
  /**
   * The user name given in the login attempt.
   */
  String getUsername();
}
