/*
 * Both ends of a connection use these rules. writeConnectionHeader writes exactly the bytes that
 * readConnectionHeader expects, 4 magic bytes, 1 type byte and two 2-byte versions, 9 in all.
 * readValue and writeValue carry no type tag for primitives, so both sides must pass the same
 * declared type for each value. Requests are built as discrete messages by the transport.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.io.IOUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import oracle.oc4j.rmi.RmiTransport;

/**
 * The ORMI protocol's framing rules shared by both ends: the connection header, request
 * messages and how values of a declared type are written.
 */
public class RMIProtocol
{
  public static final int CONNECTION_TYPE_ORMI = 1;
  public static final int MAJOR_VERSION = 1;
  public static final int MINOR_VERSION = 0;
  /**
   * Written first and compared byte by byte on read; any mismatch ends the read with an
   * IOException.
   */
  private static final int[] STREAM_MAGIC = { 0xAC, 0xED, 0x00, 0x05 };

  private final RMIInterceptorManagerImpl m_interceptorManager;

  RMIProtocol(RMIInterceptorManagerImpl interceptorManager)
  {
    m_interceptorManager = interceptorManager;
  }

  public RmiTransport.MessageOut createRequest(RmiTransport transport, RMIConnection connection) throws IOException
  {
    return transport.createDiscreteMessageOut(connection);
  }

  public RMIInterceptorManager getInterceptorManager()
  {
    return m_interceptorManager;
  }

  /**
   * Reads a value of the given type: primitives as their DataInput form, void as null, the rest
   * as objects.
   */
  public Object readValue(Class type, ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Wrapper types such as Integer are not primitive and go through readObject. void is primitive
    // but matches no branch, so nothing is read and the result is null.
    if (!type.isPrimitive()) return in.readObject();
    if (type == Integer.TYPE) return Integer.valueOf(in.readInt());
    if (type == Boolean.TYPE) return Boolean.valueOf(in.readBoolean());
    if (type == Long.TYPE) return Long.valueOf(in.readLong());
    if (type == Double.TYPE) return Double.valueOf(in.readDouble());
    if (type == Float.TYPE) return Float.valueOf(in.readFloat());
    if (type == Short.TYPE) return Short.valueOf(in.readShort());
    if (type == Byte.TYPE) return Byte.valueOf(in.readByte());
    if (type == Character.TYPE) return Character.valueOf(in.readChar());
    return null;
  }

  public void writeValue(Class type, ObjectOutputStream out, Object value) throws IOException
  {
    // value must be the wrapper of the declared primitive, or the cast fails. void writes nothing,
    // which matches readValue.
    if (!type.isPrimitive()) out.writeObject(value);
    else if (type == Integer.TYPE) out.writeInt(((Integer) value).intValue());
    else if (type == Boolean.TYPE) out.writeBoolean(((Boolean) value).booleanValue());
    else if (type == Long.TYPE) out.writeLong(((Long) value).longValue());
    else if (type == Double.TYPE) out.writeDouble(((Double) value).doubleValue());
    else if (type == Float.TYPE) out.writeFloat(((Float) value).floatValue());
    else if (type == Short.TYPE) out.writeShort(((Short) value).shortValue());
    else if (type == Byte.TYPE) out.writeByte(((Byte) value).byteValue());
    else if (type == Character.TYPE) out.writeChar(((Character) value).charValue());
  }

  /**
   * The stream magic and version, the connection type, then the protocol's major and minor
   * version as shorts.
   */
  public void writeConnectionHeader(OutputStream out) throws IOException
  {
    for (int i = 0; i < STREAM_MAGIC.length; i++)
      out.write(STREAM_MAGIC[i]);
    out.write(CONNECTION_TYPE_ORMI);
    writeShort(out, MAJOR_VERSION);
    writeShort(out, MINOR_VERSION);
  }

  private static void writeShort(OutputStream out, int value) throws IOException
  {
    // Big-endian; write keeps only the low 8 bits, so 1 goes out as 0x00 0x01.
    out.write(value >>> 8);
    out.write(value);
  }

  public void readConnectionHeader(InputStream in, ConnectionTypeValidation validation)
    throws IOException, RMILoginFailedException
  {
    for (int i = 0; i < STREAM_MAGIC.length; i++)
    {
      // read returns -1 at end of stream, which never equals a magic byte, so a cut-off stream
      // also reports a bad header.
      if (in.read() != STREAM_MAGIC[i])
        throw new IOException("Bad stream header");
    }
    int type = in.read();
    if (type < 0)
      throw new EOFException();
    // Any other type goes to the validation, which can refuse it by throwing
    // RMILoginFailedException. If it returns, reading goes on.
    if (type != CONNECTION_TYPE_ORMI)
      validation.validateConnectionType(type);
    // Both version shorts are read to move past them; their values are not checked.
    IOUtils.readShort(in);
    IOUtils.readShort(in);
  }

  /**
   * Lets the reading side decide whether to accept a connection type other than ORMI.
   */
  public interface ConnectionTypeValidation
  {
    void validateConnectionType(int connectionType) throws RMILoginFailedException;
  }
}
