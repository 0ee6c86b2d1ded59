package com.dorbevel.server.rmi;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;

/**
 * A value bound in a context, with flags telling where it lives.
 */
class RMIBinding
{
  /** The value is held by the server's contexts. */
  static final int DISTRIBUTE = 1;
  /** The value was fetched from the server. */
  static final int FETCHED = 2;

  private final Object m_value;
  private final int m_typeFlags;

  RMIBinding(Object value, int typeFlags)
  {
    m_value = value;
    m_typeFlags = typeFlags;
  }

  boolean isDistributeToRemoteContexts()
  {
    return isDistributeToRemoteContexts(m_typeFlags);
  }

  static boolean isDistributeToRemoteContexts(int typeFlags)
  {
    // Flags form a bit set; e.g. DISTRIBUTE | FETCHED is 3, which still counts as distributed.
    return (typeFlags & DISTRIBUTE) != 0;
  }

  /**
   * What is sent to the server: the reference of a referenceable value, else the value.
   */
  Object getRemoteableValue() throws NamingException
  {
    return m_value instanceof Referenceable ? ((Referenceable) m_value).getReference() : m_value;
  }

  /**
   * The value as a lookup returns it: a reference is resolved through its object factory.
   */
  Object getValue(String name, RMIContext context, Hashtable environment) throws NamingException
  {
    // Plain values are returned as bound; only references and referenceables go through the object
    // factory.
    if (!(m_value instanceof Reference || m_value instanceof Referenceable))
      return m_value;
    try
    {
      return NamingManager.getObjectInstance(m_value, new CompositeName(name), context, environment);
    }
    catch (NamingException e)
    {
      // Rethrown as is, so only other exceptions are wrapped with the name and a root cause.
      throw e;
    }
    catch (Exception e)
    {
      NamingException ne = new NamingException("Unable to resolve the reference bound at " + name);
      ne.setRootCause(e);
      throw ne;
    }
  }
}
