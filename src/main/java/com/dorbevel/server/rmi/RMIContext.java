/*
 * Implements JNDI naming for one application by forwarding bind, rebind, unbind and rename to the
 * RMIClient manager, passing this context and, where a value is stored, an RMIBinding. Listing
 * asks the subclass's getListValues for a map of names and wraps it in a ListEnumeration.
 * m_bindings is a local record of bound values: putBinding adds to it, a successful unbind removes
 * from it, and rename can only move names found there. Every IOException from the manager is
 * turned into a CommunicationException that keeps the IOException as its root cause.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.naming.SubContext;
import com.dorbevel.net.AddressContainer;
import com.dorbevel.util.RMIProperties;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.AlreadyBoundException;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Referenceable;

import oracle.j2ee.naming.SecurityContextHelper;

/**
 * A JNDI context of one application (its domain) on the servers an RMIClient connects to.
 */
public abstract class RMIContext implements Context
{
  /**
   * Returned by getName and shown by toString.
   */
  String domain;
  /**
   * Kept as the very map the constructor received, so addToEnvironment and removeFromEnvironment
   * change that map and anyone holding it sees the change.
   */
  Map environment;
  protected SecurityContextHelper m_securityContextHelper;
  private final RMIClient m_manager;
  /**
   * Maps a name to its RMIBinding. Every access synchronizes on the map itself, because binding,
   * unbinding and renaming can run on different threads.
   */
  private final Map m_bindings = new HashMap();

  protected RMIContext(RMIClient manager, String domain, Map environment, SecurityContextHelper securityContextHelper)
  {
    m_manager = manager;
    this.domain = domain;
    this.environment = environment;
    m_securityContextHelper = securityContextHelper;
  }

  public RMIClient getManager()
  {
    return m_manager;
  }

  public String getName()
  {
    return domain;
  }

  /**
   * True when the provider URL names the servers through the process manager (opmn:).
   */
  public boolean getOpmnFlag()
  {
    Object url = environment.get(Context.PROVIDER_URL);
    return url != null && url.toString().trim().startsWith("opmn:");
  }

  /**
   * True when the servers are shuffled before every lookup (load balancing mode "lookup").
   */
  public boolean needToShuffle()
  {
    Object mode = environment.get("oracle.j2ee.rmi.loadBalance");
    // With no property set, the RMIProperties default decides. With the property set, only
    // "lookup" in any case gives true: "LOOKUP" gives true, "none" gives false.
    return mode == null ? RMIProperties.getLoadBalanceOnLookup() : "lookup".equalsIgnoreCase(mode.toString());
  }

  public String getUserName()
  {
    // Returns null when no principal is set; a non-String value fails the cast.
    return (String) environment.get(Context.SECURITY_PRINCIPAL);
  }

  public String getPassword()
  {
    return (String) environment.get(Context.SECURITY_CREDENTIALS);
  }

  /**
   * This is the only way entries reach the record that rename consults.
   */
  void putBinding(String name, RMIBinding binding)
  {
    synchronized (m_bindings)
    {
      m_bindings.put(name, binding);
    }
  }

  /**
   * The returned map goes from each name to its class name, or to its value when retrieveBindings
   * is true; in that mode the value "<context>" marks a sub-context. getList passes null for
   * classes.
   */
  protected abstract Map getListValues(String name, AddressContainer classes, boolean retrieveBindings)
    throws IOException, NamingException;

  public Hashtable getEnvironment() throws NamingException
  {
    // Returns a copy, so changing the result leaves this context alone. Hashtable refuses nulls,
    // so a null key or value in the environment throws here.
    return new Hashtable(environment);
  }

  public Object lookup(Name name) throws NamingException
  {
    return lookup(name.toString());
  }

  /**
   * Links are not followed separately; this is the same call as lookup(String), which the subclass
   * supplies.
   */
  public Object lookupLink(String name) throws NamingException
  {
    return lookup(name);
  }

