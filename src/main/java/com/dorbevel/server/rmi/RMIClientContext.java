/*
 * Client-side naming context that sends lookups and listings to its manager and caches each
 * fetched value locally as a distributable binding. It also opens connections for every location
 * in its provider URL through RMIClient.getConnection, either directly or through a lookup
 * strategy that lists servers. The client's on-demand strategy calls that when no connection
 * matches the current principal and credential.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.naming.SubContext;
import com.dorbevel.net.AddressContainer;
import com.dorbevel.server.cluster.ServerIdentification;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import oracle.j2ee.jndi.JndiMessages;
import oracle.j2ee.naming.SecurityContextHelper;
import oracle.j2ee.util.TraceLogger;

public class RMIClientContext extends RMIContext
{
  private static Logger m_logger = TraceLogger.getLogger( RMIClientContext.class );
  
  /**
   * Kept so that establishRemoteConnections can create and reuse connections in this client.
   */
  private RMIClient m_client;
  
  public RMIClientContext(RMIClient client, String domain, Map environment)
  {
    this(client, domain, environment, SecurityContextHelper.getInstance());
  }
  
  RMIClientContext(RMIClient client, String domain, Map environment, SecurityContextHelper securityContextHelper)
  {
    super(client, domain, environment, securityContextHelper);
    this.m_client = client;
  }

  /**
   * An empty name, or a remote result equal to the "<context>" marker, returns a SubContext; a
   * null result throws NameNotFoundException. Any other result is cached as a binding flagged
   * DISTRIBUTE and FETCHED, and the null-binding marker is returned to the caller as null. A
   * RemoteException becomes a NamingException whose root cause is its detail.
   */
  public Object lookup( String name ) throws NamingException
  {
    try
    {
      if(name.length() == 0)
      {
        return new SubContext(this, name);
      }

      Object result = getManager().lookup(this, name);

      if(result == null)
        throw new NameNotFoundException(name+" not found");

      if("<context>".equals(result))
      {
        return new SubContext(this, name);
      }

      RMIBinding binding = new RMIBinding(result, RMIBinding.DISTRIBUTE | RMIBinding.FETCHED);

      putBinding( name, binding );

      return isBoundNullValue(result) ? null : binding.getValue(name, this, getEnvironment());
    }
    catch(NamingException e)
    {
      m_logger.log( Level.FINER, "RMIContext remote lookup failed", e );
      throw e;
    }
    catch(RemoteException e)
    {
      m_logger.log( Level.FINER, "RMIContext remote lookup failed", e );

      NamingException e2 = new NamingException(e.getMessage());
      if( e.detail != null )
        e2.setRootCause(e.detail);

      throw e2;
    }
  }

  private static boolean isBoundNullValue(Object result)
  {
    // Compares by identity with the marker object RMIClientConnection uses for a bound null.
    return result == RMIClientConnection.RMI_NULL_BINDING;
  }

  protected Map getListValues(String startContextName, AddressContainer classes, boolean retrieveBindings)
    throws IOException, NamingException
  {
    return getManager().list(this, startContextName, retrieveBindings);
  }

  /**
   * Asks the location's strategy for available servers and connects to each one. An empty server
   * list, or no connection at all, throws an IOException that names the strategy; errors from the
   * strategy itself propagate.
   */
  void establishLookupConnections(RMILocation rmiLocation, RMIClient rmiClient, String identity, String credentials)
      throws IOException
  {
    RmiServerLookupStrategy lookupStrategy = rmiLocation.createLookupStrategy();
    ServerIdentification[] availableServers = lookupStrategy.getAvailableServers(rmiClient, rmiLocation.getApplication());

    boolean connectedToAtLeastOne = false;
    for (int i = 0; i < availableServers.length; i++)
    {
      RMIClientConnection clientConnection = rmiClient.getConnection(rmiLocation.getTransportForServer(availableServers[i]), identity, credentials, this);
      if(null != clientConnection)
      {
        connectedToAtLeastOne = true;
      }
    }

    if(false == connectedToAtLeastOne)
    {
      throw new IOException("No servers found using " + lookupStrategy);
    }
  }
  
  /**
   * The principal and credential are read afresh for each location. An IOException is logged and
   * skipped unless it comes from the last location and no earlier one succeeded: with three
   * locations where only the second works, nothing is thrown, but if all three fail, a
   * CommunicationException carrying the last error's text is thrown. With no locations, the method
   * returns quietly.
   */
  void establishRemoteConnections() throws NamingException
  {
    Hashtable env = getEnvironment();
    
    boolean found = false;
    RMILocation[] locations = RMIClient.getLocations(getProviderUrl(env));
    for(int i=0; i < locations.length; i++)
    {
      RMILocation rmiLocation = locations[i];
      String currentPrincipal = m_securityContextHelper.getCurrentPrincipal(this);
      String currentCredential = m_securityContextHelper.getCurrentCredential(this);

      try
      {
        if(rmiLocation.isLookupURL())
        {
          establishLookupConnections(rmiLocation, m_client, currentPrincipal, currentCredential);
        }
        else
        {
          m_client.getConnection(rmiLocation.getTransport(), currentPrincipal, currentCredential, this);
        }
        found = true;
      }
      catch(IOException x)
      {
 
        JndiMessages.logException( x );

        if(!found && ((i+1) >= locations.length))
        {
          throw new CommunicationException(x.toString());
        }
      }
    }
  }
  
  static String getProviderUrl(Map env)
    throws NamingException
  {
    // A null environment, or a missing or blank provider URL, throws NamingException; a valid URL
    // is returned untrimmed.
    String str = env == null ? null : (String)env.get(Context.PROVIDER_URL);
    if ((str == null) || (str.trim().length() == 0))
      throw new NamingException("Environment is missing a " + Context.PROVIDER_URL + " attribute - nowhere to connect");
    return str;    
  }  
}
