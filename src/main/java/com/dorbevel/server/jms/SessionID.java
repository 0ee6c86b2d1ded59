/*
 * Identifies a session's transaction by an id string and an XA flag, written to a stream as a UTF
 * id followed by a boolean.
 */
package com.dorbevel.server.jms;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

// names a session's transaction on the server
public final class SessionID
  implements Serializable
{
  /**
   * id must not be null, since equals, hashCode and writeTo all dereference it.
   */
  public SessionID(String id, boolean isXA) {
    m_id = id;
    m_isXA = isXA;
  }

  public boolean isXA() {
    return m_isXA;
  }

  public void writeTo(DataOutputStream dout)
    throws IOException
  {
    dout.writeUTF(m_id);
    dout.writeBoolean(m_isXA);
  }

  /**
   * Two IDs are equal only when both id and flag match; hashing by id alone stays consistent with
   * this.
   */
  public boolean equals(Object obj) {
    return obj instanceof SessionID &&
      m_id.equals(((SessionID) obj).m_id) && m_isXA == ((SessionID) obj).m_isXA;
  }

  public int hashCode() {
    return m_id.hashCode();
  }

  public String toString() {
    return "SessionID[" + m_id + (m_isXA ? ",XA]" : "]");
  }

  private final String m_id;
  private final boolean m_isXA;
}
