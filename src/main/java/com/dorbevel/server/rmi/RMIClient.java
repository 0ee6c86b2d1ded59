/*
 * Client-side RMI naming: keeps one shared list of remote server connections, picks those that
 * serve a given context and the current principal and credential, and sends lookup, bind, unbind
 * and list calls through them. Contexts are cached per provider URL and principal in getContext.
 * Connections are reused or created by getConnection, which RMIClientContext calls when it
 * connects to its provider URLs. Which connections match is decided by a strategy chosen once from
 * the security helper; one variant connects on demand when nothing matches. Every access to the
 * connection list synchronizes on the list itself, and connection traffic runs on one lazily
 * created static thread pool.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.server.Server;
import com.dorbevel.server.SubjectPropagationInterceptor;
import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.util.ThreadPool;

import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.NotContextException;

import oracle.j2ee.naming.SecurityContextHelper;
import oracle.j2ee.rmi.RMIMessages;
import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.ClientRmiTransport;
import oracle.oc4j.rmi.OracleRemoteException;
import oracle.oc4j.security.OC4JSecurity;

public class RMIClient extends Server
{
  public static final int DEFAULT_PORT = 23791;
  public static final int DEFAULT_SSL_PORT = 23943;
  /**
   * Shared instance created by getInstance; initializeInterceptors copies its interceptors when it
   * exists.
   */
  static RMIClient instance = null;
  /**
   * Guards the lazy creation of localThreadPool, which is static and so shared by every RMIClient.
   */
  private static final Object localThreadPoolLockObject = new Object();
  private static ThreadPool localThreadPool = null;
  /**
   * Callers lock this list itself before touching it; it is reshuffled on each add and on request,
   * so walks over it start at a random connection.
   */
  private List remoteServerConnections = new ArrayList();
  RMIInterceptorManagerImpl interceptorManager = new RMIInterceptorManagerImpl();
  private static Logger m_logger = TraceLogger.getLogger(RMIClient.class);

  /**
   * Cache of contexts keyed by ContextKey, read and written only inside the synchronized
   * getContext.
   */
  private Map contexts = new HashMap();
  private final SecurityContextHelper m_securityContextHelper;
  /**
   * Chosen on first use in getMatchingConnectionsStrategy and kept from then on.
   */
  private GetMatchingConnectionsStrategy matchingConnectionsStrategyImpl = null;
  
  protected static final RMIInterceptor[] NO_INTERCEPTORS = new RMIInterceptor[0];

  public RMIClient()
  {
    // Registers the default client interceptors from getClientInterceptors.
    this(getClientInterceptors(), SecurityContextHelper.getInstance());
  }

  protected RMIClient(RMIInterceptor[] interceptors)
  {
    // Subclasses pass their own interceptors here; NO_INTERCEPTORS registers none.
    this(interceptors, SecurityContextHelper.getInstance());
  }
  
  RMIClient(SecurityContextHelper securityContextHelper)
  {
    this(getClientInterceptors(), securityContextHelper);
  }
  
  /**
   * Registers the interceptors in array order before storing the helper; a null array throws
   * NullPointerException.
   */
  private RMIClient(RMIInterceptor[] interceptors, SecurityContextHelper securityContextHelper)
  {
    for (int i = 0; i < interceptors.length; i++)
    {
      interceptorManager.registerInterceptor(interceptors[i]);
    }
    m_securityContextHelper = securityContextHelper;
  }

  protected static RMIInterceptor[] getClientInterceptors()
  {
    // Builds a new array on each call, so instances never share interceptor objects.
    return new RMIInterceptor[]{ new SubjectPropagationInterceptor() };
  }

  /**
   * Disconnects and removes every connection that handles this context; removal goes through the
   * iterator so the list stays consistent while the lock is held.
   */
  public void closeContext( RMIContext context, String reason )
  {
    synchronized( remoteServerConnections )
    {
      Iterator i = remoteServerConnections.iterator();

      while ( i.hasNext() )
      {
        RMIClientConnection conn = (RMIClientConnection) i.next();

        if ( conn.handlesContext( context ) )
        {
          conn.disconnect( reason, false );
          i.remove();
        }
      }
    }
  }

  /**
   * Registers the client interceptors, or those of the shared instance if one exists.
   */
  final void initializeInterceptors()
  {
    if (instance == null)
    {
      registerClientInterceptors();
    }
    else
    {
      interceptorManager.registerInterceptors(getInstanceInterceptors());
    }
  }
  
  private List getInstanceInterceptors()
  {
    return instance.getInterceptorManager().getRegisteredInterceptors();
  }
  
  private void registerClientInterceptors()
  {
      this.interceptorManager.registerInterceptor(new SubjectPropagationInterceptor());
  }

  public RMIInterceptorManagerImpl getInterceptorManager()
  {
    return interceptorManager;
  }

  /**
   * Closes this client's connections before the inherited teardown runs.
   */
  public void destroy( String reason )
  {
    disconnectRMIConnections(remoteServerConnections, reason);
    super.destroy( reason );
  }

  /** 
   * disconnect all connections in the specified list and clear it
   * @param connectionsList - list of RMIConnection objects to disconnect
   */
  protected final void disconnectRMIConnections(List connectionsList, String reason)
  {
    // Locks the given list, which for remoteServerConnections is the same lock every other method
    // uses; each connection is told to disconnect, then the list is emptied.
    synchronized (connectionsList)
    {
      Iterator i = connectionsList.iterator();
      while (i.hasNext())
      {
        RMIConnection connection = (RMIConnection) i.next();
        connection.disconnect(reason, false);
      }
      connectionsList.clear();
    }
  }

  /**
   * Binds the object through each matching connection in turn and stops at the first failure,
   * leaving earlier bindings in place. NamingExceptions pass through unchanged; any other
   * throwable becomes a NamingException with it as root cause. With no matching connection nothing
   * is bound and no error is raised.
   */
  protected void bindInRemoteContexts(RMIContext rmiContext, String name, Object o) throws NamingException
  {
    Iterator connections = getMatchingConnections(rmiContext).iterator();

    while (connections.hasNext())
    {
      RMIClientConnection connection = (RMIClientConnection) connections.next();

      try
      {
        connection.bind(rmiContext, name, o);
      }
      catch (NamingException re)
      {
        RMIMessages.infoRemoteBindFailed(name, o, re);
        throw re;
      }
      catch (Throwable re)
      {
        RMIMessages.infoRemoteBindFailed(name, o, re);
        NamingException ue = new NamingException("Unable to bind");
        ue.setRootCause(re);
        throw ue;
      }
    }
  }

  List getMatchingConnections(RMIContext rmiContext) throws NamingException
  {
    // Delegates to whichever strategy getMatchingConnectionsStrategy has fixed for this client.
    return getMatchingConnectionsStrategy().getMatchingConnections(rmiContext);
  }

  /**
   * Copies the shared list under its lock, then filters the copy without the lock, so later adds
   * or removals do not disturb the result. A connection stays only if it handles the context and
   * holds the given user name and password; with three connections, one for another context and
   * one for another user, one is returned.
   */
  private ArrayList buildListOfMatchingConnections(RMIContext rmiContext, String userName, String passWord)
  {
    ArrayList matchingConnections;
    synchronized( remoteServerConnections )
    {
      matchingConnections = new ArrayList( remoteServerConnections );
    }
  
    Iterator i = matchingConnections.iterator();
 
    while ( i.hasNext() )
    {
      RMIClientConnection connection = (RMIClientConnection)i.next();
  
      if (!connection.handlesContext( rmiContext ) || !connection.hasCredentials(userName, passWord))
      {
        i.remove();
      }
    }
    return matchingConnections;
  }

  /**
   * Unbinds through each matching connection; the first exception propagates and the remaining
   * connections are skipped.
   */
  protected void unbindFromRemoteContexts(RMIContext rmiContext, String name) throws IOException, NamingException
  {
    Iterator connections = getMatchingConnections(rmiContext).iterator();

    while (connections.hasNext())
    {
      RMIClientConnection connection = (RMIClientConnection) connections.next();

      connection.unbind(rmiContext, name);
    }
  }

  public void shuffleConnections()
  {
    if ( remoteServerConnections != null )
    {
      synchronized( remoteServerConnections )
      {
        // A list of zero or one connections has only one order, so shuffling is skipped.
        if(remoteServerConnections.size() > 1)
        {
          Collections.shuffle(remoteServerConnections);
        }
      }
    }
  }

  /**
   * Adds a connection to the shared pool of server connections
   */

  protected RMIClientConnection addNewConnection(ClientRmiTransport rmi, String userId, String credentials, RMIClientContext domain)
  {
    // A domain is required; it is checked before any connection object is built.
    if ( domain == null )
    {
      throw new IllegalArgumentException( "domain was null" );
    }
    
    RMIClientConnection rcc = new RMIClientConnection( this, rmi, userId, credentials, domain );
    
    synchronized( remoteServerConnections )
    {
      remoteServerConnections.add( rcc );
      // Shuffling after each add puts the new connection at a random position rather than always
      // last.
      Collections.shuffle( remoteServerConnections );
    }
  
    return rcc;
  }

  /**
   * Holds the list lock across both the search and the add, so two concurrent callers with the
   * same transport, user, credentials and domain share one connection instead of creating two.
   * Returns the first match in current list order.
   */
  RMIClientConnection getConnection( ClientRmiTransport rmi, String userId, String credentials, RMIClientContext domain)
  {
    synchronized ( remoteServerConnections )
    {
      Iterator i = remoteServerConnections.iterator();

      while ( i.hasNext() )
      {
        RMIClientConnection rcc = (RMIClientConnection) i.next();

        if ( rcc.isMatchingConnection( rmi, userId, credentials, domain ) )
        {
          return rcc;
        }

      }

      return addNewConnection( rmi, userId, credentials, domain );
    }
  }

  /**
   * Tries each matching connection in order and returns the first non-null result; a null result
   * moves on to the next. Failures are recorded, only the last one is kept, and it is reported
   * after all connections are tried. For example, if the first connection throws an IOException
   * and the second returns null, a CommunicationException is thrown. With no matching connection,
   * null is returned.
   */
  Object lookup(RMIContext rmiContext, String name) throws RemoteException, NamingException
  {
    if(rmiContext.needToShuffle())
    {
      m_logger.log(Level.FINE, "Lookup: Shuffling connections: ", name);
      shuffleConnections();
    }
    m_logger.log(Level.FINER, "Looking up ''{0}''", name);

    Exception lastException = null;

    Iterator connections = getMatchingConnections(rmiContext).iterator();

    while (connections.hasNext())
    {
      RMIClientConnection connection = (RMIClientConnection)connections.next();
      try
      {
        
        Object result = connection.lookup( rmiContext, name );

        if ( result != null )
          return result;
      }
      catch( Throwable t )
      {
        m_logger.log(Level.FINE, "Failed during lookup", t);
        if(t instanceof RemoteException)
        {
          lastException = (RemoteException)t;
        }
        else if(t instanceof SecurityException)
        {
          lastException = (SecurityException) t;
        }
        else if(t instanceof IOException)
        {
          // Passing a null buffer makes nonNullMessage fall back to stack-trace text when the
          // IOException has no message.
          javax.naming.CommunicationException e = new javax.naming.CommunicationException(nonNullMessage(null, t));
          e.initCause(t);
          lastException = e;
        }
        else if(t instanceof AuthenticationException)
        {
          // Drops this connection from the list being iterated, the one getMatchingConnections
          // returned, before the exception is recorded.
          removeBadConnection(connections);
          lastException = (AuthenticationException)t;
        }
        else
        {
          lastException = new OracleRemoteException("Lookup error: " + t, t);
        }
      } 
    }

    // RemoteException, SecurityException and CommunicationException are rethrown as they are; any
    // other NamingException, such as an AuthenticationException, is wrapped in
    // OracleRemoteException.
    if ( lastException != null )
    {
      if(lastException instanceof RemoteException)
      {
        throw (RemoteException)lastException;
      }
      else if(lastException instanceof SecurityException)
      {
        throw (SecurityException) lastException;
      }
      else if(lastException instanceof CommunicationException)
      {
        throw (CommunicationException)lastException;
      }
      else if (lastException instanceof NamingException)
      {
        throw new OracleRemoteException("Lookup error: " + lastException, lastException);
      }
      else
      {
        // Anything else is only printed to standard error, and the method falls through to
        // returning null.
        if ( m_logger.isLoggable( Level.FINER ))
        {
          lastException.printStackTrace(System.err);
        }
        System.err.println( "Error: " + lastException );
      }
    }

    return null;
  }
  
  /**
   * When the throwable has a message, that message is appended to buf if one was given and
   * returned alone. Otherwise the text is built from "<no message>" (only when buf was null), then
   * one line per stack frame, then "caused by: " followed by the same treatment of the cause. For
   * an IOException without a message whose cause says "refused", the result is "<no message>"
   * followed by the frames, then "caused by: refused".
   */
  static String nonNullMessage(StringBuffer buf, Throwable t)
  {
    if(null != t.getMessage())
    {
      if(null != buf)
      {
        buf.append(t.getMessage());
      }
      return t.getMessage();
    }
    else
    {
      if(null == buf)
      {
        buf = new StringBuffer("<no message>");
      }
    }
    StackTraceElement[] ste = t.getStackTrace();
    for(int i=0;i<ste.length;i++)
    {
      buf.append(ste[i].toString()).append("\n");
    }
    Throwable cause = t.getCause();
    if(null != cause)
    {
      // Skipping a cause that is the throwable itself keeps the recursion from looping.
      if(cause != t)
      {
        buf.append("caused by: ");
        nonNullMessage(buf, cause);
      }
    }
    return buf.toString();
  }
  

  /**
   * Removes through the caller's iterator; subclasses may override this to handle a rejected
   * connection differently.
   */
  protected void removeBadConnection(Iterator connections)
  {
    connections.remove();
  }
  
  Map list(RMIContext rmiContext, String prefix, boolean listValues)
    throws IOException, NamingException
  {
    m_logger.log(Level.FINER, "Listing ''{0}''", prefix );

    // The first connection that matches this context lists it; with none, the context is not
    // known here.
    if (!remoteServerConnections.isEmpty())
    {
      Iterator connections = getMatchingConnections(rmiContext).iterator();
      if (connections.hasNext())
      {
        RMIClientConnection connection = (RMIClientConnection)connections.next();

        // Only the first matching connection is asked; the others are not consulted.
        return connection.list(rmiContext, prefix, listValues);
      }
    }

    throw new NotContextException("No such context");
  }

  /**
   * rebind checks this to refuse bindings that cannot be sent to a server.
   */
  boolean isClientInstance()
  {
    return true;
  }

  ThreadPool getThreadPool()
  {
    // Both pool accessors return the same static pool.
    return getLocalThreadPool();
  }
 
  /** 
   * @return an appropriate thread pool for handling connection traffic.
   * Should never return null.
   */
  ThreadPool getConnectionThreadPool()
  {
    return getLocalThreadPool();
  }
  
  /**
   * @return a lazily-initialized utility thread pool for internal use.
   */  
  protected static ThreadPool getLocalThreadPool()
  {
    OC4JSecurity.assertIsSafe();
  
    synchronized ( localThreadPoolLockObject )
    {
      if (localThreadPool == null)
      {
        // Created in the thread group of whichever thread first asks, and initialized before it is
        // published under the lock.
        localThreadPool = new ThreadPool(Thread.currentThread().getThreadGroup(), true);
        localThreadPool.init();
      }
      return localThreadPool;
    }
  }
  
  interface GetMatchingConnectionsStrategy
  {
    public List getMatchingConnections(RMIContext rmiContext) throws NamingException;
  }
  
  /**
   * The helper setting is read only on first use; later changes to it are not seen by this client.
   */
  private GetMatchingConnectionsStrategy getMatchingConnectionsStrategy()
  {
    if (matchingConnectionsStrategyImpl == null)
    {
      if (m_securityContextHelper.isAssociateUserToThreadEnabled())
      {
        matchingConnectionsStrategyImpl = new AssociateUserToThreadMatchingConnectionsStrategy();
      }
      else
      {
        matchingConnectionsStrategyImpl = new DefaultGetMatchingConnectionsStrategy();
      }
    }
    return matchingConnectionsStrategyImpl;
  }
  
  private class DefaultGetMatchingConnectionsStrategy implements GetMatchingConnectionsStrategy
  {
    /**
     * Reads the principal and credential the helper holds for this context and filters the shared
     * list by them; the log arguments are built only when FINE is enabled.
     */
    public List getMatchingConnections(RMIContext rmiContext) throws NamingException
    {
      String userName = m_securityContextHelper.getCurrentPrincipal(rmiContext);
      String passWord = m_securityContextHelper.getCurrentCredential(rmiContext);
      if (m_logger.isLoggable(Level.FINE))
      {
        m_logger.log(Level.FINE, "Requiring username: {0} domain: {1}", 
          new String[] {userName, rmiContext.getName()});
      }
      return RMIClient.this.buildListOfMatchingConnections(rmiContext, userName, passWord);
    }
  }
  
  private class AssociateUserToThreadMatchingConnectionsStrategy extends DefaultGetMatchingConnectionsStrategy
  {
    /**
     * Tries the default match first; when it is empty and the context is a client context, opens
     * that context's connections and filters again. Any other kind of context gets an empty list.
     */
    public List getMatchingConnections(RMIContext rmiContext) throws NamingException
    {
      String userName = m_securityContextHelper.getCurrentPrincipal(rmiContext);
      String passWord = m_securityContextHelper.getCurrentCredential(rmiContext);
     
      List listOfConnections = super.getMatchingConnections(rmiContext);
      if (listOfConnections.size() > 0) return listOfConnections;
        
      // A failure to connect is the caller's answer, not an empty match.
      if(rmiContext instanceof RMIClientContext)
      {
        RMIClientContext clientContext = (RMIClientContext) rmiContext;
        clientContext.establishRemoteConnections(); 
        
        return RMIClient.this.buildListOfMatchingConnections(rmiContext, userName, passWord);
      }
      return Collections.EMPTY_LIST;       
    }
  }
  

  ServerIdentification[] getServers( String host, int port, boolean secure, String domain ) throws IOException
  {
    return RMIClientConnection.getServers( host, port, secure, domain );
  }
  
  boolean isListeningToPort(int port)
  {
    // A client listens on no port.
    return false;
  }
  
  boolean isMatchingApplication(String targetApplicationName)
  {
    // This implementation is for the client; it has no local applications with which to compare the target application name.
    return false;
  }

  /**
   * Synchronized on the class, so concurrent first calls create only one instance.
   */
  static synchronized RMIClient getInstance()
  {
    OC4JSecurity.assertIsSafe();

    if ( instance == null )
      instance = new RMIClient();

    return instance;
  }
  
  /**
   * Specifies whether the specified domain name is undefined.
   * The client implementation treats no domain as undefined.
   */
  protected boolean isUndefinedDomain(String domain)
  {
    return false;
  }
  
  /*
   * Synchronized so that concurrent callers share a single context per key.
   */
  protected synchronized RMIClientContext getContext(Map env) throws NamingException
  {
    // The domain is derived and checked on every call, so conflicting provider URLs fail even when
    // a context is already cached.
    String domain = getDomain(env);
      
    // The key holds only the provider URL and principal, so a later call with the same pair but
    // different credentials or other settings gets the cached context built from the first
    // environment.
    ContextKey key = new ContextKey(env);
    
    RMIClientContext context = (RMIClientContext)contexts.get(key);
        
    if(context!=null)
      return context;

    context = createContext(domain, env);

    contexts.put( key, context);

    return context;
  }

  /**
   * Identifies a client context by provider URL and principal.
   */
  private static class ContextKey
  {
    private String m_url;
    private String m_user;

    ContextKey(Map env)
    {
      // Both values are cast to String, so a non-String value in the environment throws
      // ClassCastException.
      m_url = (String)env.get(Context.PROVIDER_URL);
      m_user = (String)env.get(Context.SECURITY_PRINCIPAL);
    }

    public boolean equals(Object obj)
    {
      // Requires the exact same class, then compares both fields with null-safe equality.
      return obj != null && getClass().equals(obj.getClass()) && equals((ContextKey)obj);
    }

    private boolean equals(ContextKey other)
    {
      return equals(m_url, other.m_url) && equals(m_user, other.m_user);
    }

    private boolean equals(Object o1, Object o2)
    {
      return (o1 == null? o2 == null : o1.equals(o2));
    }

    public int hashCode()
    {
      // Sums null-safe field hashes, consistent with equals: equal keys have equal fields and so
      // equal sums.
      return hashCode(m_url) + hashCode(m_user);
    }

    private int hashCode(Object o)
    {
      return o == null ? 0 : o.hashCode();
    }
  }

  /**
   * Context that reshuffles the client's shared connection list before every lookup, which also
   * changes the order seen by every other context of this client.
   */
  class RandomizeOnLookupClientContext extends RMIClientContext
  {
    public RandomizeOnLookupClientContext(RMIClient rmiClient, String domain, Map env)
    {
      super(rmiClient, domain, env);
    }

    public Object lookup(String name)
      throws NamingException
    {
      synchronized (RMIClient.this.remoteServerConnections)
      {
        Collections.shuffle(remoteServerConnections);
      }
      return super.lookup(name);
    }
  }

  RMIClientContext createRandomizeOnLookupContext(Map env) throws NamingException
  {
    // Built fresh on each call and not stored in the contexts cache.
    return new RandomizeOnLookupClientContext(this, getDomain(env), env);
  }

  RMIClientContext createDedicatedContext(Map env) throws NamingException
  {
    // Shuffles once at creation; the returned context is new and uncached.
    synchronized (remoteServerConnections)
    {
      Collections.shuffle(remoteServerConnections);
    }
    return createContext(getDomain(env), env);
  }

  protected RMIClientContext createContext(String domain, Map env)
  {
    // Hook for subclasses that need another context type; getContext and createDedicatedContext
    // build through it.
    return new RMIClientContext(this, domain, env);
  }

  void bind(RMIContext context, String name, RMIBinding binding) throws RemoteException, AlreadyBoundException, NamingException
  {
    // Any non-null lookup result counts as already bound; a failing lookup propagates, so binding
    // needs a reachable server.
    if(lookup(context, name)!=null)
      throw new AlreadyBoundException("Error binding object at \'"+name+"\', object already present, use rebind() instead");

    rebind(context, name, binding);
  }

  void rebind(RMIContext context, String name, RMIBinding binding) throws RemoteException, NamingException
  {
    // Distributable values go to every matching remote context; a client has nowhere else to keep
    // them, so it refuses anything else, while a non-client subclass does nothing here.
    if ( binding.isDistributeToRemoteContexts() )
    {
      bindInRemoteContexts(context, name, binding.getRemoteableValue());
    }
    else
    {
      if ( isClientInstance() )
        throw new NamingException("Clients may only bind values that can be sent to the server.");
    }
  }

  void unbind(RMIContext context, String name, int typeFlags) throws IOException, NamingException
  {
    // Only entries whose flags mark them as distributed are removed remotely; all others are left
    // alone.
    if (RMIBinding.isDistributeToRemoteContexts(typeFlags))
    {
      unbindFromRemoteContexts(context, name);
    }
  }

  void rename(RMIContext context, String oldname, String newname, RMIBinding binding, boolean objectCopied) throws IOException, NamingException
  {
    if ( binding.isDistributeToRemoteContexts() )
    {
      // The new name is bound before the old one is removed, so a failed bind leaves the old name
      // intact, while a failed unbind leaves both names bound.
      bindInRemoteContexts(context, newname, binding.getRemoteableValue());
      unbindFromRemoteContexts(context, oldname);
    }
  }

  /**
   * Returns the domain defined in the RMI URL.  The provider URL
   * may hold multiple URLs separated by commas.
   * However, the URLs must all specify the same domain, or an exception
   * will be thrown.
   * 
   * @return the domain
   * @throws NamingException if there are conflicting values.
   */
  static String getDomain(Map environment) throws NamingException
  {
    String connectionString = RMIClientContext.getProviderUrl(environment);
    RMILocation[] locations = getLocations(connectionString);

    // Every location must name the same application: applications X and X give X, while X and Y
    // throw. The loop starts at index 0, comparing the first location with itself. A missing
    // application yields an empty string.
    String application = locations[0].getApplication();
    for (int i = 0; i < locations.length; i++)
    {
      RMILocation location = locations[i];
      String next = location.getApplication();
      if (!equals(application, next))
      {
        throw new NamingException("Multiple conflicting domains specified");
      }
    }
    return application == null? "" : application;
  }  

  private static boolean equals(Object o1, Object o2)
  {
    // Null-safe equality: two nulls are equal, and null never equals a non-null value.
    return (o1 == null? o2 == null : o1.equals(o2));
  }

  /**
   * @return an RMILocation array created from the specified provider URL string
   */

  static RMILocation[] getLocations( String providerUrl ) throws NamingException
  {
    OC4JSecurity.assertIsSafe();

    // Splits on commas and parses each piece with createRMILocation, in order; consecutive commas
    // yield no empty piece, and spaces are not trimmed.
    StringTokenizer st = new StringTokenizer( providerUrl, "," );
    ArrayList result = new ArrayList();

    while ( st.hasMoreTokens() )
    {
      String url = st.nextToken();
      result.add( RMILocation.createRMILocation( url ) );
    }

    return (RMILocation[])result.toArray( new RMILocation[result.size()] );
  }
}
