/*
 * setHandlerInfo must run before getObject, invoke, equals, hashCode or toString, since they all
 * read m_info. getObject builds the proxy through the interface type's constructor and registers a
 * cleaner action that releases the object id on the connection once the proxy becomes unreachable.
 * Remote methods go to the connection together with the object id and checksum. equals, hashCode
 * and toString are answered here without a server call.
 */
package com.dorbevel.server.rmi;

import java.lang.ref.Cleaner;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Behind each proxy of a remote object: calls go to the server over the connection the object
 * came from; equals, hashCode and toString are answered here. Once the proxy is collected its
 * object is released on the server.
 */
public class RemoteInvocationHandler implements InvocationHandler
{
  public static final Class COM_DORBEVEL_SERVER_RMI_EVERMINDREMOTE = DorbevelRemote.class;
  private static final Cleaner s_cleaner = Cleaner.create();

  private final RMIClientConnection m_connection;
  private final RMIContext m_context;
  private ObjectInfo m_info;
  private RMIInterfaceType m_type;

  public RemoteInvocationHandler(RMIClientConnection connection, RMIContext context)
  {
    m_connection = connection;
    m_context = context;
  }

  public void setHandlerInfo(ObjectInfo info, RMIInterfaceType type)
  {
    m_info = info;
    m_type = type;
  }

  ObjectInfo getObjectInfo()
  {
    return m_info;
  }

  public Object getObject() throws Exception
  {
    Object proxy = m_type.proxyConstructor.newInstance(new Object[] { this });
    // The action captures only the connection and the id, not this handler. The proxy holds this
    // handler, so capturing it would keep the proxy reachable and the action would never run.
    final RMIClientConnection connection = m_connection;
    final long id = m_info.id;
    s_cleaner.register(proxy, new Runnable()
    {
      public void run()
      {
        connection.releaseObject(id);
      }
    });
    return proxy;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    if (method.getDeclaringClass() == Object.class)
    {
      // True only when the argument is a proxy whose handler has the same connection and object
      // id.
      if (method.getName().equals("equals"))
        return Boolean.valueOf(args[0] != null && Proxy.isProxyClass(args[0].getClass())
                               && equals(Proxy.getInvocationHandler(args[0])));
      if (method.getName().equals("hashCode"))
        return Integer.valueOf(hashCode());
      // Among Object's methods, only equals, hashCode and toString reach the handler, so the
      // remaining case is toString.
      return toString();
    }
    return m_connection.invokeMethod(m_context, m_info.id, m_info.checksum, method, args);
  }

  public boolean equals(Object other)
  {
    // Connections are compared by identity, so the same id over two connections is not equal.
    return other instanceof RemoteInvocationHandler && ((RemoteInvocationHandler) other).m_connection == m_connection
      && ((RemoteInvocationHandler) other).m_info.id == m_info.id;
  }

  public int hashCode()
  {
    // Folds the high 32 bits onto the low 32, the same way Long.hashCode does.
    return (int) (m_info.id ^ (m_info.id >>> 32));
  }

  public String toString()
  {
    return "RemoteProxy[" + m_info.getContentString() + "]";
  }
}