  public Object lookupLink(Name name) throws NamingException
  {
    return lookup(name);
  }

  public void bind(String name, Object value) throws NamingException
  {
    try
    {
      // getTypeFlags decides whether the binding is marked DISTRIBUTE. An AlreadyBoundException
      // from the manager becomes the JNDI NameAlreadyBoundException.
      getManager().bind(this, name, new RMIBinding(value, getTypeFlags(value)));
    }
    catch (AlreadyBoundException e)
    {
      throw new NameAlreadyBoundException(e.getMessage());
    }
    catch (IOException e)
    {
      throw toNamingException(e);
    }
  }

  public void bind(Name name, Object value) throws NamingException
  {
    bind(name.toString(), value);
  }

  public void rebind(String name, Object value) throws NamingException
  {
    try
    {
      getManager().rebind(this, name, new RMIBinding(value, getTypeFlags(value)));
    }
    catch (IOException e)
    {
      throw toNamingException(e);
    }
  }

  public void rebind(Name name, Object value) throws NamingException
  {
    rebind(name.toString(), value);
  }

  /**
   * A client may bind only what can be sent to the server.
   */
  private static int getTypeFlags(Object value)
  {
    // Null counts as sendable. A plain object that is neither Serializable, Remote nor
    // Referenceable gets no flags.
    return value == null || value instanceof Serializable || value instanceof Remote || value instanceof Referenceable
      ? RMIBinding.DISTRIBUTE : 0;
  }

  public void unbind(String name) throws NamingException
  {
    try
    {
      // The local record is cleared only after the manager returns without error, so a failed
      // unbind leaves the entry in place.
      getManager().unbind(this, name, RMIBinding.DISTRIBUTE);
    }
    catch (IOException e)
    {
      throw toNamingException(e);
    }
    synchronized (m_bindings)
    {
      m_bindings.remove(name);
    }
  }

  public void unbind(Name name) throws NamingException
  {
    unbind(name.toString());
  }

  /**
   * Binds the value of the old name under the new one, then unbinds the old name.
   */
  public void rename(String oldName, String newName) throws NamingException
  {
    // Looking the name up first makes an unknown name fail with lookup's own exception before the
    // local record is checked. The value it returns is not used.
    lookup(oldName);
    RMIBinding binding;
    synchronized (m_bindings)
    {
      binding = (RMIBinding) m_bindings.get(oldName);
    }
    // A name that was never recorded through putBinding cannot be renamed, even when lookup found
    // it.
    if (binding == null)
      throw new OperationNotSupportedException("Only bound values can be renamed: " + oldName);
    try
    {
      getManager().rename(this, oldName, newName, binding, false);
    }
    catch (IOException e)
    {
      throw toNamingException(e);
    }
  }

  public void rename(Name oldName, Name newName) throws NamingException
  {
    rename(oldName.toString(), newName.toString());
  }

  public NamingEnumeration list(String name) throws NamingException
  {
    // false asks for class names, so the enumeration yields NameClassPair entries rather than
    // Binding entries.
    return new ListEnumeration(getList(name, false), name, false);
  }

  public NamingEnumeration list(Name name) throws NamingException
  {
    return list(name.toString());
  }

  public NamingEnumeration listBindings(String name) throws NamingException
  {
    return new ListEnumeration(getList(name, true), name, true);
  }

  public NamingEnumeration listBindings(Name name) throws NamingException
  {
    return listBindings(name.toString());
  }

  private Map getList(String name, boolean retrieveBindings) throws NamingException
  {
    try
    {
      // The map is fetched in full before the enumeration is built.
      return getListValues(name, null, retrieveBindings);
    }
    catch (IOException e)
    {
      throw toNamingException(e);
    }
  }

  public void destroySubcontext(String name) throws NamingException
  {
    // A sub-context is removed the same way as any other name.
    unbind(name);
  }

  public void destroySubcontext(Name name) throws NamingException
  {
    unbind(name);
  }

