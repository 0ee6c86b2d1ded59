package standin;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home of the sample bean the stand-in ORMI server deploys for application clients.
 */
public interface SampleHome extends EJBHome
{
    Sample create() throws CreateException, RemoteException;
}
