/*
 * Wraps a TraceLogger logger for one class, passing FINE messages and thrown exceptions through to
 * it.
 */
package com.dorbevel.server.jms;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

// the developer trace of a JMS class
public class JMSTraceLogger
{
  public JMSTraceLogger(Class cls) {
    // The class name is kept because Logger.throwing takes a source class string on every call.
    m_class = cls.getName();
    m_logger = TraceLogger.getLogger(cls);
  }

  public void throwing(String method, Throwable t) {
    m_logger.throwing(m_class, method, t);
  }

  public void fine(String pattern, Object[] args) {
    m_logger.log(Level.FINE, pattern, args);
  }

  public void fine(String msg, Throwable t) {
    m_logger.log(Level.FINE, msg, t);
  }

  private final String m_class;
  private final Logger m_logger;
}
