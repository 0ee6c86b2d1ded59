package com.dorbevel.server.rmi;

/**
 * An interceptor failed while a request or reply went through it.
 */
public class RMIInterceptorException extends Exception
{
  /**
   * The cause is the interceptor's own failure, kept for the caller.
   */
  public RMIInterceptorException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
