package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.util.LongHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.RmiCommandSource;
import oracle.oc4j.rmi.RmiTransport;
import oracle.oc4j.security.ExchangingEncryptor;
import standin.OrmiServer;

/**
 * Stand-in for the application server's end of one ORMI connection:
 * the connection header and key-exchange login, then the client's discrete requests read
 * with RmiTransport's DiscreteMessageIn and answered on its continuous object stream, through
 * the interceptors (so a propagated Subject reaches the serving thread). It serves the naming
 * tree and class loader of a standin.OrmiServer and the remote objects it hands out.
 */
public class OrmiServerConnection extends RMIConnection
{
  private static final Logger s_logger = TraceLogger.getLogger(OrmiServerConnection.class);
  /** Holds the interceptors every connection passes requests through. */
  private static final RMIClient s_interceptors = new RMIClient();

  private final OrmiServer m_server;
  private final Transport m_transport = new Transport();
  private final LongHashMap m_contexts = new LongHashMap();
  private final List m_methods = new ArrayList();
  private final Map m_types = new HashMap();
  private final Map m_objects = new HashMap();
  private final Map m_ids = new IdentityHashMap();
  private final Map m_references = new HashMap();
  private String m_domain = "";
  private int m_nextCallId;

  public OrmiServerConnection(OrmiServer server, NetworkConnection network) throws IOException
  {
    super(s_interceptors);
    m_server = server;
    m_transport.openConnection(network);
  }

  /**
   * Serves a new connection on the calling thread until it ends: a cluster lookup (request 228)
   * is answered at once, anything else must log in first.
   */
  public static void serve(OrmiServer server, NetworkConnection network) throws IOException
  {
    OrmiServerConnection connection = new OrmiServerConnection(server, network);
    InputStream in = connection.m_transport.getInputStream();
    in.mark(1);
    if (in.read() == PROTOCOL_CLUSTERAVAILABILITYLOOKUP)
    {
      connection.answerServerList();
    }
    else
    {
      in.reset();
      if (connection.login())
      {
        server.connected(connection, true);
        connection.run();
        server.connected(connection, false);
        return;
      }
    }
    connection.m_transport.disconnect("done");
  }

  private void answerServerList() throws IOException
  {
    InputStream in = m_transport.getInputStream();
    OutputStream out = m_transport.getOutputStream();
    IOUtils.readUTF(in);
    List servers = m_server.getClusterServers(IOUtils.readUTF(in));
    getProtocol().writeConnectionHeader(out);
    IOUtils.writeCompressedInt(out, servers.size());
    for (int i = 0; i < servers.size(); i++)
    {
      ServerIdentification server = (ServerIdentification) servers.get(i);
      IOUtils.writeUTF(out, server.getAddress());
      IOUtils.writeCompressedInt(out, server.getPort());
    }
    out.flush();
  }

  private boolean login() throws IOException
  {
    InputStream in = m_transport.getInputStream();
    OutputStream out = m_transport.getOutputStream();
    try
    {
      getProtocol().readConnectionHeader(in, new RMIProtocol.ConnectionTypeValidation()
      {
        public void validateConnectionType(int type) throws RMILoginFailedException
        {
          throw new RMILoginFailedException("Connection type " + type + " is not served");
        }
      });
    }
    catch (RMILoginFailedException e)
    {
      s_logger.log(Level.INFO, e.getMessage());
      return false;
    }
    getProtocol().writeConnectionHeader(out);
    ExchangingEncryptor encryptor = ExchangingEncryptor.create();
    writeBytes(out, encryptor.getLocalPublicKey());
    out.flush();
    String user = IOUtils.readUTF(in);
    encryptor.setRemotePublicKey(readBytes(in));
    String password = encryptor.getDecryptedValue(readBytes(in));
    String refusal = m_server.login(user, password, IOUtils.readUTF(in));
    if (refusal == null)
    {
      out.write(MESSAGE_LOGIN_OK);
      out.flush();
      return true;
    }
    out.write(MESSAGE_INVALID_LOGIN);
    IOUtils.writeUTF(out, refusal);
    out.flush();
    return false;
  }

