/*
 * Base for RMI transports: keeps one network connection with buffered raw streams, and lazily
 * builds object streams over them through factory methods subclasses supply. Continuous messages
 * use the shared object output stream, closed off by a flush and reset. Incoming discrete messages
 * are length-prefixed and read whole into memory before deserialization. When a security manager
 * is installed, stream creation runs in a privileged block. openConnection must come before any
 * stream use; disconnect clears every stream and records why.
 */
package oracle.oc4j.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.net.NetworkConnection;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMIOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

public abstract class RmiTransport implements RmiCommandSource
{
    private static Logger m_logger;
    private NetworkConnection m_connection;
    private String m_disconnectMessage;
    private OutputStream m_outputStream;
    private InputStream m_inputStream;
    private ClassLoaderObjectInputStream in;
    private RMIOutputStream out;
    /**
     * Written by sendConnectionStreamHeader and checked byte by byte by
     * readConnectionStreamHeader.
     */
    protected static final byte OBJECT_STREAM_HEADER[] = {
        -84, -19, 0, 5
    };

    public synchronized boolean isConnected()
    {
        return m_connection != null;
    }

    public synchronized void disconnect(String desc)
    {
        // Later calls do nothing once the connection is cleared.
        if(!isConnected())
            return;
        try
        {
            in = null;
            out = null;
            m_outputStream = null;
            m_inputStream = null;
            // A null reason is stored as empty, so a non-null message marks a disconnect while
            // openConnection resets it to null.
            m_disconnectMessage = desc != null ? desc : "";
            m_connection.close();
        }
        catch(IOException e)
        {
            return;
        }
        finally
        {
            m_connection = null;
        }
    }

    public synchronized void openConnection(NetworkConnection networkConnection)
        throws IOException
    {
        // Replaces the current connection without closing it; the raw streams are buffered, so
        // writers must flush for data to leave.
        m_connection = networkConnection;
        m_disconnectMessage = null;
        m_outputStream = new BufferedOutputStream(m_connection.getOutputStream());
        m_inputStream = new BufferedInputStream(m_connection.getInputStream());
    }

    public InputStream getInputStream()
    {
        return m_inputStream;
    }

    public OutputStream getOutputStream()
    {
        return m_outputStream;
    }

    protected void createObjectInputStream(RMIConnection connection)
        throws IOException
    {
        in = doCreateInputStream(getInputStream(), connection);
    }

    /**
     * Without a security manager the subclass factory runs directly; otherwise it runs privileged.
     * An IOException it throws is rethrown as is, and any other checked exception is wrapped in a
     * remote exception.
     */
    public ClassLoaderObjectInputStream doCreateInputStream(final InputStream in, final RMIConnection connection)
        throws IOException
    {
        if(System.getSecurityManager() == null)
            return createObjectInputStream(in, connection);
        try
        {
            return (ClassLoaderObjectInputStream) AccessController.doPrivileged(new PrivilegedExceptionAction()
                {
                    public Object run()
                        throws IOException
                    {
                        return createObjectInputStream(in, connection);
                    }
                });
        }
        catch(PrivilegedActionException pe)
        {
            if(pe.getException() instanceof IOException)
                throw (IOException) pe.getException();
            else
                throw new OracleRemoteException("Error creating stream", pe.getException());
        }
    }

    protected abstract ClassLoaderObjectInputStream createObjectInputStream(InputStream inputStream, RMIConnection connection)
        throws IOException;
    
    protected abstract RMIOutputStream createOutputStream(OutputStream outputStream, RMIConnection connection)
        throws IOException;

    protected void createObjectOutputStream(RMIConnection connection)
        throws IOException
    {
        out = doCreateObjectOutputStream(getOutputStream(), connection);
    }

    /**
     * Same privileged pattern and exception unwrapping as doCreateInputStream, for the output
     * side.
     */
    protected RMIOutputStream doCreateObjectOutputStream(final OutputStream out, final RMIConnection connection)
        throws IOException
    {
        if(System.getSecurityManager() == null)
            return createOutputStream(out, connection);
        try
        {
            return (RMIOutputStream) AccessController.doPrivileged(new PrivilegedExceptionAction()
                {
                    public Object run()
                        throws IOException
                    {
                        return createOutputStream(out, connection);
                    }
                });
        }
        catch(PrivilegedActionException pe)
        {
            if(pe.getException() instanceof IOException)
                throw (IOException) pe.getException();
            else
                throw new OracleRemoteException("Error creating stream", pe.getException());
        }
    }

    public ClassLoaderObjectInputStream getObjectInputStream()
    {
        return in;
    }

    public RMIOutputStream getObjectOutputStream()
    {
        return out;
    }

    public void annotateException(OracleRemoteException exception)
    {
        // Needs an open connection; records the peer address on the exception.
        exception.receive(m_connection.getInetAddress());
    }

    public NetworkConnection getAddressContainer()
    {
        return m_connection;
    }

    public String getConnectionType()
    {
        return !isConnected() ? "Disconnected" : m_connection.getTypeDescription();
    }

    public void setDisconnectTimeout(int timeout)
        throws IOException
    {
        // Applies the timeout to the current connection, so a connection must be open.
        m_connection.setTimeout(timeout);
    }

