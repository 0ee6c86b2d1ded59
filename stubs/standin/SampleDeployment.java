package standin;

import com.dorbevel.server.administration.ResourceFinder;
import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.deployment.EJBReference;
import com.oracle.naming.LookupFactory;

import java.io.File;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * Stand-in for an application deployed on the application server for application clients, held
 * by the stand-in ORMI server (OrmiServer) in one application's naming: the sample bean's home
 * at "ejb/SampleHome", a queue at "jms/SampleQueue", a data source (its naming Reference) at
 * "jdbc/SampleDS", and at "java:comp/ResourceFinder" the finder that gives the location of the
 * bean an ejb-ref names.
 *
 *   java -cp target/classes:... standin.SampleDeployment PORT APPLICATION USER:PASSWORD...
 */
public class SampleDeployment
{
    /** The deployed beans: ejb-name, location of the home, home interface. */
    private static final String[][] BEANS = { { "SampleBean", "ejb/SampleHome", SampleHome.class.getName() } };

    /** Starts an ORMI stand-in on the loopback port with the samples in the application. */
    public static void main(String[] args) throws Exception
    {
        Map users = new HashMap();
        for (int i = 2; i < args.length; i++)
            users.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        OrmiServer server = new OrmiServer(users, new File[0]);
        int port = server.start(Integer.parseInt(args[0]));
        bind(server.naming(args[1]), server.getClassLoader());
        System.out.println("ORMI stand-in with the application-client samples on ormi://127.0.0.1:" + port + "/" + args[1]);
        Thread.currentThread().join();
    }

    public static void bind(NamingTree tree, ClassLoader loader) throws NamingException
    {
        tree.bind(BEANS[0][1], new Home(loader));
        tree.bind("java:comp/ResourceFinder", new Finder(tree));
        tree.bind("jms/SampleQueue", new Queue("SampleQueue"));
        tree.bind("jdbc/SampleDS", new Reference("javax.sql.DataSource", new StringRefAddr("url", "jdbc:standin:sample")));
    }

    /** The location of the bean named ejbName, or else of the one with that home interface. */
    static String find(String ejbName, String home) throws InstantiationException
    {
        if (ejbName != null && ejbName.indexOf('#') >= 0)
            ejbName = ejbName.substring(ejbName.indexOf('#') + 1);
        for (int i = 0; i < BEANS.length; i++)
            if (ejbName != null ? BEANS[i][0].equals(ejbName) : BEANS[i][2].equals(home))
                return BEANS[i][1];
        throw new InstantiationException("No bean " + (ejbName != null ? ejbName : "with home " + home) + " is deployed");
    }

    public static class Home implements SampleHome
    {
        private final ClassLoader m_loader;

        Home(ClassLoader loader)
        {
            m_loader = loader;
        }

        public Sample create()
        {
            return new SampleImpl(BEANS[0][0], m_loader);
        }

        /**
         * A container that follows the EJB specification returns the bean's meta data here. This
         * stub never does; it always throws RemoteException.
         */
        public EJBMetaData getEJBMetaData() throws RemoteException
        {
            throw new RemoteException("The stand-in keeps no bean meta data");
        }

        /**
         * An EJB container likewise returns a home handle for the home. This stub always throws
         * RemoteException instead.
         */
        public HomeHandle getHomeHandle() throws RemoteException
        {
            throw new RemoteException("The stand-in makes no home handles");
        }

        public void remove(Handle handle) throws RemoveException
        {
            throw new RemoveException("The sample bean keeps no state to remove");
        }

        public void remove(Object primaryKey) throws RemoveException
        {
            throw new RemoveException("A session bean has no primary key");
        }
    }

    public static class Finder implements ResourceFinder
    {
        private final NamingTree m_tree;

        Finder(NamingTree tree)
        {
            m_tree = tree;
        }

        public Object getEjbBinding(EJBReference ref) throws InstantiationException
        {
            return LookupFactory.createBinding(EJBHome.class, getLocation(ref));
        }

        /** The server holds no connector resources. */
        public Object getJCAConnectionResource(Context context, String loc, ResourceReference ref)
        {
            return null;
        }

        public String getLocation(EJBReference ref) throws InstantiationException
        {
            return find(ref.getLink(), ref.getHome());
        }

        public String getLocation(String ejbName, String module) throws InstantiationException
        {
            return find(ejbName, null);
        }

        public Set getLocations(String iface)
        {
            Set locations = new HashSet();
            for (int i = 0; i < BEANS.length; i++)
                if (BEANS[i][2].equals(iface))
                    locations.add(BEANS[i][1]);
            return locations;
        }

        public Map getLocations(Map ejbs) throws InstantiationException
        {
            Map locations = new HashMap();
            for (Iterator i = ejbs.keySet().iterator(); i.hasNext();)
            {
                String ejbName = (String) i.next();
                locations.put(ejbName, find(ejbName, null));
            }
            return locations;
        }

        public EJBHome getEJBHome(String bean, String jndiName, String home, String remote, String ejbLink, boolean global)
            throws InstantiationException
        {
            return (EJBHome) m_tree.lookup(find(ejbLink != null ? ejbLink : bean, home));
        }
    }

    /** A queue, as a client sees one in naming. */
    public static class Queue implements javax.jms.Queue, Serializable
    {
        private final String m_name;

        Queue(String name)
        {
            m_name = name;
        }

        public String getQueueName()
        {
            return m_name;
        }

        public String toString()
        {
            return "Queue " + m_name;
        }
    }
}