  private static byte[] readBytes(InputStream in) throws IOException
  {
    byte[] bytes = new byte[IOUtils.readCompressedInt(in)];
    if (in.readNBytes(bytes, 0, bytes.length) < bytes.length)
      throw new IOException("Connection closed during login");
    return bytes;
  }

  private static void writeBytes(OutputStream out, byte[] bytes) throws IOException
  {
    IOUtils.writeCompressedInt(out, bytes.length);
    out.write(bytes);
  }

  public void processReceivedCommand(int command, ClassLoaderObjectInputStream in) throws IOException
  {
    if (isCommand(command))
    {
      handleOrmiCommand(command, in);
      return;
    }
    int callId = m_nextCallId++;
    getProtocol().getInterceptorManager().fireReadRequestContextInterceptor(m_contexts, in, command, callId);
    switch (command)
    {
      case MESSAGE_LOOKUP_OBJECT:
        lookup(callId, in);
        break;
      case MESSAGE_METHOD_INVOCATION:
        invoke(callId, in);
        break;
      case MESSAGE_RELEASE_OBJECT:
        long id = in.readLong();
        release(id);
        RmiTransport.MessageOut released = reply(MESSAGE_RELEASE_OBJECT_RESPONSE, callId);
        released.getOutputStream().writeLong(id);
        released.send();
        break;
      case MESSAGE_BIND_OBJECT:
      case MESSAGE_UNBIND_OBJECT:
        bindOrUnbind(command, callId, in);
        break;
      case MESSAGE_LIST_CONTEXT:
        list(callId, in);
        break;
      case MESSAGE_GET_CLASSDATA:
        sendClassData(callId, in);
        break;
      default:
        throw new IOException("Unknown request: " + command);
    }
  }

  private RmiTransport.MessageOut reply(int response, int callId) throws IOException
  {
    RmiTransport.MessageOut message = m_transport.createContinuousMessageOut(this);
    ObjectOutputStream out = message.getOutputStream();
    writeCommandByte(out, response);
    IOUtils.writeCompressedInt(out, callId);
    getProtocol().getInterceptorManager().fireSendReplyInterceptor(m_contexts, (RMIOutputStream) out, callId);
    return message;
  }

  private void lookup(int callId, ClassLoaderObjectInputStream in) throws IOException
  {
    String name = in.readUTF();
    in.readBoolean();
    Object value = m_server.naming(m_domain).lookup(name);
    RmiTransport.MessageOut message = reply(MESSAGE_LOOKUP_RESPONSE, callId);
    ObjectOutputStream out = message.getOutputStream();
    if (value == OrmiServer.NOT_BOUND)
    {
      out.write(MESSAGE_OBJECT_NOT_FOUND);
    }
    else
    {
      out.write(MESSAGE_OBJECT_FOUND);
      out.writeObject(value);
    }
    message.send();
  }

  private void bindOrUnbind(int command, int callId, ClassLoaderObjectInputStream in) throws IOException
  {
    String failure = null;
    try
    {
      String name = in.readUTF();
      if (command == MESSAGE_BIND_OBJECT)
        m_server.naming(m_domain).bind(name, in.readObject());
      else
        m_server.naming(m_domain).unbind(name);
    }
    catch (Exception e)
    {
      failure = e.toString();
    }
    boolean bind = command == MESSAGE_BIND_OBJECT;
    RmiTransport.MessageOut message = reply(bind ? MESSAGE_BIND_OBJECT_RESPONSE : MESSAGE_UNBIND_OBJECT_RESPONSE, callId);
    ObjectOutputStream out = message.getOutputStream();
    if (failure == null)
    {
      out.write(bind ? MESSAGE_BIND_SUCCEEDED : MESSAGE_UNBIND_SUCCEEDED);
    }
    else
    {
      out.write(MESSAGE_EXCEPTION);
      out.writeUTF(failure);
    }
    message.send();
  }

  private void list(int callId, ClassLoaderObjectInputStream in) throws IOException
  {
    String name = in.readUTF();
    boolean bindings = in.readBoolean();
    RmiTransport.MessageOut message = reply(MESSAGE_LIST_CONTEXT_RESPONSE, callId);
    ObjectOutputStream out = message.getOutputStream();
    try
    {
      Map values = m_server.naming(m_domain).list(name, bindings);
      out.write(MESSAGE_LIST_OK);
      out.writeObject(values);
    }
    catch (javax.naming.NamingException e)
    {
      out.write(MESSAGE_EXCEPTION);
      out.writeUTF(e.getMessage());
    }
    message.send();
  }

