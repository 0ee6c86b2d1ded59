/*
 * Client transport that reaches a server over a plain or secure socket at a fixed address and
 * port. Each request goes out as a compressed length followed by the message bytes. After the base
 * connect, a further message carrying the domain name is sent. Equality needs the same address,
 * port and security flag, and the hash uses only address and port. Cloning copies these settings
 * through a private copy constructor.
 */
package oracle.oc4j.rmi;

import com.dorbevel.io.IOUtils;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.net.SocketNetworkConnection;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMIConnectionException;
import com.dorbevel.server.rmi.RMILoginFailedException;
import com.dorbevel.server.rmi.RMIProtocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.util.HexDisplay;

public class ClientSocketRmiTransport extends ClientRmiTransport
{
    private static Logger m_logger;
    private InetAddress m_address;
    private int m_port;
    private boolean m_secure;

    protected ClientSocketRmiTransport(InetAddress address, int port, boolean secure)
    {
        this.m_address = address;
        this.m_port = port;
        this.m_secure = secure;
    }

    /**
     * The copy also runs the base copy constructor, so base state is carried over as that
     * constructor decides.
     */
    public ClientRmiTransport cloneTransport()
    {
        return new ClientSocketRmiTransport(this);
    }

    private ClientSocketRmiTransport(ClientSocketRmiTransport source)
    {
        super(source);
        this.m_address = source.m_address;
        this.m_port = source.m_port;
        this.m_secure = source.m_secure;
    }

    public NetworkConnection createNetworkConnection()
        throws IOException
    {
        // Each call opens a new socket; the secure flag is passed on to choose how the socket is
        // made.
        return new SocketNetworkConnection(RMIClientConnection.createSocket(this.m_address, this.m_port, this.m_secure));
    }

    public String getLocation()
    {
        return this.m_address + ":" + this.m_port;
    }

    public void connectToServer(RMIClientConnection owner, RMIProtocol clientProtocol, String user, String passwd, String domain)
        throws IOException, RMILoginFailedException, AuthenticationException
    {
        // The domain message is built only after the base connect returns, so it goes over the
        // connection just set up.
        super.connectToServer(owner, clientProtocol, user, passwd, domain);
        MessageOut connectInfo = clientProtocol.createRequest(this, owner);
        // Written as a command byte followed by the domain as a UTF string.
        connectInfo.getOutputStream().write(RMIConnection.MESSAGE_SET_DOMAIN);
        connectInfo.getOutputStream().writeUTF(domain);
        connectInfo.send();
    }

    /**
     * Synchronized so the length and body of frames from different threads never interleave on the
     * stream.
     */
    protected synchronized void sendRequest(byte[] message)
        throws IOException
    {
        OutputStream outputStream = getOutputStream();
        // A null stream means the transport was disconnected or never opened.
        if(outputStream == null)
            throw new RMIConnectionException("Disconnected from server", 1);
        if (m_logger.isLoggable(Level.FINER))
        {
            m_logger.log(Level.FINER, "Transmitting " + message.length + " bytes");
            m_logger.log(Level.FINER, HexDisplay.format(message));
        }
        // The length prefix lets the receiver read exactly one message before decoding it.
        IOUtils.writeCompressedInt(outputStream, message.length);
        outputStream.write(message);
        outputStream.flush();
    }

    public String toString()
    {
        return "ClientSocketRmiTransport[ address = " + this.m_address + ", port = " + this.m_port + (this.m_secure ? ", secure" : "") + " ]";
    }

    public boolean equals(Object ob)
    {
        // The base check requires ob to be of this exact class, so the cast below only runs on a
        // matching instance.
        return super.equals(ob) && equals((ClientSocketRmiTransport)ob);
    }

    private boolean equals(ClientSocketRmiTransport ob)
    {
        return this.m_port == ob.m_port && this.m_secure == ob.m_secure && this.m_address.equals(ob.m_address);
    }

    public int hashCode()
    {
        // The secure flag is left out of the hash; equal objects still hash alike because equality
        // also needs the same port and address.
        return this.m_port + this.m_address.hashCode();
    }


    static
    {
        m_logger = TraceLogger.getLogger(ClientSocketRmiTransport.class);
    }
}
