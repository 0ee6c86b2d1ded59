/*
 * Holds the outcome of one remote call: ids, a response or recorded exception, and the class
 * loader current when the call was created. The record methods store an exception; a
 * throwRecordedException overload later returns quietly if none was stored, and otherwise rethrows
 * or wraps it.
 */
package com.dorbevel.server.rmi;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.OracleRemoteException;

class RMICall
{
  private static Logger m_logger = TraceLogger.getLogger(RMICall.class);

  int id;
  int queuePos;
  Object response;
  private Throwable exception;
  boolean systemExceptionOccurred;
  boolean responded;
  Class type;
  Long objectId;
  private ClassLoader m_classloader;

  RMICall(boolean responded, int id, int queuePos)
  {
    this.id = -1;

    this.objectId = new Long(-1L);

    this.responded = responded;
    this.id = id;
    this.queuePos = queuePos;

    // Captures the creating thread's context loader, falling back to this class's own loader when
    // that is null.
    ClassLoader classloader = Thread.currentThread().getContextClassLoader();
    this.m_classloader = ((classloader != null) ? classloader : getClass().getClassLoader());
  }

  public String toString()
  {
    return "[RMICall: " + this.id + ", " + this.queuePos + ", " + ((this.response == null) ? "null" : this.response.getClass().getName()) + ", " + ((this.exception == null) ? "null" : this.exception.toString()) + "]";
  }

  ClassLoader getClassLoader()
  {
    return this.m_classloader;
  }

  void recordClientException(Throwable exception)
  {
    this.exception = exception;
    this.systemExceptionOccurred = true;
  }

  void recordServerException(Throwable exception)
  {
    this.exception = exception;
    this.systemExceptionOccurred = true;
  }

  /**
   * Unlike the client and server variants, this leaves systemExceptionOccurred unset.
   */
  void recordApplicationException(Throwable exception)
  {
    this.exception = exception;
  }

  void throwRecordedException()
    throws IOException, NamingException
  {
    if (this.exception == null) return;
    if (m_logger.isLoggable(Level.FINER))
      this.exception.printStackTrace(System.err);
    EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER();
    if (this.exception instanceof IOException)
      throw ((IOException)this.exception);
    if (this.exception instanceof NamingException)
      throw ((NamingException)this.exception);
    // Only IOException, NamingException and runtime exceptions pass through as they are; anything
    // else, Errors included, becomes a NamingException with the original as root cause.
    if (this.exception instanceof RuntimeException) {
      throw ((RuntimeException)this.exception);
    }
    NamingException e = new NamingException(this.exception.getMessage());
    e.setRootCause(this.exception);
    throw e;
  }

  private void EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER()
  {
    m_logger.log(Level.FINE, "Exception returned by remote server: {0}", this.exception);
    // fillInStackTrace replaces the remote trace with the current thread's, so the rethrown
    // exception's top frame names this method.
    this.exception.fillInStackTrace();
  }

  void throwRecordedException(Method method)
    throws Throwable
  {
    if (this.exception == null) return;
    if (m_logger.isLoggable(Level.FINER))
      this.exception.printStackTrace(System.err);
    EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER();
    if ((this.exception instanceof RuntimeException) || (this.exception instanceof Error) || (this.exception instanceof RMIConnectionException))
    {
      throw this.exception;
    }

    // A checked exception is rethrown only if the method declares it or a supertype of it:
    // declaring IOException lets a FileNotFoundException through, while anything undeclared is
    // wrapped in OracleRemoteException.
    Class[] exceptionTypes = method.getExceptionTypes();
    if (exceptionTypes != null) {
      for (int i = 0; i < exceptionTypes.length; ++i)
        if (exceptionTypes[i].isAssignableFrom(this.exception.getClass()))
          throw this.exception;

    }

    throw new OracleRemoteException("Invocation error: " + this.exception, this.exception);
  }

  Throwable getException()
  {
    return this.exception;
  }

}
