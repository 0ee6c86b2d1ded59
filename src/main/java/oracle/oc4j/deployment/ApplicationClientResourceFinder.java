/*
 * Resolves EJB references, locations and homes for an application client by handing the work to a
 * delegate resource finder found in the naming context given at construction. The delegate is
 * looked up on first need and kept in a field, so later queries reuse it. The lookup tries an
 * internal JNDI name first and then a component-scoped one. getEjbBinding asks the delegate only
 * when the reference carries no location of its own.
 */
package oracle.oc4j.deployment;

import com.dorbevel.server.administration.ResourceFinder;
import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.BeanBinding;
import com.dorbevel.server.ejb.deployment.EJBReference;
import com.oracle.naming.LookupFactory;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import oracle.oc4j.rmi.OracleRemoteException;

public class ApplicationClientResourceFinder
    implements ResourceFinder
{
    private Context context;
    private ResourceFinder finder;

    public ApplicationClientResourceFinder(Context context)
    {
        this.context = context;
    }

    /**
     * A reference that is not an endpoint and has no home interface gets a bean binding; any other
     * gets an EJBHome binding. For example, an endpoint reference always takes the EJBHome path.
     */
    public Object getEjbBinding(EJBReference ejbRef)
        throws InstantiationException, RemoteException
    {
        String loc = ejbRef.getLocation();

        if (loc == null)
            loc = this.getLocation(ejbRef);

        Object destination = null;
        if (!ejbRef.isEndpoint() && (ejbRef.getHome() == null))
            destination = BeanBinding.createBinding(loc);
        else
            destination = LookupFactory.createBinding(EJBHome.class, loc);

        return destination;
    }

    /**
     * Offers no JCA connection resources; callers always get null.
     */
    public Object getJCAConnectionResource(Context localContext, String loc, ResourceReference ref)
        throws InstantiationException
    {
        return null;
    }

    public String getLocation(EJBReference reference)
        throws InstantiationException, RemoteException
    {
        return this.getFinder().getLocation(reference);
    }

    public String getLocation(String ejbname, String module)
        throws RemoteException, InstantiationException
    {
        return this.getFinder().getLocation(ejbname, module);
    }

    public Set getLocations(String iface)
        throws RemoteException, InstantiationException
    {
        return this.getFinder().getLocations(iface);
    }

    public Map getLocations(Map ejbs)
        throws RemoteException, InstantiationException
    {
        return this.getFinder().getLocations(ejbs);
    }

    public EJBHome getEJBHome(String bean, String jndiName, String home, String remote, String ejblink, boolean global)
        throws RemoteException, InstantiationException
    {
        return this.getFinder().getEJBHome(bean, jndiName, home, remote, ejblink, global);
    }

    /**
     * If both names fail, the first lookup's error is the one reported, wrapped as a remote
     * exception.
     */
    private ResourceFinder lookupResourceFinder()
        throws RemoteException
    {
        try {
            return narrowToResourceFinder(this.context.lookup("oc4j:internal/ResourceFinder"));
        } catch (NamingException e) {
            try {
                return narrowToResourceFinder(this.context.lookup("java:comp/ResourceFinder"));
            } catch (NamingException e2) {
                throw new OracleRemoteException(e.getMessage(), e);
            }
        }
    }

    /**
     * Narrowing lets a remote stub from the context be used as the interface; it is protected so a
     * subclass can change the conversion.
     */
    protected ResourceFinder narrowToResourceFinder(Object obj)
    {
        return (ResourceFinder)PortableRemoteObject.narrow(obj, ResourceFinder.class);
    }

    private ResourceFinder getFinder()
        throws RemoteException
    {
        // A failed lookup throws before assignment and leaves the field null, so the next call
        // tries the lookup again.
        if (this.finder == null)
            this.finder = this.lookupResourceFinder();

        return this.finder;
    }

}