  /**
   * Answers request 40 with the class file of the server's class loader.
   */
  private void sendClassData(int callId, ClassLoaderObjectInputStream in) throws IOException
  {
    String name = in.readUTF();
    in.readLong();
    URL resource = m_server.getClassLoader().getResource(name.replace('.', '/') + ".class");
    RmiTransport.MessageOut message = reply(MESSAGE_GET_CLASSDATA_RESPONSE, callId);
    ObjectOutputStream out = message.getOutputStream();
    if (resource == null)
    {
      out.write(0);
    }
    else
    {
      URLConnection connection = resource.openConnection();
      byte[] data = IOUtils.getContent(resource);
      out.write(1);
      out.writeLong(connection.getLastModified());
      IOUtils.writeCompressedInt(out, data.length);
      out.write(data);
    }
    message.send();
  }

  private void invoke(int callId, ClassLoaderObjectInputStream in) throws IOException
  {
    long id = in.readLong();
    long checksum = in.readLong();
    Object result = null;
    Throwable failure = null;
    Method method = readMethod(in);
    Object target;
    synchronized (m_objects)
    {
      target = m_objects.get(Long.valueOf(id));
    }
    try
    {
      if (method == null)
        throw new UnmarshalException("Method not found on the server");
      if (target == null || checksum != System.identityHashCode(target))
        throw new NoSuchObjectException("No object " + id + " on this connection");
      Class[] types = method.getParameterTypes();
      Object[] args = new Object[IOUtils.readCompressedInt(in)];
      for (int i = 0; i < args.length; i++)
        args[i] = getProtocol().readValue(types[i], in);
      getProtocol().getInterceptorManager().fireReceiveRequestInterceptor(m_contexts, callId, new TrustContext());
      result = method.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      failure = e.getCause();
    }
    catch (IOException e)
    {
      failure = e;
    }
    catch (Exception e)
    {
      failure = new UnmarshalException(e.toString(), e);
    }
    if (failure == null)
    {
      RmiTransport.MessageOut message = reply(MESSAGE_INVOCATION_RESPONSE, callId);
      message.getOutputStream().write(MESSAGE_INVOCATION_OK);
      getProtocol().writeValue(method.getReturnType(), message.getOutputStream(), result);
      message.send();
      return;
    }
    RmiTransport.MessageOut message = m_transport.createContinuousMessageOut(this);
    ObjectOutputStream out = message.getOutputStream();
    writeCommandByte(out, MESSAGE_INVOCATION_RESPONSE);
    IOUtils.writeCompressedInt(out, callId);
    getProtocol().getInterceptorManager().fireSendExceptionInterceptor(m_contexts, out, callId, failure);
    m_contexts.remove(callId);
    out.write(MESSAGE_EXCEPTION);
    out.writeObject(failure);
    message.send();
  }

  /**
   * A method by its number, or described in full the first time it comes (then numbered next).
   */
  private Method readMethod(ClassLoaderObjectInputStream in) throws IOException
  {
    int index = IOUtils.readCompressedInt(in);
    if (index >= 0)
      return index < m_methods.size() ? (Method) m_methods.get(index) : null;
    String className = in.readUTF();
    String name = in.readUTF();
    String[] typeNames = new String[IOUtils.readCompressedInt(in)];
    for (int i = 0; i < typeNames.length; i++)
      typeNames[i] = in.readUTF();
    Method method = null;
    try
    {
      Class[] types = new Class[typeNames.length];
      for (int i = 0; i < types.length; i++)
        types[i] = classFor(typeNames[i]);
      method = Class.forName(className, false, m_server.getClassLoader()).getMethod(name, types);
    }
    catch (Exception e)
    {
      s_logger.log(Level.FINE, "Unknown method " + className + "." + name, e);
    }
    m_methods.add(method);
    return method;
  }

