package oracle.oc4j.rmi;

import java.net.InetAddress;
import java.rmi.RemoteException;

/**
 * A failure of a remote operation; it remembers the server it came from.
 */
public class OracleRemoteException extends RemoteException
{
    private InetAddress m_server;

    public OracleRemoteException(String message)
    {
        super(message);
    }

    public OracleRemoteException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * This records the server the failure came from, and a later call replaces it.
     */
    public void receive(InetAddress server)
    {
        m_server = server;
    }
}
