package com.dorbevel.server.jms;

// a thread-safe boolean
public final class Tset
{
  public Tset(boolean val) {
    m_val = val;
  }

  public synchronized boolean test() {
    return m_val;
  }

  public synchronized void set(boolean val) {
    m_val = val;
  }

  // set, and return the previous value
  public synchronized boolean testAndSet(boolean val) {
    // The read and the write happen under one lock, so no other update falls between them.
    boolean ret = m_val;
    m_val = val;
    return ret;
  }

  private boolean m_val;
}
