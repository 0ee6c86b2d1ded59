/*
 * Builds JNDI contexts for IIOP lookups from a provider URL. A plain corbaname: URL goes straight
 * to the corbaname URL context factory. A URL that carries the OPMN_IIOP_LOOKUP_URL prefix first
 * asks OpmnHelper for the matching servers, then rewrites their addresses into one or more
 * corbaname URLs. getInitialContext validates the URL, merges client ORB properties into the
 * environment and may publish the credentials as system properties. It then serves an IIOPContext
 * from a static cache keyed by URL, user name, password and application, building, wrapping and
 * storing a new one only on a miss.
 */
package oracle.j2ee.iiop;

import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.util.IIOPProperties;
import com.dorbevel.util.OpmnHelper;
import com.oracle.iiop.server.IIOPContext;
import com.sun.jndi.url.corbaname.corbanameURLContextFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import oracle.oc4j.common.CommonThreadState;
import oracle.oc4j.corba.orb.OrbManager;

public class IIOPInitialContextFactory implements InitialContextFactory {
    public static final int DEFAULT_IIOP_PORT = 900;
    public static final int OC4J_IIOP_PORT = 5555;
    public static final int OC4J_IIOP_SSL_PORT = 5556;
    public static final int OC4J_IIOP_SSL_CLIENT_SERVER_AUTH_PORT = 5557;
    /**
     * Shared by every instance and by getCorbanameContext; all contexts built here, direct or from
     * the server lookup, go through this one factory.
     */
    private static corbanameURLContextFactory factory = new corbanameURLContextFactory();
    /**
     * Static, so the cache is shared across all factory instances; the synchronized wrapper lets
     * concurrent lookups read and write it, and entries stay until resetContexts is called.
     */
    private static final Map contexts = Collections.synchronizedMap(new HashMap());
    /**
     * Selects the server-lookup path; its length of 16 characters is where parseURLAndQueryOPMN
     * starts reading the host.
     */
    private static String OPMN_IIOP_LOOKUP_URL = "opmn:corbaname::";

    public IIOPInitialContextFactory() {
        if (IIOPProperties.getIIOPRuntimeDebug())
            System.out.println("In IIOPInitialContextFactory ..");
    }

    public Context getInitialContext(Hashtable environment) throws NamingException {
        if (IIOPProperties.getIIOPRuntimeDebug())
            System.out.println("In IIOPInitialContextFactory getInitialContext..");

        // A null environment yields a null URL here, which checkProviderURLFormat turns into a
        // NamingException before the environment is read again.
        String urlString = environment == null ? null : (String) environment.get("java.naming.provider.url");
        checkProviderURLFormat(urlString);

        // extract the user name and password (if any) from the environment
        String userName = (String) environment.get("java.naming.security.principal");
        String passWord = (String) environment.get("java.naming.security.credentials");

        // Runs before the cache lookup and writes ORB client properties into the caller's own
        // Hashtable, so the caller sees those entries afterwards; they do not form part of the
        // cache key.
        setOrbProperties(environment);
        

        // Both values must be non-blank; System properties are process-wide and stay set after
        // this call returns.
        if (userNameAndPasswordNotEmpty(userName, passWord)) 
            setCredentialsSystemProperty(userName, passWord);

        // Extract the application name
        int hashPos = urlString.indexOf("#");
        String application = null;
        // A '#' at index 0 is not taken; the text after the '#' becomes the application, e.g.
        // "corbaname::h:900#/app" gives "/app", and with no '#' application stays null.
        if (hashPos > 0)
            application = urlString.substring(hashPos + 1);

        // Construct the context key used to cache contexts based on the full URL and the username/password
        String contextKey = urlString.trim() + (userName == null ? "" : userName.trim()) + (passWord == null ? "" : passWord.trim()) + application;

        // Check if the context is cached ..
        IIOPContext context = getCachedContext(contextKey);
        // The key joins the trimmed URL, user name, password and application, and a null
        // application appends the text "null". For example, URL "corbaname::h:900#/app" with user
        // "u" and password "p" gives "corbaname::h:900#/appup/app". A hit returns the same
        // IIOPContext instance without building a new context.
        if (context != null)
            return context;

        try {

            Context ctx = null;
            // The format check has already passed, so any URL without the lookup prefix starts
            // with "corbaname:" and goes straight to the URL factory.
            if (urlString.startsWith(OPMN_IIOP_LOOKUP_URL))
                ctx = createOPMNBasedContext(urlString, hashPos, application, environment);
            else
                ctx = (Context) factory.getObjectInstance(urlString, null, null, environment);

            // This NamingException is caught just below and rethrown as a new one that carries
            // only its message.
            if (ctx == null) {
                throw new NamingException("Underlying factory returned null context. Factory is:" + factory.getClass());
            }

            // cache the created context
            context = new IIOPContext(ctx, environment);
            // Only contexts that were created successfully are cached; a failed lookup leaves no
            // entry, so the next call tries again.
            contexts.put(contextKey, context);
            return context;
        } catch (Exception ex) {
            if (IIOPProperties.getIIOPRuntimeDebug()) {
                ex.printStackTrace();
            }

            // Every exception, including a NumberFormatException from an unparsable port on the
            // lookup path, becomes a NamingException with only the original message; the stack
            // trace prints only when IIOP runtime debug is on.
            throw new NamingException(ex.getMessage());
        }
    }

