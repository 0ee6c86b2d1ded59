package com.sun.jndi.url.corbaname;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;
import javax.naming.spi.ResolveResult;

import org.glassfish.jndi.cosnaming.CNCtx;
import org.omg.CORBA.ORB;

/**
 * Replacement for the corbaname: URL context factory that left the JDK with java.corba; it hands
 * on to the ORB's CNCtx. The ORB used is the one under "java.naming.corba.orb" in the environment,
 * else one made once from the environment's properties (so the ORB initializers they name run).
 */
public class corbanameURLContextFactory implements ObjectFactory {
    private static final String ORB_PROP = "java.naming.corba.orb";
    private ORB m_orb;

    /**
     * urlInfo is a URL (the context it names), an array of URLs (the first that works) or null
     * (a context whose lookup takes whole corbaname: URLs).
     */
    public Object getObjectInstance(Object urlInfo, Name name, Context nameCtx, Hashtable env) throws Exception {
        if (urlInfo == null)
            return urlContext(env);
        if (urlInfo instanceof String)
            return getUsingURL((String) urlInfo, env);
        String[] urls = (String[]) urlInfo;
        NamingException last = new NamingException("no URL given");
        for (int i = 0; i < urls.length; i++) {
            try {
                return getUsingURL(urls[i], env);
            } catch (NamingException e) {
                last = e;
            }
        }
        throw last;
    }

    Object getUsingURL(String url, Hashtable env) throws NamingException {
        Hashtable withOrb = env == null ? new Hashtable() : (Hashtable) env.clone();
        if (withOrb.get(ORB_PROP) == null)
            withOrb.put(ORB_PROP, getOrb(withOrb));
        ResolveResult res = CNCtx.createUsingURL(url, withOrb);
        Context ctx = (Context) res.getResolvedObj();
        try {
            return ctx.lookup(res.getRemainingName());
        } finally {
            ctx.close();
        }
    }

    private synchronized ORB getOrb(Hashtable env) {
        if (m_orb == null) {
            Properties props = new Properties();
            for (Iterator it = env.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getKey() instanceof String && e.getValue() instanceof String)
                    props.put(e.getKey(), e.getValue());
            }
            m_orb = ORB.init(new String[0], props);
        }
        return m_orb;
    }

    private Context urlContext(final Hashtable env) {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getDeclaringClass() == Object.class) {
                    try {
                        return m.invoke(this, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
                if (m.getName().equals("lookup"))
                    return getUsingURL(args[0].toString(), env);
                if (m.getName().equals("getEnvironment"))
                    return env;
                if (m.getName().equals("close"))
                    return null;
                throw new OperationNotSupportedException(m.getName() + " of a corbaname: URL context");
            }
        });
    }
}
