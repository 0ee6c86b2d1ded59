package com.oracle.naming;

import com.dorbevel.naming.memory.MapContext;
import com.dorbevel.server.administration.ResourceFinder;
import com.dorbevel.server.deployment.EnvironmentEntry;
import com.dorbevel.server.deployment.MailSessionInfo;
import com.dorbevel.server.deployment.ResourceEnvironmentReference;
import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.deployment.EJBReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.Session;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;

import oracle.j2ee.jndi.JndiMessages;
import oracle.oc4j.configuration.J2EEContextDescriptor;

/**
 * The java:comp/env context of a component, built from its descriptor. References bound in it
 * (the bean bindings) are resolved against the server's context when they are looked up.
 */
public class J2EEContext
  extends MapContext
{
  /**
   * The server's context: resource locations are looked up in it, and bound References are
   * resolved against it.
   */
  private Context m_remote;

  private J2EEContext(Context remote)
  {
    m_remote = remote;
  }

  /**
   * Binds the env-entries by their values, the ejb-refs by the finder's bindings, the mail
   * sessions at their locations, and the resource-refs, resource-env-refs and
   * message-destination-refs as what the server holds at their locations. A reference that cannot
   * be resolved is logged and left out; an env-entry with a bad value fails the whole context.
   */
  public static Context create(J2EEContextDescriptor descriptor, ResourceFinder finder, Context remote, List mailSessions)
    throws InstantiationException
  {
    J2EEContext context = new J2EEContext(remote);

    for (Iterator i = descriptor.getEnvironmentEntries().iterator(); i.hasNext(); )
    {
      EnvironmentEntry entry = (EnvironmentEntry)i.next();

      try
      {
        // env-entries go first, and a failure here aborts the whole context. Failures in the
        // references below are only logged.
        context.put(entry.getName(), entry.getValue());
      }
      catch (NamingException e)
      {
        throw new InstantiationException("Cannot bind env-entry " + entry.getName() + ": " + e.getMessage());
      }
    }

    for (Iterator i = descriptor.getEJBReferences().iterator(); i.hasNext(); )
    {
      EJBReference ref = (EJBReference)i.next();

      try
      {
        context.put(ref.getName(), finder.getEjbBinding(ref));
      }
      catch (Exception e)
      {
        JndiMessages.warningInvalidEJBReference(ref.getName(), e);
      }
    }

    // Null means the component has no mail sessions. Each session is bound under its location, not
    // a reference name.
    if (mailSessions != null)
    {
      for (Iterator i = mailSessions.iterator(); i.hasNext(); )
      {
        MailSessionInfo info = (MailSessionInfo)i.next();

        try
        {
          context.put(info.getLocation(), Session.getInstance(info.getProperties()));
        }
        catch (Exception e)
        {
          JndiMessages.warningInvalidResourceReference(info.getLocation(), e);
        }
      }
    }

    for (Iterator i = descriptor.getResourceReferences().iterator(); i.hasNext(); )
    {
      ResourceReference ref = (ResourceReference)i.next();

      // A resource-ref without a location is warned about and skipped before any lookup.
      if (ref.getLocation() == null)
      {
        JndiMessages.warningInvalidResourceReferenceLocation(ref.getName());
        continue;
      }

      try
      {
        // A JCA connection resource from the finder wins. Only when it gives null is the location
        // looked up in the server's context.
        Object value = finder.getJCAConnectionResource(remote, ref.getLocation(), ref);

        context.put(ref.getName(), (value != null) ? value : remote.lookup(ref.getLocation()));
      }
      catch (Exception e)
      {
        JndiMessages.warningInvalidResourceReference(ref.getName(), e);
      }
    }

    // Works on a new list, so adding the destination refs leaves the descriptor's list as it was.
    // Destination refs must also be ResourceEnvironmentReferences.
    List environmentReferences = new ArrayList(descriptor.getResourceEnvironmentReferences());

    environmentReferences.addAll(descriptor.getDestinationReferences());

    for (Iterator i = environmentReferences.iterator(); i.hasNext(); )
    {
      ResourceEnvironmentReference ref = (ResourceEnvironmentReference)i.next();

      try
      {
        // Thrown only to be caught below, so a missing location gets the same warning as a failed
        // lookup.
        if (ref.getLocation() == null)
          throw new NameNotFoundException("No location specified for " + ref.getName());

        context.put(ref.getName(), remote.lookup(ref.getLocation()));
      }
      catch (Exception e)
      {
        JndiMessages.warningInvalidResourceEnvironmentReference(ref.getName(), e);
      }
    }

    return context;
  }

  /**
   * Binds the value, making the sub-contexts its name passes through.
   */
  private void put(String name, Object value)
    throws NamingException
  {
    Name parsed = new CompositeName(name);
    Context context = this;

    // Walks every component but the last, creating the missing sub-contexts. For example,
    // jdbc/app/DS creates jdbc and jdbc/app, then binds DS.
    for (int i = 0; i < parsed.size() - 1; i++)
    {
      try
      {
        context = (Context)context.lookup(parsed.get(i));
      }
      catch (NameNotFoundException e)
      {
        context = context.createSubcontext(parsed.get(i));
      }
    }

    // rebind, so a later entry of any kind under the same name replaces the earlier one.
    context.rebind(parsed.get(parsed.size() - 1), value);
  }

  /**
   * A Reference found at the name is resolved through its factory against the server's context.
   */
  public Object lookup(Name name)
    throws NamingException
  {
    Object value = super.lookup(name);

    // Plain values come back as bound. Only a Reference goes through its factory, on every lookup.
    if (!(value instanceof Reference))
      return value;

    try
    {
      return NamingManager.getObjectInstance(value, name, m_remote, getEnvironment());
    }
    catch (NamingException e)
    {
      // Naming failures pass through unchanged; any other exception is wrapped with its root
      // cause.
      throw e;
    }
    catch (Exception e)
    {
      NamingException ne = new NamingException("Cannot resolve " + name + ": " + e.getMessage());

      ne.setRootCause(e);
      throw ne;
    }
  }
}
