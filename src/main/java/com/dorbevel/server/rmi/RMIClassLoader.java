/*
 * A class loader that, once its parent cannot supply a class, fetches the class bytes from the
 * server over the client connection and defines the class.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.server.administration.RemoteData;

/**
 * Loads the classes the client lacks from the server that sent objects of them.
 */
class RMIClassLoader extends ClassLoader
{
  private final RMIClientConnection m_connection;
  private final RMIClientContext m_context;

  RMIClassLoader(ClassLoader parent, RMIClientConnection connection, RMIClientContext context)
  {
    super(parent);
    m_connection = connection;
    m_context = context;
  }

  protected Class findClass(String name) throws ClassNotFoundException
  {
    RemoteData data;
    try
    {
      // Any failure of the fetch is rethrown as a ClassNotFoundException with that failure as its
      // cause.
      data = m_connection.getServerClass(m_context, name, 0);
    }
    catch (Exception e)
    {
      throw new ClassNotFoundException(name, e);
    }
    // A null reply or a reply without bytes is reported as not found rather than defined.
    if (data == null || data.getData() == null)
      throw new ClassNotFoundException(name);
    return defineClass(name, data.getData(), 0, data.getData().length);
  }
}