    /**
     * True only when both values are non-null and hold a non-whitespace character; a blank
     * password alone keeps the system properties unset.
     */
    private boolean userNameAndPasswordNotEmpty(String userName, String passWord) {
        boolean retVal = false;

        if (userName != null && userName.trim().length() > 0) {
            if (passWord != null && passWord.trim().length() > 0) {
                retVal = true;
            }
        }

        return retVal;
    }

    private void setCredentialsSystemProperty(String userName, String passWord) {
        System.setProperty("java.naming.security.principal", userName);
        System.setProperty("java.naming.security.credentials", passWord);
    }

    /**
     * Clears the cache for every instance, so later lookups build fresh contexts even for keys
     * seen before.
     */
    public static void resetContexts() {
        contexts.clear();
    }

    /**
     * Passes a null URL, so the factory works from env alone; the result is not cached.
     */
    public static Context getCorbanameContext(Hashtable env) throws Exception {
        return (Context) factory.getObjectInstance(null, null, null, env);
    }

    private IIOPContext getCachedContext(String contextKey) {
        return (IIOPContext) contexts.get(contextKey);
    }

    /**
     * A single-colon "corbaname:" prefix is enough to pass; the lookup prefix is tested separately
     * because it begins with a different scheme.
     */
    private void checkProviderURLFormat(String urlString) throws NamingException {
        if (urlString == null) {
            throw new NamingException("Environment is missing a java.naming.provider.url attribute - nowhere to connect");
        }

        if (!urlString.startsWith("corbaname:") && !urlString.startsWith(OPMN_IIOP_LOOKUP_URL)) {
            throw new NamingException("Provider URL must be of the form [opmn:]corbaname::host:port#/appname ");
        }
    }

    /**
     * hashPos and application come from getInitialContext's own parse of the same URL, so both
     * steps agree on where the '#' is.
     */
    private Context createOPMNBasedContext(String urlString, int hashPos, String application, Hashtable environment) throws Exception {
        ServerIdentification[] servers = parseURLAndQueryOPMN(urlString, hashPos, application);
        return createContextOPMN(servers, application, environment);
    }