  private Class classFor(String name) throws ClassNotFoundException
  {
    Class[] primitives = { Integer.TYPE, Long.TYPE, Boolean.TYPE, Double.TYPE, Float.TYPE, Short.TYPE, Byte.TYPE, Character.TYPE };
    for (int i = 0; i < primitives.length; i++)
    {
      if (primitives[i].getName().equals(name))
        return primitives[i];
    }
    return Class.forName(name, false, m_server.getClassLoader());
  }

  /**
   * Gives a remote object of this server an id on this connection; the client names it by
   * that id until it releases the object.
   */
  private ObjectInfo export(Object object)
  {
    Long id;
    synchronized (m_objects)
    {
      id = (Long) m_ids.get(object);
      if (id == null)
      {
        id = Long.valueOf(m_server.nextObjectId());
        m_ids.put(object, id);
        m_objects.put(id, object);
      }
      Integer count = (Integer) m_references.get(id);
      m_references.put(id, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
    }
    ObjectInfo info = new ObjectInfo();
    Integer type = (Integer) m_types.get(object.getClass());
    if (type == null)
    {
      m_types.put(object.getClass(), Integer.valueOf(m_types.size()));
      type = Integer.valueOf(-1);
    }
    info.initObjectInfo(id.longValue(), System.identityHashCode(object), type.intValue(), new RMIInterfaceType(object.getClass()));
    return info;
  }

  private void release(long id)
  {
    synchronized (m_objects)
    {
      Integer count = (Integer) m_references.get(Long.valueOf(id));
      if (count == null)
        return;
      if (count.intValue() > 1)
      {
        m_references.put(Long.valueOf(id), Integer.valueOf(count.intValue() - 1));
        return;
      }
      m_references.remove(Long.valueOf(id));
      m_ids.remove(m_objects.remove(Long.valueOf(id)));
    }
    m_server.released(id);
  }

  protected RmiCommandSource.MessageIn receiveInputMessage() throws IOException
  {
    return m_transport.createDiscreteMessageIn(this);
  }

  protected RmiTransport getTransport()
  {
    return m_transport;
  }

  protected boolean isDisconnectOnInterrupt()
  {
    return false;
  }

  protected void initializeConnectionThread()
  {
  }

  protected String getConnectionThreadName(Thread thread)
  {
    return "OrmiServerConnection";
  }

  protected boolean mayStartConnectionThread()
  {
    return true;
  }

  protected void receiveDomainSetting(String domain)
  {
    m_domain = domain;
  }

  /**
   * Senders on this machine are trusted to propagate their Subject.
   */
  private class TrustContext extends RMIInterceptorContextImpl
  {
    TrustContext()
    {
      super(m_transport.getAddressContainer());
    }

    protected boolean computeIsTrustedSender(String operation)
    {
      return m_addressContainer_Sender.getInetAddress().isLoopbackAddress();
    }
  }

  /**
   * Reads the server's classes and the client's references to its objects; writes its remote
   * objects as the ObjectInfo that names them.
   */
  private class Transport extends RmiTransport
  {
    protected ClassLoaderObjectInputStream createObjectInputStream(InputStream in, RMIConnection connection) throws IOException
    {
      ClassLoaderObjectInputStream stream = new ClassLoaderObjectInputStream(in)
      {
        {
          enableResolveObject(true);
        }

        protected Object resolveObject(Object obj) throws IOException
        {
          if (!(obj instanceof ObjectInfo))
            return obj;
          synchronized (m_objects)
          {
            Object object = m_objects.get(Long.valueOf(((ObjectInfo) obj).id));
            if (object == null)
              throw new NoSuchObjectException("No object " + ((ObjectInfo) obj).id + " on this connection");
            return object;
          }
        }
      };
      stream.setClassLoader(m_server.getClassLoader());
      return stream;
    }

    protected RMIOutputStream createOutputStream(OutputStream out, RMIConnection connection) throws IOException
    {
      return new RMIOutputStream(out, connection)
      {
        protected Object replaceObject(Object obj) throws IOException
        {
          if (obj instanceof Remote && !Proxy.isProxyClass(obj.getClass()))
            return export(obj);
          return super.replaceObject(obj);
        }
      };
    }

    public MessageOut createDiscreteMessageOut(RMIConnection connection) throws IOException
    {
      return createContinuousMessageOut(connection);
    }
  }
}
