/*
 * Serializes EJB object and home references with plain writeObject and, when reading them back,
 * binds them to the client ORB before use. readEJBObject goes through getStub, which connects a
 * CORBA object only when the stream is not an IIOP input stream, then narrows the result to
 * EJBObject. readEJBHome accepts either a serialized home, which it connects, or a String that it
 * resolves as a JNDI name through a new InitialContext. connect is shared by both paths and acts
 * only on RMI-IIOP stubs.
 */
package oracle.oc4j.corba;

import com.sun.corba.ee.impl.io.IIOPInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.spi.HandleDelegate;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.CORBA.Stub;
import javax.rmi.PortableRemoteObject;

import oracle.oc4j.corba.orb.OrbManager;

import org.omg.CORBA.portable.ObjectImpl;

public class IiopHandleDelegateImpl
        implements HandleDelegate {

    public void writeEJBObject(EJBObject ejb, ObjectOutputStream ostream)
            throws IOException {
        ostream.writeObject(ejb);
    }

    public void writeEJBHome(EJBHome home, ObjectOutputStream ostream)
            throws IOException {
        ostream.writeObject(home);
    }

    public EJBObject readEJBObject(ObjectInputStream istream)
            throws IOException, ClassNotFoundException {
        return (EJBObject) getStub(istream, EJBObject.class);
    }

    public EJBHome readEJBHome(ObjectInputStream istream)
            throws IOException, ClassNotFoundException {
        Context ctx = null;
        EJBHome home;
        Object obj = istream.readObject();
        if (obj instanceof EJBHome) {
            home = (EJBHome) obj;
            connect(home);
            return home;
        }
        // Anything other than an EJBHome is taken to be the binding name, so an object of another
        // type fails here with ClassCastException.
        String binding = (String) obj;
        try {
            ctx = new InitialContext();
            return ((EJBHome) ctx.lookup(binding));
        } catch (NamingException e) {
            // Naming failures surface as IOException, which the HandleDelegate read methods are
            // declared to throw.
            throw new IOException("Lookup failed: " + e);
        } finally {
            // The context is closed on every path, and an error while closing is dropped so it
            // cannot replace the lookup result or its failure.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                }
            }
        }
    }

    private void connect(Object orb_target) throws RemoteException {
        if (orb_target instanceof Stub) {
            Stub s = (Stub) orb_target;
            try {
                // A RemoteException from connect is ignored, while a RuntimeException is rethrown
                // inside a RemoteException with the same message and cause; objects that are not
                // stubs are left untouched.
                s.connect(OrbManager.getClientOrb());
            }
            catch (RemoteException ex) {
            }
            catch (RuntimeException ex) {
                throw new RemoteException(ex.getMessage(), ex);
            }

        }
    }

    private Object getStub(ObjectInputStream istream, Class stubClass)
            throws IOException, ClassNotFoundException {
        Object stub = istream.readObject();
        if (stub instanceof ObjectImpl)  {
          // Objects read from an IIOP input stream are not connected here; any other CORBA object
          // implementation is bound to the client ORB before narrowing.
          if (!(istream instanceof IIOPInputStream))
            connect(stub);
        }

        return PortableRemoteObject.narrow(stub, stubClass);
    }

}
