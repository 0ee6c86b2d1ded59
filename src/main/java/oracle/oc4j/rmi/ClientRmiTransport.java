/*
 * Client side of an ORMI connection; subclasses supply the network connection, its location and
 * how a finished request is sent. connectToServer must run first. It opens the connection,
 * exchanges connection headers and swaps public keys with the server, then sends the user name,
 * encrypted password and domain and reads one status byte. After that, each request is written
 * into its own buffered object stream from createDiscreteMessageOut and handed whole to
 * sendRequest, while replies are read through RMIClientInputStream. The timeout set on a transport
 * is carried over to copies made with the copy constructor.
 */
package oracle.oc4j.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIClientInputStream;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMILoginFailedException;
import com.dorbevel.server.rmi.RMIOutputStream;
import com.dorbevel.server.rmi.RMIProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import javax.naming.AuthenticationException;

import oracle.oc4j.security.ExchangingEncryptor;

/**
 * The client's end of an ORMI connection: requests go out as discrete messages, replies come
 * back on one continuous object stream.
 */
public abstract class ClientRmiTransport extends RmiTransport
{
    /**
     * Read timeout in milliseconds, applied when connectToServer opens a connection.
     */
    private int m_timeout;

    public ClientRmiTransport()
    {
    }

    public ClientRmiTransport(ClientRmiTransport other)
    {
        m_timeout = other.m_timeout;
    }

    /**
     * A transport over a plain or SSL socket to a server.
     */
    public static ClientRmiTransport createSocketTransport(InetAddress address, int port, boolean secure)
    {
        // ClientSocketRmiTransport chooses a plain or an SSL socket according to secure.
        return new ClientSocketRmiTransport(address, port, secure);
    }

    public abstract ClientRmiTransport cloneTransport();

    public abstract NetworkConnection createNetworkConnection() throws IOException;

    public abstract String getLocation();

    protected abstract void sendRequest(byte[] message) throws IOException;

    /**
     * The read timeout of the connections made from now on, in milliseconds; 0 waits without end.
     */
    public void setTimeout(int ms)
    {
        m_timeout = ms;
    }

    /**
     * Opens the connection, exchanges connection headers and logs in: the password travels
     * encrypted with a key agreed with the server.
     */
    public void connectToServer(RMIClientConnection owner, RMIProtocol protocol, String user, String password, String domain)
        throws IOException, RMILoginFailedException, AuthenticationException
    {
        openConnection(createNetworkConnection());
        // Set right after opening, so the header exchange and login below are already bounded by
        // the timeout.
        setDisconnectTimeout(m_timeout);
        OutputStream out = getOutputStream();
        InputStream in = getInputStream();
        protocol.writeConnectionHeader(out);
        out.flush();
        // The callback throws for whatever type it is given, so a header that reports a connection
        // type ends the login with RMILoginFailedException.
        protocol.readConnectionHeader(in, new RMIProtocol.ConnectionTypeValidation()
        {
            public void validateConnectionType(int connectionType) throws RMILoginFailedException
            {
                throw new RMILoginFailedException("Server answered with connection type " + connectionType);
            }
        });
        ExchangingEncryptor encryptor = ExchangingEncryptor.create();
        // The server speaks first in the key exchange; its public key must be read before the
        // password can be encrypted for it.
        encryptor.setRemotePublicKey(readBytes(in));
        // A null user or domain goes out as an empty string, so the four login fields are always
        // present in this order: user, public key, encrypted password, domain.
        IOUtils.writeUTF(out, user == null ? "" : user);
        writeBytes(out, encryptor.getLocalPublicKey());
        writeBytes(out, encryptor.getEncryptedValue(password));
        IOUtils.writeUTF(out, domain == null ? "" : domain);
        out.flush();
        // A single status byte; read() returns -1 on a closed stream, which falls to the default
        // branch and becomes an IOException.
        int status = in.read();
        switch (status)
        {
            case RMIConnection.MESSAGE_LOGIN_OK:
                return;
            case RMIConnection.MESSAGE_INVALID_LOGIN:
                // Each refusal code is followed by a UTF reason string, which becomes the
                // exception message.
                throw new AuthenticationException(IOUtils.readUTF(in));
            case RMIConnection.MESSAGE_BAD_IP:
            case RMIConnection.MESSAGE_NOT_ALLOWED:
            case RMIConnection.MESSAGE_FORBIDDEN:
                throw new RMILoginFailedException(IOUtils.readUTF(in));
            default:
                throw new IOException("Unexpected login answer: " + status);
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException
    {
        // A compressed-int length prefix, then exactly that many bytes; the loop repeats short
        // reads until the array is full.
        byte[] bytes = new byte[IOUtils.readCompressedInt(in)];
        int done = 0;
        while (done < bytes.length)
        {
            int read = in.read(bytes, done, bytes.length - done);
            // The stream ended before the announced length was reached.
            if (read < 0)
                throw new IOException("Connection closed during login");
            done += read;
        }
        return bytes;
    }

    private static void writeBytes(OutputStream out, byte[] bytes) throws IOException
    {
        IOUtils.writeCompressedInt(out, bytes.length);
        out.write(bytes);
    }

    protected ClassLoaderObjectInputStream createObjectInputStream(InputStream in, RMIConnection connection)
        throws IOException
    {
        return new RMIClientInputStream(in, (RMIClientConnection) connection);
    }

    protected RMIOutputStream createOutputStream(OutputStream out, RMIConnection connection)
        throws IOException
    {
        return new RMIOutputStream(out, connection);
    }

    /**
     * Each request is an object stream of its own, buffered and then sent whole.
     */
    public MessageOut createDiscreteMessageOut(RMIConnection connection) throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The object stream writes into the byte buffer, so nothing reaches the network until send
        // is called.
        final RMIOutputStream out = doCreateObjectOutputStream(bytes, connection);
        return new MessageOut()
        {
            public ObjectOutputStream getOutputStream()
            {
                return out;
            }

            public void send() throws IOException
            {
                // Flushing first moves buffered object data into bytes before the array is taken.
                out.flush();
                sendRequest(bytes.toByteArray());
            }
        };
    }
}
