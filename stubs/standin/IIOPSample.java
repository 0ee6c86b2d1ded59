package standin;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the sample object the stand-in IIOP server binds (see IIOPServer).
 */
public interface IIOPSample extends EJBObject {
    String greet(String name, int times) throws RemoteException;

    int divide(int a, int b) throws SampleException, RemoteException;

    /** The GSSUP user the server authenticated for this call, null when none. */
    String caller() throws RemoteException;
}