    /**
     * Splits the text after the prefix into host, port and instance name, with defaults of port
     * "6003" and instance "home". For example, "opmn:corbaname::hostA:6004:inst1#app" gives host
     * "hostA", port "6004" and instance "inst1", while "opmn:corbaname::hostA#app" keeps both
     * defaults.
     */
    private ServerIdentification[] parseURLAndQueryOPMN(String urlString, int hashPos, String applicationName) {
        int opmnAddrStart = OPMN_IIOP_LOOKUP_URL.length();
        String host, port = "6003", oc4jInstanceName = "home";

        // The search starts one past the prefix, so a colon in the very first host position is not
        // taken as the separator.
        int colonPos = urlString.indexOf(":", opmnAddrStart+1);
        if (colonPos > 0) {
            host = urlString.substring(opmnAddrStart, colonPos);
            int nextColonPos = urlString.indexOf(":", colonPos+1);
            if (nextColonPos > 0) {
                port = urlString.substring(colonPos+1, nextColonPos);
                // The instance name runs to the '#', or to the end when no '#' follows it.
                if (hashPos > 0)
                    oc4jInstanceName = urlString.substring(nextColonPos+1, hashPos);
                else
                    oc4jInstanceName = urlString.substring(nextColonPos+1);
            } else {
                if (hashPos > 0) //if # before end of string
                    port = urlString.substring(colonPos+1, hashPos);
                else
                    port = urlString.substring(colonPos+1);
            }
        } else {
            // With no colon, everything up to the '#', or to the end, is the host.
            if (hashPos > 0)
                host = urlString.substring(opmnAddrStart, hashPos);
            else
                host = urlString.substring(opmnAddrStart);
        }

        return getServersFromOpmn(host, port, oc4jInstanceName, applicationName);
    }

    // Asks OPMN for the OC4J servers offering the application over IIOP
    ServerIdentification[] getServersFromOpmn(String host, String port, String oc4jInstanceName, String applicationName) {
        // Integer.parseInt throws on a non-numeric port, such as the "" produced by "host:#app";
        // getInitialContext turns that into a NamingException.
        return OpmnHelper.getOc4jServers(host, Integer.parseInt(port), oc4jInstanceName, "iiop", applicationName);
    }

    private Context createContextOPMN(ServerIdentification[] servers, String application, Hashtable environment) throws Exception {
        // An empty server list raises a NamingException instead of producing a context.
        if (servers.length > 0) {
            // Both builders append address, port and an optional "#application" to this bare
            // prefix.
            StringBuffer buf = new StringBuffer("corbaname::");

            Context ctx;
            if (servers.length == 1) {
                ctx = getContextOPMNOneServer(buf, servers, application, environment);
            } else {
                ctx = getContextOPMNManyServers(buf, servers, application, environment);
            }

            return ctx;
        } else {
            throw new NamingException("No OC4J instances found");
        }
    }

    /*
     * Create a context when there are many servers registered with opmn. 
     */
    Context getContextOPMNManyServers(StringBuffer buf, ServerIdentification[] servers, String application, Hashtable environment) throws Exception {
        // Builds one URL per server and passes the whole String array to the factory; e.g. servers
        // a:1 and b:2 with application "/x" give "corbaname::a:1#/x" and "corbaname::b:2#/x".
        String[] urls = new String[servers.length];
        for (int i = 0; i < urls.length; i++) {
            buf.append(servers[i].getAddress());
            buf.append(":");
            buf.append(servers[i].getPort());
            if (application != null) {
                buf.append("#");
                buf.append(application);
            }
            urls[i] = buf.toString();
            // Cuts the buffer back to the prefix so each URL holds only its own server; this
            // relies on buf starting with exactly "corbaname::".
            buf.delete("corbaname::".length(), buf.length());
        }
        return (Context) factory.getObjectInstance(urls, null, null, environment);
    }


    /*
     * create a context when only one server is registered with opmn.
     */
    Context getContextOPMNOneServer(StringBuffer buf, ServerIdentification[] servers, String application, Hashtable environment) throws Exception {
        // Only servers[0] is read; createContextOPMN calls this only for a one-element array.
        buf.append(servers[0].getAddress());
        buf.append(":");
        buf.append(servers[0].getPort());
        if (application != null) {
            buf.append("#");
            buf.append(application);
        }
        // Unlike the many-server path, a single String URL is passed here.
        return (Context) factory.getObjectInstance(buf.toString(), null, null, environment);
    }

    /**
     * Sets the thread-level client-specific ORB properties in given map.
     */
    @SuppressWarnings("unchecked")
    private void setOrbProperties(Map environment) {
        // Only non-application threads receive the ORB client properties, and a null environment
        // is skipped.
        if(!CommonThreadState.getCurrent().isApplicationThread()) {
            if(environment != null)
                environment.putAll(OrbManager.getClientProperties());
        }
    }
}
