package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * The client's object stream from the server: each ObjectInfo read becomes a proxy of the
 * remote object it names.
 */
public class RMIClientInputStream extends ClassLoaderObjectInputStream
{
  private final RMIClientConnection m_connection;

  public RMIClientInputStream(InputStream in, RMIClientConnection connection) throws IOException
  {
    super(in);
    m_connection = connection;
    // Without this resolveObject is never called, and ObjectInfo instances would reach callers
    // unconverted.
    enableResolveObject(true);
  }

  protected Object resolveObject(Object obj) throws IOException
  {
    if (obj instanceof ObjectInfo)
      return m_connection.getBoundObject((ObjectInfo) obj, getClassLoader());
    return obj;
  }
}
