package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.net.NetworkConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import standin.OrmiServer;

/**
 * Stand-in for the server's end of one ORMI connection over the HTTP tunnel (served by
 * standin.OrmiHttpTunnel): an OrmiServerConnection for the application named by the request
 * path, without a socket login, whose requests come one by one as POST bodies and whose
 * answers (its continuous object stream, less the stream header) are handed back for the POST's
 * response.
 */
public class TunnelledOrmiConnection extends OrmiServerConnection
{
  private final ByteArrayOutputStream m_answers;

  public TunnelledOrmiConnection(OrmiServer server, InetAddress client, String application) throws IOException
  {
    this(server, new Network(client));
    receiveDomainSetting(application);
  }

  private TunnelledOrmiConnection(OrmiServer server, Network network) throws IOException
  {
    super(server, network);
    m_answers = network.m_answers;
  }

  /**
   * Reads the client's connection header and gives the server's.
   */
  public synchronized byte[] connect(byte[] header) throws IOException, RMILoginFailedException
  {
    getProtocol().readConnectionHeader(new ByteArrayInputStream(header), new RMIProtocol.ConnectionTypeValidation()
    {
      public void validateConnectionType(int type) throws RMILoginFailedException
      {
        throw new RMILoginFailedException("Connection type " + type + " is not served");
      }
    });
    // the object stream starts now; its header never goes to the client
    getTransport().createContinuousMessageOut(this);
    getTransport().getOutputStream().flush();
    m_answers.reset();
    getProtocol().writeConnectionHeader(m_answers);
    return answers();
  }

  /**
   * Serves one discrete request and gives the answers it wrote.
   */
  public synchronized byte[] serve(byte[] request) throws IOException
  {
    ClassLoaderObjectInputStream in = getTransport().doCreateInputStream(new ByteArrayInputStream(request), this);
    processReceivedCommand(in.read(), in);
    return answers();
  }

  private byte[] answers()
  {
    byte[] answers = m_answers.toByteArray();
    m_answers.reset();
    return answers;
  }

  private static class Network implements NetworkConnection
  {
    private final InetAddress m_client;
    private final ByteArrayOutputStream m_answers = new ByteArrayOutputStream();

    Network(InetAddress client)
    {
      m_client = client;
    }

    public void close()
    {
    }

    public InputStream getInputStream()
    {
      return new ByteArrayInputStream(new byte[0]);
    }

    public OutputStream getOutputStream()
    {
      return m_answers;
    }

    public void setTimeout(int ms)
    {
    }

    public String getTypeDescription()
    {
      return "ormi over http";
    }

    public InetAddress getInetAddress()
    {
      return m_client;
    }

    public int getPort()
    {
      return 0;
    }
  }
}
