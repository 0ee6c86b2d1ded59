/*
 * Routes each naming call by its name. Names equal to java:comp/env or below it go to the env
 * context with the prefix stripped, and all other names go unchanged to the remote context. The
 * Name overloads flatten their argument to a string and reuse the string forms. Environment calls,
 * name composition, closing and the namespace name always use the remote context.
 */
package com.dorbevel.server;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * The context an application client gets: names under java:comp/env go to the context built from
 * its descriptors, every other name to the server's context.
 */
public class ApplicationClientContext
  implements Context
{
  /**
   * Matched as a whole component: "java:comp/environment" is not an env name and goes to the
   * remote context.
   */
  private static final String ENV_PREFIX = "java:comp/env";

  /**
   * Receives every name outside the env prefix, plus all environment and close calls.
   */
  private Context m_remote;
  /**
   * Receives env names without the prefix, so it sees "jdbc/ds" for "java:comp/env/jdbc/ds".
   */
  private Context m_env;

  public ApplicationClientContext(Context remote, Context env)
  {
    m_remote = remote;
    m_env = env;
  }

  private boolean isEnvName(String name)
  {
    // The "/" in the second test stops a longer first component from matching.
    return name.equals(ENV_PREFIX) || name.startsWith(ENV_PREFIX + "/");
  }

  private Context getContext(String name)
  {
    return isEnvName(name) ? m_env : m_remote;
  }

  /** The name as the chosen context knows it: java:comp/env names lose the prefix. */
  private String getLocalName(String name)
  {
    // Cuts the prefix and its slash: "java:comp/env/jdbc/ds" becomes "jdbc/ds", while the bare
    // "java:comp/env" (13 chars) is cut at min(13, 14) = 13 and becomes "", which names the env
    // context itself.
    return isEnvName(name) ? name.substring(Math.min(name.length(), ENV_PREFIX.length() + 1)) : name;
  }

  public Object lookup(String name) throws NamingException {
    return getContext(name).lookup(getLocalName(name));
  }

  public Object lookup(Name name) throws NamingException {
    return lookup(name.toString());
  }

  public void bind(String name, Object obj) throws NamingException {
    getContext(name).bind(getLocalName(name), obj);
  }

  public void bind(Name name, Object obj) throws NamingException {
    bind(name.toString(), obj);
  }

  public void rebind(String name, Object obj) throws NamingException {
    getContext(name).rebind(getLocalName(name), obj);
  }

  public void rebind(Name name, Object obj) throws NamingException {
    rebind(name.toString(), obj);
  }

  public void unbind(String name) throws NamingException {
    getContext(name).unbind(getLocalName(name));
  }

  public void unbind(Name name) throws NamingException {
    unbind(name.toString());
  }

  /** Both names must be in the same context. */
  public void rename(String oldName, String newName) throws NamingException {
    // The context is picked from oldName only; newName loses the prefix when it is an env name,
    // and otherwise goes as given to that same context.
    getContext(oldName).rename(getLocalName(oldName), getLocalName(newName));
  }

  public void rename(Name oldName, Name newName) throws NamingException {
    rename(oldName.toString(), newName.toString());
  }

  public NamingEnumeration list(String name) throws NamingException {
    return getContext(name).list(getLocalName(name));
  }

  public NamingEnumeration list(Name name) throws NamingException {
    return list(name.toString());
  }

  public NamingEnumeration listBindings(String name) throws NamingException {
    return getContext(name).listBindings(getLocalName(name));
  }

  public NamingEnumeration listBindings(Name name) throws NamingException {
    return listBindings(name.toString());
  }

  public void destroySubcontext(String name) throws NamingException {
    getContext(name).destroySubcontext(getLocalName(name));
  }

  public void destroySubcontext(Name name) throws NamingException {
    destroySubcontext(name.toString());
  }

  public Context createSubcontext(String name) throws NamingException {
    return getContext(name).createSubcontext(getLocalName(name));
  }

  public Context createSubcontext(Name name) throws NamingException {
    return createSubcontext(name.toString());
  }

  public Object lookupLink(String name) throws NamingException {
    // Unlike SubContext and MapContext, this passes the call on to the chosen context's own
    // lookupLink rather than turning it into a lookup.
    return getContext(name).lookupLink(getLocalName(name));
  }

  public Object lookupLink(Name name) throws NamingException {
    return lookupLink(name.toString());
  }

  public NameParser getNameParser(String name) throws NamingException {
    return getContext(name).getNameParser(getLocalName(name));
  }

  public NameParser getNameParser(Name name) throws NamingException {
    return getNameParser(name.toString());
  }

  public String composeName(String name, String prefix) throws NamingException {
    // Composition follows the remote context's rules, even for env names.
    return m_remote.composeName(name, prefix);
  }

  public Name composeName(Name name, Name prefix) throws NamingException {
    return m_remote.composeName(name, prefix);
  }

  public Object addToEnvironment(String propName, Object propVal) throws NamingException {
    return m_remote.addToEnvironment(propName, propVal);
  }

  public Object removeFromEnvironment(String propName) throws NamingException {
    return m_remote.removeFromEnvironment(propName);
  }

  public Hashtable getEnvironment() throws NamingException {
    // Reports only the remote environment; the env context's environment is never read or changed
    // here.
    return m_remote.getEnvironment();
  }

  /** Closes the server's context; the descriptor context holds nothing to release. */
  public void close() throws NamingException {
    m_remote.close();
  }

  public String getNameInNamespace() throws NamingException {
    return m_remote.getNameInNamespace();
  }
}
