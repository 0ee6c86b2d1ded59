package com.dorbevel.server.jms;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// a statistics node: keeps its name and its state values, the
// phases and events are not recorded.
public class DummyStats
{
  public DummyStats(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }

  public void state(String key, Object val) {
    m_state.put(key, val);
  }

  /**
   * isLocal is ignored; the value is stored just as with the two-argument state.
   */
  public void state(String key, Object val, boolean isLocal) {
    m_state.put(key, val);
  }

  public Object getStateValue(String key) {
    return m_state.get(key);
  }

  public void initPhase(String name) {
  }

  public void addPhase(String name, long dur) {
  }

  // start a phase; the token is the start time
  public long phase(String name) {
    // The token is the current time in milliseconds; phase(name, tok) ignores it, so no duration
    // is kept.
    return System.currentTimeMillis();
  }

  public void phase(String name, long tok) {
  }

  public void event(String key) {
  }

  public void initEvent(String key) {
  }

  public void close() {
  }

  private final String m_name;
  /**
   * Synchronized so state may be set from several threads.
   */
  private final Map m_state = Collections.synchronizedMap(new HashMap());
}
