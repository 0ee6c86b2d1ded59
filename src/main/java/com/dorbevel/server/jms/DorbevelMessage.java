/*
 * Pairs a message id with a body and moves both over a data stream: writeTo sends the id as UTF
 * and then the body through JMSUtils, and readMessage reads them back in the same order.
 */
package com.dorbevel.server.jms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

// a message as it goes over the wire: its id and its body
public class DorbevelMessage
{
  /**
   * A new message gets a fresh id with the ID: prefix.
   */
  public DorbevelMessage(Serializable body) {
    this(JMSUtils.newID("ID:"), body);
  }

  private DorbevelMessage(String id, Object body) {
    m_id = id;
    m_body = body;
  }

  public String getJMSMessageID() {
    return m_id;
  }

  public Object getBody() {
    return m_body;
  }

  public void writeTo(DataOutputStream dout)
    throws IOException
  {
    dout.writeUTF(m_id);
    JMSUtils.write(dout, m_body);
  }

  public static DorbevelMessage readMessage(DataInputStream dinp)
    throws IOException
  {
    // The id must be read before the body, mirroring writeTo.
    String id = dinp.readUTF();
    return new DorbevelMessage(id, JMSUtils.read(dinp));
  }

  public String toString() {
    return "DorbevelMessage[" + m_id + "]";
  }

  private final String m_id;
  private final Object m_body;
}
