/*
 * Gives small integer ids to sets of remote interface names and builds, per class loader, the
 * proxy type that implements them. addReceivedType appends an entry and returns its index as the
 * id; getCachedType later resolves that id by loading the named interfaces in the caller's loader.
 * Both of those methods are synchronized on the cache; clear is not.
 */
package oracle.oc4j.rmi;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import com.dorbevel.server.rmi.RMIInterfaceType;
import com.dorbevel.server.rmi.RemoteInvocationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.WeakHashMap;

public class ClientRmiTypeCache
{
    /**
     * Count of filled slots in receivedTypes; valid ids are the indices below it.
     */
    private int receivedTypesLength = 0;

    /**
     * Starts with 10 slots and doubles when full.
     */
    private InterfaceTypeCache[] receivedTypes = new InterfaceTypeCache[10];

    private static final Class[] INVOCATIONHANDLER_ARG = new Class[] { InvocationHandler.class };

    public void clear()
    {
        this.receivedTypesLength = 0;
        this.receivedTypes = new InterfaceTypeCache[10];
    }

    public synchronized RMIInterfaceType getCachedType(int id, ClassLoader cl)
        throws OracleRemoteException
    {
        // Ids at or past the filled count are rejected, including any handed out before a clear.
        if (id < this.receivedTypesLength) {
            try {
                return this.receivedTypes[id].getInterfaceType(cl);
            } catch (ClassNotFoundException e){
                throw new OracleRemoteException("Unable to create InterfaceType: " + e.getMessage());
            } catch (NoSuchMethodException e) {
                throw new OracleRemoteException("Unable to create InterfaceType: " + e.getMessage());
            }
        } else {
            throw new OracleRemoteException("Unknown type id");
        }
    }

    public synchronized int addReceivedType(String[] intfTypes)
        throws OracleRemoteException
    {
        // A matching name set reuses the existing entry object, so its per-loader proxy types are
        // shared, but a new id is still appended. For example, receiving {A,B} twice yields ids 0
        // and 1 pointing at one entry.
        for (int i=0; i<receivedTypesLength; i++)
            if (this.receivedTypes[i].matchesInterfaces(intfTypes))
                return addNewReceivedType(this.receivedTypes[i]);

        return addNewReceivedType(new InterfaceTypeCache(intfTypes));
    }

    private int addNewReceivedType(InterfaceTypeCache typeInfo)
    {
        // Example: with all 10 slots used, the array grows to 20 and the eleventh entry goes at
        // index 10.
        if (this.receivedTypesLength >= this.receivedTypes.length)
        {
            InterfaceTypeCache[] temp = this.receivedTypes;
            this.receivedTypes = new InterfaceTypeCache[temp.length * 2];
            System.arraycopy(temp, 0, this.receivedTypes, 0, temp.length);
        }

        this.receivedTypes[this.receivedTypesLength] = typeInfo;
        // Post-increment returns the index just filled, then counts it.
        return this.receivedTypesLength++;
    }


    private static class InterfaceTypeCache
    {
        private String[] m_interfaceNames;

        private WeakHashMap m_rmiInterfaces = new WeakHashMap();

        public InterfaceTypeCache(String[] intfNames)
        {
            this.m_interfaceNames = intfNames;
        }

        boolean matchesInterfaces(String[] intfTypes)
        {
            // Order-insensitive multiset comparison: each stored name must remove one occurrence
            // and nothing may remain. For example, {A,B} matches {B,A} but not {A,B,B}.
            ArrayList al = new ArrayList(Arrays.asList(intfTypes));

            for (int i=0; i<m_interfaceNames.length; i++)
                if (!al.remove(m_interfaceNames[i]))
                    return false;

            return al.isEmpty();
        }

        RMIInterfaceType getInterfaceType(ClassLoader cl)
            throws ClassNotFoundException, NoSuchMethodException
        {
            // The type is held weakly: its proxy class keeps the loader that is the weak key
            WeakReference cached = (WeakReference) m_rmiInterfaces.get( cl );
            RMIInterfaceType rmiInterfaceType = cached == null ? null : (RMIInterfaceType) cached.get();
            if (rmiInterfaceType == null)
            {
                Class[] classes = getNamedInterfaces( m_interfaceNames, cl );

                // Stores the proxy constructor that takes an InvocationHandler, so later instances
                // need no fresh reflective lookup.
                rmiInterfaceType = new RMIInterfaceType(classes, Proxy.getProxyClass(cl, classes).getConstructor(INVOCATIONHANDLER_ARG));

                m_rmiInterfaces.put(cl, new WeakReference(rmiInterfaceType));
            }

            return rmiInterfaceType;
        }

        private Class[] getNamedInterfaces(String[] interfaceClassNames, ClassLoader loaderInUse)
            throws ClassNotFoundException
        {
            // The extra final slot holds a fixed marker interface, so every proxy also implements
            // it after the named ones.
            Class[] interfaceClasses = new Class[interfaceClassNames.length + 1];
            for (int i=0; i<interfaceClassNames.length; i++)
                interfaceClasses[i] = Class.forName( interfaceClassNames[i], true, loaderInUse );

            interfaceClasses[interfaceClassNames.length] = RemoteInvocationHandler.COM_DORBEVEL_SERVER_RMI_EVERMINDREMOTE;

            return interfaceClasses;
        }
    }
}
