/*
 * Keeps name-to-object bindings in a map and resolves multi-part composite names by walking nested
 * contexts. lookup resolves the first component here and hands the rest to the context bound under
 * it. bind, rebind and unbind resolve all but the last component through getParent and act on the
 * last component in that context. The instance lock guards the map; the environment is a separate
 * Hashtable that createSubcontext copies into each new context.
 */
package com.dorbevel.naming.memory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * A naming context held in memory. Names are composite names ("a/b/c"); each inner component
 * names a sub-context bound here, which is itself a context.
 */
public class MapContext
  implements Context
{
  /**
   * One shared parser: every name, whichever context it is asked for, parses as a CompositeName.
   */
  private static final NameParser m_parser = new NameParser() {
    public Name parse(String name) throws NamingException {
      return new CompositeName(name);
    }
  };

  /**
   * Keys are single name components; values are whatever was bound, including nested contexts.
   */
  private Map m_bindings = new HashMap();
  private Hashtable m_environment = new Hashtable();

  public MapContext()
  {
  }

  public Object lookup(Name name)
    throws NamingException
  {
    // An empty name ("" parses to zero components) returns this context, and enumerate relies on
    // this to tell its own listing from a delegated one.
    if (name.isEmpty())
      return this;

    Object value;

    synchronized (this)
    {
      // Only the map read holds the lock; the recursive lookup below runs on the child without it.
      value = m_bindings.get(name.get(0));
    }

    if (value == null)
      throw new NameNotFoundException(name.get(0) + " not found");

    if (name.size() == 1)
      return value;

    if (!(value instanceof Context))
      throw new NotContextException(name.get(0) + " is not a context");

    // For "a/b/c" this context resolves "a", then "b/c" is looked up in the context bound at "a".
    return ((Context)value).lookup(name.getSuffix(1));
  }

  public Object lookup(String name)
    throws NamingException
  {
    return lookup(new CompositeName(name));
  }

  public void bind(Name name, Object obj)
    throws NamingException
  {
    if (name.size() > 1)
    {
      // For "a/b/c" the parent is the context at "a/b", and "c" is bound there; getParent throws
      // if "a/b" is missing or is not a context.
      getParent(name).bind(name.getSuffix(name.size() - 1), obj);
      return;
    }

    synchronized (this)
    {
      // The check and the put share one lock, so of two concurrent binds of the same name only one
      // succeeds.
      if (m_bindings.containsKey(getLeaf(name)))
        throw new NameAlreadyBoundException(name + " is already bound");
      m_bindings.put(getLeaf(name), obj);
    }
  }

  public void bind(String name, Object obj)
    throws NamingException
  {
    bind(new CompositeName(name), obj);
  }

  public void rebind(Name name, Object obj)
    throws NamingException
  {
    if (name.size() > 1)
    {
      getParent(name).rebind(name.getSuffix(name.size() - 1), obj);
      return;
    }

    synchronized (this)
    {
      m_bindings.put(getLeaf(name), obj);
    }
  }

  public void rebind(String name, Object obj)
    throws NamingException
  {
    rebind(new CompositeName(name), obj);
  }

  public void unbind(Name name)
    throws NamingException
  {
    if (name.size() > 1)
    {
      getParent(name).unbind(name.getSuffix(name.size() - 1));
      return;
    }

    synchronized (this)
    {
      // Removing a name that is not bound does nothing and raises no error.
      m_bindings.remove(getLeaf(name));
    }
  }

  public void unbind(String name)
    throws NamingException
  {
    unbind(new CompositeName(name));
  }

  public void rename(Name oldName, Name newName)
    throws NamingException
  {
    // The value is bound under the new name before the old one is removed, so a failed bind, such
    // as on a taken name, leaves the old binding in place.
    Object value = lookup(oldName);

    bind(newName, value);
    unbind(oldName);
  }

  public void rename(String oldName, String newName)
    throws NamingException
  {
    rename(new CompositeName(oldName), new CompositeName(newName));
  }

  public NamingEnumeration list(Name name)
    throws NamingException
  {
    return enumerate(name, false);
  }

  public NamingEnumeration list(String name)
    throws NamingException
  {
    return list(new CompositeName(name));
  }

  public NamingEnumeration listBindings(Name name)
    throws NamingException
  {
    return enumerate(name, true);
  }

  public NamingEnumeration listBindings(String name)
    throws NamingException
  {
    return listBindings(new CompositeName(name));
  }

  public void destroySubcontext(Name name)
    throws NamingException
  {
    unbind(name);
  }

  public void destroySubcontext(String name)
    throws NamingException
  {
    destroySubcontext(new CompositeName(name));
  }

  public Context createSubcontext(Name name)
    throws NamingException
  {
    MapContext context = new MapContext();

    // The new context starts with a copy of this environment; later changes to either are not
    // shared.
    context.m_environment.putAll(m_environment);
    bind(name, context);

    return context;
  }

  public Context createSubcontext(String name)
    throws NamingException
  {
    return createSubcontext(new CompositeName(name));
  }

  public Object lookupLink(Name name)
    throws NamingException
  {
    return lookup(name);
  }

  public Object lookupLink(String name)
    throws NamingException
  {
    return lookup(name);
  }

  public NameParser getNameParser(Name name)
  {
    return m_parser;
  }

  public NameParser getNameParser(String name)
  {
    return m_parser;
  }

  public Name composeName(Name name, Name prefix)
    throws NamingException
  {
    // Clones prefix so that addAll does not change the caller's Name; prefix "x" with name "y"
    // gives "x/y".
    return ((Name)prefix.clone()).addAll(name);
  }

  public String composeName(String name, String prefix)
    throws NamingException
  {
    return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
  }

  public Object addToEnvironment(String propName, Object propVal)
  {
    return m_environment.put(propName, propVal);
  }

  public Object removeFromEnvironment(String propName)
  {
    return m_environment.remove(propName);
  }

  public Hashtable getEnvironment()
  {
    // A clone, so changing the returned table leaves this context's environment as it is.
    return (Hashtable)m_environment.clone();
  }

  public void close()
  {
  }

  public String getNameInNamespace()
  {
    return "";
  }

  private Context getParent(Name name)
    throws NamingException
  {
    Object parent = lookup(name.getPrefix(name.size() - 1));

    if (!(parent instanceof Context))
      throw new NotContextException(name.getPrefix(name.size() - 1) + " is not a context");

    return (Context)parent;
  }

  private String getLeaf(Name name)
    throws NamingException
  {
    if (name.isEmpty())
      throw new InvalidNameException("Empty name");

    // Only one-component names reach this, so the first component is the leaf.
    return name.get(0);
  }

  private NamingEnumeration enumerate(Name name, boolean bindings)
    throws NamingException
  {
    Object target = lookup(name);

    if (target != this)
    {
      if (!(target instanceof Context))
        throw new NotContextException(name + " is not a context");

      // The target is listed by its own context, which takes "" to mean itself.
      return bindings ? ((Context)target).listBindings("") : ((Context)target).list("");
    }

    List entries = new ArrayList();

    synchronized (this)
    {
      // Entries are copied under the lock, so the enumeration reads a snapshot: later binds and
      // unbinds do not show in it.
      for (Iterator i = m_bindings.entrySet().iterator(); i.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)i.next();
        String key = (String)entry.getKey();

        entries.add(bindings ? new Binding(key, entry.getValue()) : new NameClassPair(key, entry.getValue().getClass().getName()));
      }
    }

    final Iterator i = entries.iterator();

    return new NamingEnumeration() {
      public boolean hasMore() { return i.hasNext(); }
      public boolean hasMoreElements() { return i.hasNext(); }
      public Object next() { return i.next(); }
      public Object nextElement() { return i.next(); }
      public void close() { }
    };
  }
}
