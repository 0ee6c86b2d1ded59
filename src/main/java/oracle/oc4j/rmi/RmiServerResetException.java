package oracle.oc4j.rmi;

import com.dorbevel.server.rmi.RMIConnectionException;

/**
 * The server no longer knows this client's session and the client must connect again.
 */
public class RmiServerResetException extends RMIConnectionException
{
    /**
     * Being a connection exception, it is caught wherever connection failures are handled.
     */
    public RmiServerResetException(String message)
    {
        super(message, 1);
    }
}
