/*
 * Client RMI transport that carries the protocol as HTTP POSTs through RmiHttpClient. Outgoing
 * bytes collect in a byte buffer. sendRequest posts them and plugs the response body into a
 * PluggableInputStream, on which readers block until a body arrives. connectToServer must run
 * first: it creates the buffers, the network connection wrapper and the HTTP client, then
 * exchanges the protocol connection header in one round trip. The static helpers map a domain to
 * and from a ".rmiTunnel" request path.
 */
package oracle.oc4j.rmi.tunnelling;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIClientInputStream;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMILoginFailedException;
import com.dorbevel.server.rmi.RMIProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.naming.AuthenticationException;

import oracle.oc4j.rmi.ClientRmiTransport;

public class TunnelledRmiTransport extends ClientRmiTransport
{
  /**
   * For example, "admin" gives "/admin.rmiTunnel" and null gives "/.rmiTunnel".
   */
  public static String getRequestPath(String domain)
  {
    return "/" + (domain == null ? "" : domain) + ".rmiTunnel";
  }
  
  /**
   * For example, "/ctx/admin.rmiTunnel" gives "admin". A path with no slash is used whole, and a
   * last segment without a dot makes substring(0, -1) throw.
   */
  public static String getDomain(String requestPath)
  {
    int lastSlash = requestPath.lastIndexOf('/');
   
    String name = requestPath.substring(lastSlash + 1);
    
    return name.substring(0, name.indexOf('.'));
  }

  public TunnelledRmiTransport(String urlString) throws MalformedURLException
  {
    m_url = new URL(urlString);
  }
  
  public ClientRmiTransport cloneTransport()
  {
    return new TunnelledRmiTransport(this);
  }
  
  /**
   * Only the URL is copied. The streams and client stay null until the copy runs connectToServer
   * itself.
   */
  private TunnelledRmiTransport(TunnelledRmiTransport other)
  {
    super(other);
    m_url = other.m_url;
  }

  public void connectToServer(RMIClientConnection connection, RMIProtocol protocol, String username, String password, String initialDomain)
    throws IOException, RMILoginFailedException, AuthenticationException
  {
    try
    {
      // The buffers must exist before openConnection, because the network connection returns these
      // very fields as its streams. The client must exist before sendRequest.
      m_output = new ByteArrayOutputStream();
      m_input = new PluggableInputStream();
      openConnection(createNetworkConnection());
      m_client = new RmiHttpClient(m_url, username, password);
  
      protocol.writeConnectionHeader(m_output);
      m_output.flush();
      
      byte[] bytes = m_output.toByteArray();
      
      // Reset so the header bytes are not sent again with the next request.
      m_output.reset();
      
      sendRequest(bytes);
  
      // The callback rejects every connection type it is given, so any call to it ends the connect
      // with a login failure.
      protocol.readConnectionHeader(m_input, new RMIProtocol.ConnectionTypeValidation()
        {
          public void validateConnectionType(int connectionType) throws RMILoginFailedException
          {
            throw new RMILoginFailedException("Server was not a tunneled ORMI server");
          }
        });
      
      createObjectInputStream(connection);
    }
    catch (AuthenticationRequiredException e)
    {
      // The original exception is not chained.
      throw new AuthenticationException("Not authorized");
    }
  }

  public ClassLoaderObjectInputStream createObjectInputStream(InputStream in, RMIConnection connection)
    throws IOException
  {
    return new RMIClientInputStream(in, (RMIClientConnection) connection)
    {
      protected void readStreamHeader()
      {
        // the stream header is not read
      }
    };
      
  }
  public NetworkConnection createNetworkConnection() throws IOException
  {
    return new TunnelledRmiNetworkConnection();
  }

  // a tunnelled transport has no location
  public String getLocation() { return null; }
  
  /**
   * Plugging in the new body wakes a reader waiting in PluggableInputStream.read.
   */
  protected void sendRequest(byte[] requestContents)
    throws IOException
  {
    m_input.setInputStream(m_client.post(requestContents));
  }
  
  /**
   * Equal transports also need the same URL; hashCode uses the URL alone. URL.equals may resolve
   * host names.
   */
  public boolean equals(Object obj)
  {
    return super.equals(obj) && equals((TunnelledRmiTransport) obj);
  }
  
  private boolean equals(TunnelledRmiTransport other)
  {
    return m_url.equals(other.m_url);
  }
  
  public int hashCode()
  {
    return m_url.hashCode();
  }
  
  public String toString()
  {
    return "TunnelledRmiTransport [" + m_url + "]";
  }
  
  class PluggableInputStream extends InputStream
  {
    private InputStream m_inputStream;
    private boolean m_closed;
    
    synchronized void setInputStream(InputStream inputStream)
    {
      m_inputStream = inputStream;
      m_closed = false;
      notify();
    }
    
    public synchronized void close() throws IOException
    {
      // The closed flag makes read return -1 at its next outer check. setInputStream clears the
      // flag again.
      m_closed = true;
      if (m_inputStream != null)
      {
        m_inputStream.close();
        m_inputStream = null;
      }
      notify();
    }
    
    public synchronized int available() throws IOException
    {
      return m_inputStream == null ? 0 : m_inputStream.available();
    }
    
    /**
     * Blocks only for the first byte, then copies just what available() reports, capped at len -
     * 1. For example, with len 10 and 3 bytes available it returns 4.
     */
    public synchronized int read(byte[] b, int off, int len) throws IOException
    {
      int first = read();
      
      if (first < 0)
      {
        return first;
      }
      else
      {
        b[off ++] = (byte) first;
        
        int numToRead = Math.min(available(), len - 1);
        
        for (int i = 0; i < numToRead; i ++)
        {
          b[off ++] = (byte) read();
        }
        
        return numToRead + 1;
      }
    }
    
    /**
     * When one body ends, it is closed and the loop waits for the next body instead of returning
     * -1. The method returns -1 only after close or an interrupt.
     */
    public synchronized int read() throws IOException
    {
      try
      {
        while (!m_closed)
        {
          while (m_inputStream == null)
          {
            wait();
          }
          
          int result = m_inputStream.read();
          
          if (result >= 0)
          {
            return result;
          }
          
          m_inputStream.close();
          m_inputStream = null;
        }
      }
      catch (InterruptedException e)
      {
      }
      
      return -1;
    }
 }
  
  /**
   * Wraps the transport's shared buffers. Closing it closes both buffers, and setTimeout has no
   * effect.
   */
  class TunnelledRmiNetworkConnection implements NetworkConnection
  {
    public TunnelledRmiNetworkConnection() throws IOException
    {
      // The host is resolved at construction, which throws if it cannot be resolved.
      m_address = InetAddress.getByName(m_url.getHost());
    }

    public void close() throws IOException
    {
      m_input.close();
      m_output.close();
    }

    public InputStream getInputStream() throws IOException
    {
      return m_input;
    }

    public OutputStream getOutputStream() throws IOException
    {
      return m_output;
    }

    public int getPort()
    {
      // URL.getPort returns -1 when the URL has no explicit port.
      return m_url.getPort();
    }

    public String getTypeDescription()
    {
      return "ormi over http";
    }

    public void setTimeout(int ms) throws IOException
    {
    }

    public InetAddress getInetAddress()
    {
      return m_address;
    }
    
    private InetAddress m_address;
  }
  
  private URL m_url;
  private ByteArrayOutputStream m_output;
  private PluggableInputStream m_input;
  private RmiHttpClient m_client;
}
