package com.dorbevel.server.rmi;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * The object stream of a connection: a proxy of a remote object goes back as the ObjectInfo
 * that names it on the server.
 */
public class RMIOutputStream extends ObjectOutputStream
{
  public RMIOutputStream(OutputStream out, RMIConnection connection) throws IOException
  {
    super(out);
    // Without this call ObjectOutputStream never calls replaceObject, and proxies would be
    // serialized as themselves.
    enableReplaceObject(true);
  }

  protected Object replaceObject(Object obj) throws IOException
  {
    // Only proxies backed by a RemoteInvocationHandler are replaced; any other DorbevelRemote is
    // written as it is.
    if (obj instanceof DorbevelRemote && Proxy.isProxyClass(obj.getClass()))
    {
      InvocationHandler handler = Proxy.getInvocationHandler(obj);
      if (handler instanceof RemoteInvocationHandler)
        return ((RemoteInvocationHandler) handler).getObjectInfo();
    }
    return obj;
  }
}
