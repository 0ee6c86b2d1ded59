package com.dorbevel.server.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.jms.JMSException;
import javax.jms.JMSSecurityException;

// helpers of the JMS client
public final class JMSUtils
{
  // a new unique id
  public static String newID(String prefix) {
    return prefix + UUID.randomUUID();
  }

  // these throw
  public static void toRuntimeException(String msg) {
    throw new RuntimeException(msg);
  }
  public static void toIllegalStateException(String msg)
    throws javax.jms.IllegalStateException
  {
    throw new javax.jms.IllegalStateException(msg);
  }
  public static void toJMSException(String msg)
    throws JMSException
  {
    throw new JMSException(msg);
  }
  public static void toJMSException(String func, Throwable ex)
    throws JMSException
  {
    throw makeJMSException(func, ex);
  }
  public static void toJMSException(String func, List exList)
    throws JMSException
  {
    JMSException ret = new JMSException(func + ": " + exList);
    initCause(ret, (Throwable) exList.get(0));
    throw ret;
  }
  public static void toJMSSecurityException(String msg)
    throws JMSSecurityException
  {
    throw new JMSSecurityException(msg);
  }
  public static void toIOException(String msg)
    throws IOException
  {
    throw new IOException(msg);
  }

  // ex as a JMSException: itself if it is one
  public static JMSException makeJMSException(String func, Throwable ex) {
    if (ex instanceof JMSException)
      return (JMSException) ex;
    JMSException ret = new JMSException(func + ": " + ex);
    if (ex instanceof Exception)
      ret.setLinkedException((Exception) ex);
    initCause(ret, ex);
    return ret;
  }

  // drop the cleared weak references
  public static void sync(Set refs) {
    for (Iterator itr = refs.iterator(); itr.hasNext(); )
      if (((Reference) itr.next()).get() == null)
        itr.remove();
  }

  // the next weakly held object, null if cleared
  public static JMSObject get(Iterator itr) {
    return (JMSObject) ((Reference) itr.next()).get();
  }

  // wait on obj, whose monitor the caller holds
  public static void wait(Object obj, long ms) {
    try {
      obj.wait(ms);
    }
    catch (InterruptedException ex) {
    }
  }

  // is this thread running a message listener?  (blocking calls
  // like close() are refused there, J2EE JMS1204.)
  public static boolean isDaemon() {
    return s_listener.get() != null;
  }
  static void setDaemon(boolean inListener) {
    s_listener.set(inListener ? Boolean.TRUE : null);
  }

  public static boolean isNull(String str) {
    return str == null || str.length() == 0;
  }

  public static String normalize(InetAddress addr) {
    return addr.getHostAddress();
  }

  // null <-> a string writeUTF takes; others are left as they are
  public static String fold(String str) {
    return str == null ? NULL : (NULL.equals(str) ? null : str);
  }

  // one object: int length and its serialized form; -1 is null
  public static Object read(DataInputStream dinp)
    throws IOException
  {
    int len = dinp.readInt();
    if (len < 0)
      return null;
    byte[] buf = new byte[len];
    dinp.readFully(buf);
    try {
      return new ObjectInputStream(new ByteArrayInputStream(buf)).readObject();
    }
    catch (ClassNotFoundException ex) {
      throw new IOException(ex.toString(), ex);
    }
  }
  public static void write(DataOutputStream dout, Object obj)
    throws IOException
  {
    if (obj == null) {
      dout.writeInt(-1);
      return;
    }
    byte[] buf = serialize(obj);
    dout.writeInt(buf.length);
    dout.write(buf);
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    }
    catch (InterruptedException ex) {
    }
  }

  // close, ignoring errors
  public static void closeIt(Closeable obj) {
    try {
      obj.close();
    }
    catch (Throwable ex) {
    }
  }

  // set the cause unless one is set already
  public static void initCause(Throwable ex, Throwable cause) {
    try {
      ex.initCause(cause);
    }
    catch (IllegalStateException iex) {
    }
  }

  // a deep copy
  public static Object clone(Object obj) {
    try {
      return new ObjectInputStream(new ByteArrayInputStream(serialize(obj))).readObject();
    }
    catch (Exception ex) {
      throw new RuntimeException(ex.toString(), ex);
    }
  }

  // an instance made by cls's (String) constructor
  public static Object make(Class cls, String arg) {
    try {
      return cls.getConstructor(new Class[] {String.class}).newInstance(new Object[] {arg});
    }
    catch (Exception ex) {
      throw new RuntimeException(ex.toString(), ex);
    }
  }

  private static byte[] serialize(Object obj)
    throws IOException
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ObjectOutputStream oout = new ObjectOutputStream(bout);
    oout.writeObject(obj);
    oout.close();
    return bout.toByteArray();
  }

  private static final String NULL = "\u0000";
  private static final ThreadLocal s_listener = new ThreadLocal();
}