  /**
   * The server makes the contexts of a name when something is bound under it.
   */
  public Context createSubcontext(String name) throws NamingException
  {
    // Makes no server call; the returned SubContext only pairs this context with the name.
    return new SubContext(this, name);
  }

  public Context createSubcontext(Name name) throws NamingException
  {
    return createSubcontext(name.toString());
  }

  public NameParser getNameParser(String name) throws NamingException
  {
    return new NameParser()
    {
      public Name parse(String text) throws NamingException
      {
        // Every name is parsed as a CompositeName, whatever name the parser was asked for.
        return new CompositeName(text);
      }
    };
  }

  public NameParser getNameParser(Name name) throws NamingException
  {
    return getNameParser(name.toString());
  }

  public Name composeName(Name name, Name prefix) throws NamingException
  {
    // The prefix is cloned so addAll does not change the caller's Name. For example, prefix "a/b"
    // and name "c" give "a/b/c".
    return ((Name) prefix.clone()).addAll(name);
  }

  public String composeName(String name, String prefix) throws NamingException
  {
    return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
  }

  public Object addToEnvironment(String propName, Object propVal) throws NamingException
  {
    // Returns the previous value, or null when the property was not set.
    return environment.put(propName, propVal);
  }

  public Object removeFromEnvironment(String propName) throws NamingException
  {
    return environment.remove(propName);
  }

  public void close() throws NamingException
  {
    getManager().closeContext(this, "Context closed");
  }

  public String getNameInNamespace() throws NamingException
  {
    return "";
  }

  public String toString()
  {
    return "RMIContext[" + domain + "]";
  }

  private static NamingException toNamingException(IOException e)
  {
    // A CommunicationException keeps only the message, so the IOException is attached as the root
    // cause to keep its stack.
    NamingException ne = new CommunicationException(e.getMessage());
    ne.setRootCause(e);
    return ne;
  }

  /**
   * The entries of a listed context: names with class names, or bindings whose sub-contexts
   * and references are resolved.
   */
  private class ListEnumeration implements NamingEnumeration
  {
    private final Iterator m_entries;
    private final String m_prefix;
    /**
     * Unlike the outer map of the same name, this only picks between name/class pairs and resolved
     * bindings.
     */
    private final boolean m_bindings;

    ListEnumeration(Map values, String prefix, boolean bindings)
    {
      m_entries = values.entrySet().iterator();
      m_prefix = prefix;
      m_bindings = bindings;
    }

    public Object next() throws NamingException
    {
      // Once the entries run out, the map iterator throws NoSuchElementException.
      Map.Entry entry = (Map.Entry) m_entries.next();
      String name = (String) entry.getKey();
      if (!m_bindings)
        return new NameClassPair(name, (String) entry.getValue());
      // The entry name is composed with the listed name, so "Foo" listed under "ejb" resolves as
      // "ejb/Foo".
      String fullName = composeName(name, m_prefix);
      Object value = entry.getValue();
      // The "<context>" marker becomes a SubContext. Any other raw value is wrapped as an already
      // fetched distributable binding and resolved against this context and a copy of its
      // environment.
      value = "<context>".equals(value) ? new SubContext(RMIContext.this, fullName)
        : new RMIBinding(value, RMIBinding.DISTRIBUTE | RMIBinding.FETCHED).getValue(fullName, RMIContext.this, getEnvironment());
      return new Binding(name, value);
    }

    public boolean hasMore()
    {
      return m_entries.hasNext();
    }

    public boolean hasMoreElements()
    {
      return hasMore();
    }

    public Object nextElement()
    {
      try
      {
        return next();
      }
      catch (NamingException e)
      {
        // Enumeration cannot throw a checked exception, so the NamingException travels as the
        // cause of a NoSuchElementException.
        throw (NoSuchElementException) new NoSuchElementException(e.getMessage()).initCause(e);
      }
    }

    /**
     * Nothing needs releasing, because the whole listing was already read into memory.
     */
    public void close()
    {
    }
  }
}