    public String getDisconnectMessage()
    {
        return m_disconnectMessage;
    }

    public boolean equals(Object ob)
    {
        // Equal only to an instance of exactly the same class; subclasses add their own field
        // checks on top.
        return ob != null && ob.getClass().equals(getClass());
    }

    /**
     * Output is closed before input; if closing output throws, input is not closed, yet the
     * finally block still clears both references.
     */
    public synchronized void closeDataStreams()
    {
        try
        {
            if(out != null)
                out.close();
            if(in != null)
                in.close();
        }
        catch(IOException ioe)
        {
            return;
        }
        finally
        {
            out = null;
            in = null;
        }
    }

    public abstract MessageOut createDiscreteMessageOut(RMIConnection connection)
        throws IOException;

    public MessageOut createContinuousMessageOut(RMIConnection client)
        throws IOException
    {
        return new ContinuousMessageOut(client);
    }

    public RmiCommandSource.MessageIn createContinuousMessageIn(final RMIConnection client)
        throws IOException
    {
        // the object input stream is created lazily on first use
        return new RmiCommandSource.MessageIn()
            {

                // Shares the transport's single input stream, so every continuous message reads
                // from one object stream.
                public ClassLoaderObjectInputStream getInputStream()
                    throws IOException
                {
                    if(in == null)
                        createObjectInputStream(client);
                    return in;
                }

            };
    }

    public RmiCommandSource.MessageIn createDiscreteMessageIn(RMIConnection server)
        throws IOException
    {
        return new DiscreteMessageIn(getInputStream(), server);
    }

    /**
     * Reset after flush makes the next message write objects out in full rather than as
     * back-references to ones already sent.
     */
    protected void completeMessage()
        throws IOException
    {
        getObjectOutputStream().flush();
        getObjectOutputStream().reset();
    }

    protected RMIOutputStream getObjectOutputStreamUnconditionally(RMIConnection client)
        throws IOException
    {
        RMIOutputStream out = getObjectOutputStream();
        if(out == null)
        {
            createObjectOutputStream(client);
            out = getObjectOutputStream();
        }
        return out;
    }

    protected void sendConnectionStreamHeader()
        throws IOException
    {
        getOutputStream().write(OBJECT_STREAM_HEADER);
        getOutputStream().flush();
    }

    protected void readConnectionStreamHeader()
        throws IOException
    {
        for(int x = 0; x < OBJECT_STREAM_HEADER.length; x++)
        {
            // A -1 from end of stream casts to byte -1, which matches no header byte, so a short
            // stream also fails.
            byte b = (byte) getInputStream().read();
            if(b != OBJECT_STREAM_HEADER[x])
                throw new IOException("Bad stream header");
        }

    }

    static
    {
        m_logger = TraceLogger.getLogger(RmiTransport.class);
    }

    public interface MessageOut
    {
        ObjectOutputStream getOutputStream();

        void send()
            throws IOException;
    }

    /**
     * Reads one whole length-prefixed message into memory at construction and then exposes an
     * object stream over that copy, so the raw stream is left at the start of the next message.
     */
    class DiscreteMessageIn
    implements RmiCommandSource.MessageIn
{
    private ClassLoaderObjectInputStream m_messageStream;

    public DiscreteMessageIn(InputStream is, RMIConnection connection)
        throws IOException
    {
        int length = IOUtils.readCompressedInt(is);
        if(length < 0)
            throw new IOException("Invalid message length: " + length);
        if(m_logger.isLoggable(Level.FINER))
            m_logger.log(Level.FINER, "Receiving message with " + length + " bytes");
        // Reads in chunks of at most 8192 bytes; for a length of 20000 that is reads of 8192, 8192
        // and 3616, or more reads if any return fewer bytes.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte chunk[] = new byte[chunkSize];
        do
        {
            // A zero length skips reading and yields an empty buffer.
            if(length <= 0)
                break;
            int read = is.read(chunk, 0, Math.min(chunk.length, length));
            if(m_logger.isLoggable(Level.FINER))
                m_logger.log(Level.FINER, "Received " + read + " bytes of message");
            // A negative count means the stream ended before the declared length arrived.
            if(read < 0)
                throw new EOFException("Unable to read to the end of the message");
            buffer.write(chunk, 0, read);
            length -= read;
        } while(true);
        m_messageStream = doCreateInputStream(new ByteArrayInputStream(buffer.toByteArray()), connection);
    }

    public ClassLoaderObjectInputStream getInputStream()
        throws IOException
    {
        return m_messageStream;
    }
}

    /**
     * Writes into the transport's shared object output stream; send only flushes and resets it,
     * adding no length prefix.
     */
    private class ContinuousMessageOut
    implements RmiTransport.MessageOut
{

    public ObjectOutputStream getOutputStream()
    {
        return _out;
    }

    public void send()
        throws IOException
    {
        completeMessage();
    }

    private RMIOutputStream _out;

    public ContinuousMessageOut(RMIConnection connection)
        throws IOException
    {
            _out = getObjectOutputStreamUnconditionally(connection);
    }
}

}
