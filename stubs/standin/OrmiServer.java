package standin;

import com.dorbevel.net.SocketNetworkConnection;
import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.server.rmi.Credentials;
import com.dorbevel.server.rmi.OrmiServerConnection;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import oracle.j2ee.rmi.RMIMessages;

/**
 * Stand-in for the application server's ORMI service, on loopback: users and passwords given
 * at start, one naming tree per application (each starts with a Sample bound at "sample"),
 * remote calls on the objects it hands out, and class data from its class loader, which
 * also reads the class directories given at start. Connections are served by
 * com.dorbevel.server.rmi.OrmiServerConnection.
 *
 *   java -cp target/classes standin.OrmiServer PORT USER:PASSWORD... [classes=DIR]
 *        [ssl=SSLPORT:KEYSTORE:STOREPASSWORD] [cluster=HOST:PORT]...
 *
 * ssl= adds an SSL listener with that key store; cluster= names another server of its
 * cluster, listed after itself in its answer to a cluster lookup.
 */
public class OrmiServer
{
    /** What a lookup of an unbound name answers. */
    public static final Object NOT_BOUND = new Object();

    private final Map m_users;
    private final ClassLoader m_classLoader;
    private final Map m_trees = new HashMap();
    private final List m_listeners = new ArrayList();
    private final Set m_connections = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap()));
    private final AtomicLong m_objectIds = new AtomicLong();
    private final AtomicLong m_released = new AtomicLong();
    private final List m_cluster = new ArrayList();

    public OrmiServer(Map users, File[] classDirectories) throws MalformedURLException
    {
        m_users = users;
        URL[] urls = new URL[classDirectories.length];
        for (int i = 0; i < urls.length; i++)
            urls[i] = classDirectories[i].toURI().toURL();
        m_classLoader = new URLClassLoader(urls, OrmiServer.class.getClassLoader());
    }

    /**
     * Listens on the loopback port (0 for a free one) and returns the port; the server is
     * then the first of its cluster's servers.
     */
    public int start(int port) throws IOException
    {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        synchronized (m_cluster)
        {
            m_cluster.add(new ServerIdentification("127.0.0.1", socket.getLocalPort()));
        }
        listen(socket);
        return socket.getLocalPort();
    }

    /**
     * Also listens for SSL on the loopback port (0 for a free one) with the key store given
     * (PKCS12 or JKS); returns the port.
     */
    public int startSsl(int port, String keyStore, String password) throws IOException, GeneralSecurityException
    {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(keyStore), password.toCharArray()), password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        ServerSocket socket = context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        listen(socket);
        return socket.getLocalPort();
    }

    /**
     * Adds another server of its cluster to its answer to a cluster lookup.
     */
    public void addClusterServer(String host, int port)
    {
        synchronized (m_cluster)
        {
            m_cluster.add(new ServerIdentification(host, port));
        }
    }

    /**
     * Serves the connections a listening socket accepts (a plain or an SSL one).
     */
    public void listen(final ServerSocket listener)
    {
        m_listeners.add(listener);
        daemon(new Runnable()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        final Socket socket = listener.accept();
                        socket.setTcpNoDelay(true);
                        daemon(new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    OrmiServerConnection.serve(OrmiServer.this, new SocketNetworkConnection(socket));
                                }
                                catch (IOException e)
                                {
                                    close(socket);
                                }
                            }
                        });
                    }
                }
                catch (IOException closed)
                {
                }
            }
        });
    }

    private static void daemon(Runnable task)
    {
        Thread thread = new Thread(task, "OrmiServer");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Socket socket)
    {
        try
        {
            socket.close();
        }
        catch (IOException ignored)
        {
        }
    }

    /**
     * Stops listening and disconnects every client (they are told with a disconnect command).
     */
    public void stop() throws IOException
    {
        for (int i = 0; i < m_listeners.size(); i++)
            ((ServerSocket) m_listeners.get(i)).close();
        Object[] connections;
        synchronized (m_connections)
        {
            connections = m_connections.toArray();
            m_connections.clear();
        }
        for (int i = 0; i < connections.length; i++)
            ((OrmiServerConnection) connections[i]).disconnect("Server stopped", false);
    }

    /**
     * Keeps the connections that are logged in, to disconnect them on stop.
     */
    public void connected(OrmiServerConnection connection, boolean open)
    {
        if (open)
            m_connections.add(connection);
        else
            m_connections.remove(connection);
    }

    /**
     * Checks a login; returns null when accepted, else the message the client gets. Refusals
     * are logged.
     */
    public String login(final String user, String password, String application)
    {
        Credentials credentials = new Credentials()
        {
            public String getUsername()
            {
                return user;
            }
        };
        if (!m_users.containsKey(user))
        {
            RMIMessages.infoLoginFailedWithUnknownUser(application, credentials);
            return "Invalid username or password for " + application;
        }
        if (!m_users.get(user).equals(password))
        {
            RMIMessages.infoLoginFailedWithBadPassword(application, credentials);
            return "Invalid username or password for " + application;
        }
        return null;
    }

    public synchronized NamingTree naming(String application)
    {
        NamingTree tree = (NamingTree) m_trees.get(application);
        if (tree == null)
        {
            tree = new NamingTree();
            try
            {
                tree.bind("sample", new SampleImpl("sample", m_classLoader));
            }
            catch (javax.naming.NamingException e)
            {
                throw new IllegalStateException(e);
            }
            m_trees.put(application, tree);
        }
        return tree;
    }

    public ClassLoader getClassLoader()
    {
        return m_classLoader;
    }

    /**
     * The servers a cluster lookup (request 228) answers for an application.
     */
    public List getClusterServers(String application)
    {
        synchronized (m_cluster)
        {
            return new ArrayList(m_cluster);
        }
    }

    public long nextObjectId()
    {
        return m_objectIds.incrementAndGet();
    }

    public void released(long id)
    {
        m_released.incrementAndGet();
    }

    /**
     * How many remote objects clients have released.
     */
    public long getReleasedCount()
    {
        return m_released.get();
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("usage: java standin.OrmiServer PORT USER:PASSWORD... [classes=DIR]");
            System.exit(2);
        }
        Map users = new HashMap();
        List directories = new ArrayList();
        List options = new ArrayList();
        String[] http = null;
        for (int i = 1; i < args.length; i++)
        {
            if (args[i].startsWith("ssl=") || args[i].startsWith("cluster="))
                options.add(args[i]);
            else if (args[i].startsWith("classes="))
                directories.add(new File(args[i].substring("classes=".length())));
            else if (args[i].startsWith("http="))
                http = args[i].substring("http=".length()).split(":");
            else
                users.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        OrmiServer server = new OrmiServer(users, (File[]) directories.toArray(new File[directories.size()]));
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("ORMI stand-in listening on ormi://127.0.0.1:" + port + "/APPLICATION, users " + users.keySet());
        for (int i = 0; i < options.size(); i++)
        {
            String option = (String) options.get(i);
            String value = option.substring(option.indexOf('=') + 1);
            int first = value.indexOf(':');
            int last = value.lastIndexOf(':');
            if (option.startsWith("cluster="))
                server.addClusterServer(value.substring(0, last), Integer.parseInt(value.substring(last + 1)));
            else
                System.out.println("and on ormis://127.0.0.1:" + server.startSsl(Integer.parseInt(value.substring(0, first)),
                    value.substring(first + 1, last), value.substring(last + 1)) + "/APPLICATION");
        }
        if (http != null)
        {
            // the HTTP tunnel: http=PORT:Basic or http=PORT:KeyExchange
            OrmiHttpTunnel tunnel = new OrmiHttpTunnel(server, Integer.parseInt(http[0]), http[1]);
            System.out.println("ORMI HTTP tunnel on http://127.0.0.1:" + tunnel.getPort() + "/APPLICATION, " + http[1] + " authentication");
        }
        Thread.currentThread().join();
    }
}
