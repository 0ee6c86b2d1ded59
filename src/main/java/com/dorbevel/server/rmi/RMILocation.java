/*
 * Parses a provider URL once into fixed fields, which the rest of the client then reads.
 * getTransport connects to the URL's own host, while getTransportForServer connects to a server
 * that a lookup strategy found. Both take TLS from the URL's scheme. createLookupStrategy picks a
 * process-manager lookup for opmn: URLs and a cluster lookup for every other URL.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.util.OpmnHelper;

import java.io.IOException;
import java.net.InetAddress;

import javax.naming.NamingException;

import oracle.oc4j.rmi.ClientRmiTransport;
import oracle.oc4j.rmi.tunnelling.TunnelledRmiTransport;

/**
 * One provider URL: ormi://host[:port][/app] (plain socket), ormis:// (SSL), http:// and
 * https:// (tunnelled), lookup:ormi[s]://host:port/app (the servers of a cluster) and
 * opmn:ormi[s]://host[:port[:instance]]/app (the servers a process manager lists).
 */
class RMILocation
{
  /**
   * The port of an opmn: URL that names none, whatever its scheme.
   */
  static final int DEFAULT_OPMN_PORT = 6003;
  /**
   * Used by an opmn: URL that names no instance. Other URLs also get it, because only opmn
   * addresses may have a third part.
   */
  static final String DEFAULT_OPMN_INSTANCE = "home";

  private final String m_scheme;
  private final String m_host;
  private final int m_port;
  private final String m_application;
  private final String m_instance;
  private final boolean m_lookup;
  private final boolean m_opmn;

  private RMILocation(String scheme, String host, int port, String application, String instance, boolean lookup, boolean opmn)
  {
    m_scheme = scheme;
    m_host = host;
    m_port = port;
    m_application = application;
    m_instance = instance;
    m_lookup = lookup;
    m_opmn = opmn;
  }

  static RMILocation createRMILocation(String url) throws NamingException
  {
    String rest = url.trim();
    boolean lookup = rest.startsWith("lookup:");
    boolean opmn = rest.startsWith("opmn:");
    if (lookup || opmn)
      rest = rest.substring(rest.indexOf(':') + 1);
    int separator = rest.indexOf("://");
    // A URL without "://" gets an empty scheme, which the check below rejects.
    String scheme = separator > 0 ? rest.substring(0, separator).toLowerCase() : "";
    boolean socket = scheme.equals("ormi") || scheme.equals("ormis");
    if (!socket && ((lookup || opmn) || !(scheme.equals("http") || scheme.equals("https"))))
      throw new NamingException("Invalid provider URL: " + url);
    String address = rest.substring(separator + 3);
    String application = null;
    // Everything after the first slash is the application, so "h:1/a/b" gives "a/b". A trailing
    // slash with nothing after it gives null.
    int slash = address.indexOf('/');
    if (slash >= 0)
    {
      application = address.substring(slash + 1);
      address = address.substring(0, slash);
      if (application.length() == 0)
        application = null;
    }
    // The -1 limit keeps empty parts, so "h:" splits into "h" and "" and the empty port then fails
    // to parse. opmn: allows host:port:instance, while other URLs allow only host:port.
    String[] parts = address.split(":", -1);
    if (parts[0].length() == 0 || parts.length > (opmn ? 3 : 2))
      throw new NamingException("Invalid provider URL: " + url);
    // The defaults are 6003 for opmn:, the RMIClient ports for ormi and ormis, 80 for http and 443
    // for https.
    int port = opmn ? DEFAULT_OPMN_PORT : scheme.equals("ormi") ? RMIClient.DEFAULT_PORT
      : scheme.equals("ormis") ? RMIClient.DEFAULT_SSL_PORT : scheme.equals("http") ? 80 : 443;
    try
    {
      if (parts.length > 1)
        port = Integer.parseInt(parts[1]);
    }
    catch (NumberFormatException e)
    {
      throw new NamingException("Invalid port in provider URL: " + url);
    }
    return new RMILocation(scheme, parts[0], port, application,
                           parts.length > 2 ? parts[2] : DEFAULT_OPMN_INSTANCE, lookup, opmn);
  }

  boolean isSecureProtocol()
  {
    // Secure when the scheme is ormis or https.
    return m_scheme.equals("ormis") || m_scheme.equals("https");
  }

  boolean isLookupURL()
  {
    // Both lookup: and opmn: URLs list their servers instead of naming one.
    return m_lookup || m_opmn;
  }

  String getApplication()
  {
    return m_application;
  }

  ClientRmiTransport getTransport() throws IOException
  {
    // http and https tunnel over a URL rebuilt with its port written out, followed by the request
    // path for the application.
    if (m_scheme.startsWith("http"))
      return new TunnelledRmiTransport(m_scheme + "://" + m_host + ":" + m_port + TunnelledRmiTransport.getRequestPath(m_application));
    return ClientRmiTransport.createSocketTransport(InetAddress.getByName(m_host), m_port, isSecureProtocol());
  }

  ClientRmiTransport getTransportForServer(ServerIdentification server) throws IOException
  {
    // The address and port come from the server entry; only the TLS choice comes from this URL.
    return ClientRmiTransport.createSocketTransport(InetAddress.getByName(server.getAddress()), server.getPort(), isSecureProtocol());
  }

  RmiServerLookupStrategy createLookupStrategy()
  {
    // The cast gives the two branches of the conditional one common type.
    return m_opmn ? (RmiServerLookupStrategy) new ProcessManagerLookup() : new ClusterLookup();
  }

  /**
   * Asks the server of the URL for the servers of its cluster (request 228).
   */
  private class ClusterLookup implements RmiServerLookupStrategy
  {
    public ServerIdentification[] getAvailableServers(RMIClient client, String application) throws IOException
    {
      // Asks the URL's own host and port, using the URL's TLS setting.
      return client.getServers(m_host, m_port, isSecureProtocol(), application);
    }

    public String toString()
    {
      return "cluster lookup at " + m_scheme + "://" + m_host + ":" + m_port;
    }
  }

  /**
   * Asks the process manager of the URL which servers of its instance offer the application.
   */
  private class ProcessManagerLookup implements RmiServerLookupStrategy
  {
    public ServerIdentification[] getAvailableServers(RMIClient client, String application) throws IOException
    {
      // Passes the instance and scheme parsed from the URL along with the application.
      return OpmnHelper.getOc4jServers(m_host, m_port, m_instance, m_scheme, application);
    }

    public String toString()
    {
      return "process manager at " + m_host + ":" + m_port + ", instance " + m_instance + ", protocol " + m_scheme;
    }
  }
}
