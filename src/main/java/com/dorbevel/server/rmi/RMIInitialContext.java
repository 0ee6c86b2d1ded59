/*
 * Builds an RMI naming context from a caller-supplied environment table. get() picks one of three
 * RMIClient context kinds from the "oracle.j2ee.rmi.loadBalance" entry and copies the environment
 * into it. It binds the credentials to the current thread when both are present, registers SSL
 * values when the provider URL calls for a secure protocol, and only then opens the remote
 * connections.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.util.RMIProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import oracle.j2ee.naming.SecurityContextHelper;
import oracle.oc4j.security.OC4JSSLSocketFactory;
import oracle.oc4j.security.SSLUtils;

public class RMIInitialContext
{
    private Hashtable environment;
    private final SecurityContextHelper m_securityContextHelper;

    public RMIInitialContext(Hashtable environment)
    {
        // Uses the shared SecurityContextHelper; the package-private constructor lets another
        // helper be supplied instead.
        this(environment, SecurityContextHelper.getInstance());
    }

    RMIInitialContext(Hashtable environment, SecurityContextHelper securityContextHelper)
    {
        this.environment = environment;
        m_securityContextHelper = securityContextHelper;
    }

    public Context get() throws NamingException
    {
        RMIClient rmiClient = RMIClient.getInstance();
        RMIClientContext context;

        // The per-context test runs first, so a value of "context" never reaches the on-lookup
        // test. Any other explicit value, such as "none", falls through to the shared context from
        // getContext.
        if (isRandomizePerContext(environment))
        {
            context = rmiClient.createDedicatedContext(environment);
        }
        else if (isRandomizeOnLookup(environment))
        {
            context = rmiClient.createRandomizeOnLookupContext(environment);
        }
        else
        {
            context = rmiClient.getContext(environment);
        }

        context.environment = new HashMap(environment);

        // The test reads the credentials from the new context, while the values handed to the
        // helper are read from this object's environment table.
        if ((context.getUserName() != null) && (context.getPassword() != null))
        {
            m_securityContextHelper.associateUserToThread(getUserName(), getPassword());
        }

        // SSL values are registered before establishRemoteConnections, so they are already in
        // place under "rmi" when the connections open.
        if (isSecureProtocol())
        {
            establishSSLConfig();
        }

        context.establishRemoteConnections();

        return context;
    }

    boolean isSecureProtocol()
    {
        String providerUrl = getProviderURL();

        // With no provider URL the protocol counts as plain, and no SSL setup happens.
        if (null == providerUrl)
        {
            return false;
        }

        try
        {
            return RMILocation.createRMILocation(providerUrl).isSecureProtocol();
        }
        catch (NamingException e)
        {
            // an unparsable URL is treated as secure
            return true;
        }
    }

    void establishSSLConfig() throws NamingException
    {
        SSLUtils.Values defaultValues = null;

        // If the default values cannot be read, defaultValues stays null and is passed on to
        // getValues as null.
        try
        {
            defaultValues = SSLUtils.getDefaultValues(false);

        }
        catch (IOException e)
        {
            ;
        }

        try
        {
            SSLUtils.Values values = SSLUtils.getValues(null, environment,
                null, "rmi", defaultValues);

            // A second attempt with getDefaultValues(true) runs only when the first set is not
            // specified; if neither set is specified, nothing is registered.
            if (values.isSpecified())
            {
                OC4JSSLSocketFactory.registerSSLUtilValues("rmi", values);
            }
            else
            {
                defaultValues = SSLUtils.getDefaultValues(true);
                values = SSLUtils.getValues(null, environment, null, "rmi",
                    defaultValues);

                if (values.isSpecified())
                {
                    OC4JSSLSocketFactory.registerSSLUtilValues("rmi", values);
                }
            }
        }
        catch (IOException e)
        {
            // Only the message of the IOException is kept.
            throw new NamingException(e.getMessage());
        }
    }

    private String getPassword()
    {
        return (String) environment.get("java.naming.security.credentials");
    }

    private String getUserName()
    {
        return (String) environment.get("java.naming.security.principal");
    }

    private String getProviderURL()
    {
        return (String) environment.get("java.naming.provider.url");
    }

    private static boolean isRandomizePerContext(Hashtable environment)
    {
        if (environment == null)
        {
            return false;
        }

        Object randomizeObject = environment.get("oracle.j2ee.rmi.loadBalance");

        // Matching ignores case, so "Context" and "CONTEXT" both select a dedicated context.
        return randomizeObject != null &&
            "context".equalsIgnoreCase(randomizeObject.toString());
    }

    private static boolean isRandomizeOnLookup(Hashtable environment)
    {
        if (environment == null)
        {
            return false;
        }

        Object randomizeObject = environment.get("oracle.j2ee.rmi.loadBalance");

        // if not specified, fall back to the RMIProperties setting
        if (randomizeObject == null)
        {
            // Here an absent entry defers to RMIProperties, whereas isRandomizePerContext treats
            // an absent entry as false.
            return RMIProperties.getLoadBalanceOnLookup();
        }
        else
        {
            return "lookup".equalsIgnoreCase(randomizeObject.toString());
        }
    }
}
