package standin;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The remote interface of the sample object the stand-in ORMI server binds at "sample".
 */
public interface Sample extends Remote
{
    String getName() throws RemoteException;

    int add(int a, int b) throws RemoteException;

    String join(List parts, char separator) throws RemoteException;

    /** Refuses text that is not a number. */
    long parse(String text) throws Refused, RemoteException;

    /** Another remote object. */
    Sample child(String name) throws RemoteException;

    /** The name of a remote object of this server passed back. */
    String nameOf(Sample other) throws RemoteException;

    /** The principals of the Subject the call carried. */
    String[] principals() throws RemoteException;

    /** An object of a class the server was given at start. */
    Object make(String className) throws Refused, RemoteException;

    /** Answers after a while. */
    String pause(long millis) throws RemoteException;

    class Refused extends Exception
    {
        public Refused(String message)
        {
            super(message);
        }
    }
}
